/*
 * Main menu screen: five image buttons each open a separate screen. On creation it loads the voice
 * database and the settings into their shared singletons, which the other screens read. It then
 * shows a terms-of-use dialog unless the stored agreement flag is already 1, and plays a raw sound
 * resource. The two dialog methods call each other, so the user can leave them only by agreeing.
 * Closing this screen closes the voice database.
 */
package jp.calvitec.moepunchfree.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;

import jp.calvitec.moepunchfree.R;
import jp.calvitec.moepunchfree.db.SettingData;
import jp.calvitec.moepunchfree.db.VoiceDao;
import jp.calvitec.moepunchfree.util.MoePunchSound;

public class MoePunchActivity extends Activity {
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		// Volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		// 殴るボタンのイベント処理
		ImageButton punchButton = (ImageButton)findViewById(R.id.imageButton1);
		punchButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(MoePunchActivity.this, MoePunchPunchActivity.class);
				startActivity(intent);
			}
		});
		
		// シャドーボタンのイベント処理
		ImageButton shadowButton = (ImageButton)findViewById(R.id.imageButton2);
		shadowButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(MoePunchActivity.this, MoePunchShadowActivity.class);
				startActivity(intent);
			}
		});
		
		// ボイスコレクション ボタンのイベント処理
		ImageButton collectionButton = (ImageButton)findViewById(R.id.imageButton3);
		collectionButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(MoePunchActivity.this, MoePunchListBaseActivity.class);
				startActivity(intent);
			}
		});
		
		// 情報ボタンのイベント処理
		ImageButton infoButton = (ImageButton)findViewById(R.id.imageButton4);
		infoButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(MoePunchActivity.this, MoePunchInfoActivity.class);
				startActivity(intent);
			}
		});
				
		// 設定ボタンのイベント処理
		ImageButton settingButton = (ImageButton)findViewById(R.id.imageButton5);
		settingButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(MoePunchActivity.this, MoePunchSettingActivity.class);
				startActivity(intent);
			}
		});
				
		// Voiceデータベースをメモリにキャッシュする
		VoiceDao voiceDao = VoiceDao.getInstance();
		// The voice list screen reads this same instance through list(), so the load has to happen
		// here, before any of those screens open; onDestroy closes it again.
		voiceDao.initVoiceDaoWithContext(this);
		
		// 設定データをキャッシュ
		SettingData settingData = SettingData.getInstance();
		settingData.initSettingDataWithContext(this);
		Log.i("", "version = " + settingData.getVersionNum());
		
		// Overwrites the stored version with 1 on every launch; the two logs show the value before
		// and after the change.
		settingData.setVersionNum(1);
		Log.i("", "version = " + settingData.getVersionNum());
		
		// Any value other than 1 shows the dialog on each launch, until the positive button stores
		// 1.
		if (settingData.getAllowd() != 1)
		{
			showAlert1();
		}
		
		MoePunchSound.soundExclusiveWithId(this, R.raw.panchisiyouyo);
	}
	
	/**
	 * 利用規約の同意ダイアログ
	 */
	private void showAlert1(){
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle(getString(R.string.agreement_title));
		dialog.setMessage(getString(R.string.agreement_body));
		// Not cancelable, so the back key and outside taps cannot dismiss it; the only ways out
		// are the two buttons.
		dialog.setCancelable(false);
		
		dialog.setPositiveButton(getString(R.string.agreement_ok),new DialogInterface.OnClickListener() {
		
			public void onClick(DialogInterface dialog, int which) {
				
				// Stores the agreement in the shared settings, so the check in onCreate skips the
				// dialog while the value stays 1.
				SettingData.getInstance().setAllowd(1);

			}
		});
			
		dialog.setNegativeButton(getString(R.string.agreement_no),new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Declining opens a second non-cancelable dialog whose only button returns here,
				// so the pair loops until the user agrees.
				showAlert2();
			}
		});
		
		dialog.show();
	}
	
	/**
	 *　やりなおし
	 */
	private void showAlert2(){
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setMessage(getString(R.string.agreement_retry));
		dialog.setCancelable(false);
		 
		dialog.setPositiveButton(getString(R.string.agreement_retry_ok),new DialogInterface.OnClickListener() {
		 
			public void onClick(DialogInterface dialog, int which) {
		 
				showAlert1();
		 
			}
		});
		
		dialog.show();
	}
	
	protected void onStop(){
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.i("", "------ MoePunchActivity ストップ！！ ------");	
		VoiceDao voiceDao = VoiceDao.getInstance();
		// Pairs with initVoiceDaoWithContext in onCreate.
		voiceDao.closeDB();
		
	}
}
