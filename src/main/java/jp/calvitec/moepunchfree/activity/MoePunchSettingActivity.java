/*
 * Shows the settings screen, where one seek bar edits the sensor level held by SettingData and a
 * back button closes the screen. The bar opens at the stored level and writes each new value back
 * as it changes, so leaving the screen needs no separate save step.
 */
package jp.calvitec.moepunchfree.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;

import jp.calvitec.moepunchfree.R;
import jp.calvitec.moepunchfree.db.SettingData;

public class MoePunchSettingActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.moe_punch_setting);
		
		// 戻るボタンのイベント処理
		ImageButton backButton = (ImageButton) findViewById(R.id.imageButton1);
		backButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
		// 感度(0〜100、50が中間)。変更のたびに保存する
		SeekBar seekBar = (SeekBar) findViewById(R.id.seekBar1);
		// The level is loaded before the listener is attached, so setting the bar's start position
		// does not write the same value back.
		seekBar.setProgress(SettingData.getInstance().getSensorLevel());
		seekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// fromUser is ignored, so a change made in code is saved just like one made by
				// dragging.
				SettingData.getInstance().setSensorLevel(progress);
			}
			
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
	}
}
