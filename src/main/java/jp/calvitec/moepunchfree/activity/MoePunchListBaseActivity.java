/*
 * Voice collection screen: lists every voice from the VoiceDao cache with a footer row, shows how
 * many are marked gat out of the total, and plays one of two greetings at random. While it is
 * visible it holds a screen wake lock and listens to the accelerometer at the fastest rate. A
 * sharp X-axis spike, scaled by the sensor level in settings, plays a random voice among those
 * both gat and checked, at most once per 300 ms. onStart acquires the lock and registers the
 * listener, and onStop releases both, so the two must stay paired.
 */
package jp.calvitec.moepunchfree.activity;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import jp.calvitec.moepunchfree.R;
import jp.calvitec.moepunchfree.db.SettingData;
import jp.calvitec.moepunchfree.db.Voice;
import jp.calvitec.moepunchfree.db.VoiceDao;
import jp.calvitec.moepunchfree.list.MoePunchListAdapter;
import jp.calvitec.moepunchfree.util.MoePunchSound;

public class MoePunchListBaseActivity extends ListActivity implements SensorEventListener {
	private SensorManager sensorManager;
	/**
	 * Set at construction time, so no punch can register during the first 300 ms after the screen
	 * is created.
	 */
	private long oldInterval = SystemClock.uptimeMillis();
	private PowerManager.WakeLock lock;
	
	private int punchPoint;
	private static final int punchJudgeLowPoint = 7;
	private static final float kFilteringFactor = 0.1f;
	/**
	 * Low-pass filtered X reading carried across sensor events; it starts at 0.
	 */
	private float accelX;

	// DBから取得したデータ
	private List<Voice> list;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.moe_punch_list_base);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		sensorManager = (SensorManager)getSystemService(Context.SENSOR_SERVICE);
		
		// 戻るボタンのイベント処理
		ImageButton backButton = (ImageButton) findViewById(R.id.imageButton1);
		backButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		VoiceDao voiceDao = VoiceDao.getInstance();
		list = voiceDao.list();
		
		// ListAdapter設定
		ListView listView = getListView();
		
		View footer = getLayoutInflater().inflate(R.layout.moe_punch_list_line_footer, null);
		// The footer sits after all voice rows, so its position equals list.size(); the click
		// handler relies on this to tell it apart.
		listView.addFooterView(footer);

		MoePunchListAdapter adapter = new MoePunchListAdapter(getApplicationContext(), list);
		setListAdapter(adapter);

		// Click イベントセット
		listView.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Log.i("", "クリックされました！！: " +  position + "/" + list.size());
				
				// Positions below list.size() are voice rows; the footer is the only row at
				// list.size().
				if (position < list.size()) {
					Voice voice = list.get(position);
					MoePunchSound.soundExclusiveWithName(MoePunchListBaseActivity.this, voice.getFileName());
				} else {
					// フッターがタップされたらストアページを開く
					Log.v("devlog", "goto web");
					Intent browserIntent=new Intent(
							"android.intent.action.VIEW", 
						     Uri.parse("https://play.google.com/store/apps/details?id=jp.calvitec.moepunch"));
					startActivity(browserIntent);
				}
			}
		});

		//今回GETした数を表示させる部分
		TextView tv = (TextView)findViewById(R.id.textView1);

		// Counts voices whose gat flag is exactly 1; with an empty list the label reads "0/0".
		int gatCount = 0;
		for (Voice _voice : list) {
			if (_voice.getGat() == 1) {
				gatCount++;
			}
		}
		tv.setText(gatCount + "/" + list.size());
		
		MoePunchSound.soundExclusiveRandomWithIds(this, new int[] {R.raw.iphonewofuttemite, R.raw.kyoumokikinikitano});
	}
	
	protected void onStart(){
		super.onStart();
		
		
		// スリープ対策
		PowerManager powerManager = (PowerManager)getSystemService(POWER_SERVICE);
		// Keeps the screen bright and on while the phone is being swung; released in onStop.
		lock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "My tag");
		lock.acquire();

		
		List<Sensor> accelerometerSensorList = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);
		// Uses the first accelerometer the manager reports.
		Sensor accelerometerSensor = accelerometerSensorList.get(0);
		sensorManager.registerListener(this, accelerometerSensor, SensorManager.SENSOR_DELAY_FASTEST);
	}
	
	protected void onStop(){
		super.onStop();
		
		lock.release();
		
		sensorManager.unregisterListener(this);

	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
		
			// Scales the X acceleration down by ten, so a reading of 9.8 becomes 0.98.
			float x = event.values[0] / 10.0f;
			// accelX becomes 0.1 times the new reading plus 0.9 times its previous value. From
			// rest, a reading of 1.0 gives 0.1.
			accelX = kFilteringFactor * x + accelX * (1.0f - kFilteringFactor);
	
			// Strength is how far the current magnitude exceeds the smoothed baseline: slow tilts
			// drag the baseline along and stay small, while a sudden spike does not.
			float punchPowerX = Math.abs(x) - Math.abs(accelX); 
			
			// 設定の強さを取り出す
			SettingData settingData = SettingData.getInstance();
			// A level of 0, 50 or 100 gives -5, 0 or 5.
			float sensorLv = 5.0f * (settingData.getSensorLevel() - 50) / 50.0f;
			
			// A higher level shrinks the divisor (17 at level 0, 12 at 50, 7 at 100), making hits
			// easier. At level 50, a strength of 0.96 gives 0.96/12*100 = 8, which passes the
			// threshold; 0.9 gives 7.5, truncated to 7, which does not.
			punchPoint = (int)((punchPowerX / (12.0f - sensorLv)) * 100.0f);
			
			long now = SystemClock.uptimeMillis();
			// Needs more than 7 and over 300 ms since the last punch, so one swing does not fire
			// repeatedly.
			if (punchJudgeLowPoint < punchPoint && now - oldInterval > 300) {
				Log.i("", "パンチ！！");
				//1,gatが1の人を取得
				VoiceDao voiceDao = VoiceDao.getInstance();
				String[] _names = voiceDao.getGatAndCheckedVoiceFileNamesArray();
				// With no voice that is both gat and checked, nothing plays, but the 300 ms timer
				// still restarts below.
				if (_names.length > 0) {
					Log.i("", "サウンド！！");
					MoePunchSound.soundExclusiveRandomWithNames(this, _names);
				}
				// Takes a fresh timestamp after the sound call instead of reusing now.
				oldInterval = SystemClock.uptimeMillis();
			}
		}
		
	}
}
