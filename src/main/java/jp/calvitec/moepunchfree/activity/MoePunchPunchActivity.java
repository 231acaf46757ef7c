/*
 * Runs one punch measurement. A countdown sound plays while the digits 3, 2 and 1 slide across the
 * screen, a fist slides in, and then the accelerometer is read until a punch has passed. onCreate
 * lays out this timeline with animation start offsets and schedules the sensor registration for
 * the moment the back button starts fading in. onSensorChanged high-pass filters the X axis and
 * adds up the samples above a threshold. When a weak sample follows a strong one, it turns their
 * average into a score from 0 to 99, plays the fist flying off, stops the sensor and then replaces
 * itself with the result screen. The Timers run on their own threads and post their work to the
 * main thread through a Handler.
 */
package jp.calvitec.moepunchfree.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import jp.calvitec.moepunchfree.R;
import jp.calvitec.moepunchfree.db.SettingData;
import jp.calvitec.moepunchfree.util.MoePunchSound;

public class MoePunchPunchActivity extends Activity implements
		SensorEventListener {

	/**
	 * Stays null until the sensor timer or onRestart sets it, which is why onStop checks it.
	 */
	private SensorManager sensorManager;

	/**
	 * Running low-pass average of the scaled X reading; subtracting it from each sample leaves
	 * only the fast change a punch causes.
	 */
	private float accelX;
	/**
	 * Sum of the filtered X values and the number of samples that passed the threshold; neither is
	 * reset after a punch ends.
	 */
	private float xAccelTotal;
	private int punchCount;
	/**
	 * timer registers the sensor, timer2 opens the result screen and timer3 plays the countdown
	 * sound; onStop cancels all three.
	 */
	private Timer timer;
	private Timer timer2;
	private Timer timer3;
	private Handler handler;

	private ImageView punchImage;
	/**
	 * Set when the result screen is started, so that any later run of the timer2 post does
	 * nothing.
	 */
	private Boolean isNextActivity;
	private int punchPoint;		// パンチ力
	/**
	 * Each new sample weighs 0.1 in the low-pass average and the old average weighs 0.9.
	 */
	private static final float kFilteringFactor = 0.1F;
	/**
	 * A sample's score must exceed this to count and fall below it to end the punch, and it is
	 * subtracted from the final score.
	 */
	private static final int punchJudgeLowPoint = 18;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.moe_punch_punch);
		isNextActivity = false;

		// 音量調整ボタンの動作制御
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// BackButtonのリスナーを設定
		final ImageButton backButton = (ImageButton) findViewById(R.id.imageButton1);
		// Back may end the screen at any point in the timeline; onStop then cancels whatever
		// timers are still pending.
		backButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		// タイマー処理
		timer3 = new Timer(true);
		handler = new Handler();
		// With a delay of 0 the sound starts as soon as the Timer thread runs, and the Handler
		// moves the call onto the main thread.
		timer3.schedule(new TimerTask() {
			@Override
			public void run() {
				handler.post(new Runnable() {
					public void run() {
						MoePunchSound
								.soundExclusiveWithId(MoePunchPunchActivity.this,
										R.raw.s321go);
					}
				});// Runnableを引数にする。
			}
		}, 0); // 最初の指定fは最初のupdateを実行するまでにdelay分待つことを意味する。

		Resources res = this.getResources();
		FrameLayout frame = (FrameLayout) findViewById(R.id.punch_punch_framelayout);
		int i;

		Bitmap bmp3 = BitmapFactory.decodeResource(res, R.drawable.num_3);
		ImageView numImage3 = new ImageView(this);
		numImage3.setImageBitmap(bmp3);
		numImage3.setMaxWidth(bmp3.getWidth());
		numImage3.setMaxHeight(bmp3.getHeight());
		numImage3.setScaleType(ScaleType.CENTER);
		frame.addView(numImage3);

		Bitmap bmp2 = BitmapFactory.decodeResource(res, R.drawable.num_2);
		ImageView numImage2 = new ImageView(this);
		numImage2.setImageBitmap(bmp2);
		numImage2.setMaxWidth(bmp2.getWidth());
		numImage2.setMaxHeight(bmp2.getHeight());
		numImage2.setScaleType(ScaleType.CENTER);
		frame.addView(numImage2);

		Bitmap bmp1 = BitmapFactory.decodeResource(res, R.drawable.num_1);
		ImageView numImage1 = new ImageView(this);
		numImage1.setImageBitmap(bmp1);
		numImage1.setMinimumWidth(bmp1.getWidth());
		numImage1.setMinimumHeight(bmp1.getHeight());
		numImage1.setScaleType(ScaleType.CENTER);
		frame.addView(numImage1);

		Bitmap bmp4 = BitmapFactory.decodeResource(res, R.drawable.punch_iphone);
		punchImage = new ImageView(this);
		punchImage.setImageBitmap(bmp4);
		punchImage.setMinimumWidth(bmp4.getWidth());
		punchImage.setMinimumHeight(bmp4.getHeight());
		punchImage.setScaleType(ScaleType.CENTER);
		// The fist view is given the bitmap's own size, and onSensorChanged later reads that size
		// back through getWidth and getHeight.
		frame.addView(punchImage, bmp4.getWidth(), bmp4.getHeight());

		// アニメーション処理
		i = 0;
		TranslateAnimation translateAnimation1;
		TranslateAnimation translateAnimation1_2;
		TranslateAnimation translateAnimation2;
		TranslateAnimation translateAnimation2_2;
		TranslateAnimation translateAnimation3;
		TranslateAnimation translateAnimation3_2;
		TranslateAnimation translateAnimation4;
		AlphaAnimation alphaAnimation;

		AnimationSet animationSet_3 = new AnimationSet(true);
		animationSet_3.setFillAfter(true); // アニメ終了時にその位置を保持

		WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
		Display disp = wm.getDefaultDisplay();
		// A full screen width is the shift that puts a digit just beyond the right edge before it
		// slides in, and beyond the left edge after it slides out.
		int animationDistanceX = disp.getWidth();
		translateAnimation1 = new TranslateAnimation(animationDistanceX, 0, 0,
				0);
		translateAnimation1.setDuration(400); // msec
		i = i + 400;
		translateAnimation1.setStartOffset(i); // msec
		animationSet_3.addAnimation(translateAnimation1);
		i = i + 200;
		translateAnimation1_2 = new TranslateAnimation(0, -animationDistanceX,
				0, 0);
		translateAnimation1_2.setDuration(400); // msec
		i = i + 400;
		translateAnimation1_2.setStartOffset(i); // msec
		animationSet_3.addAnimation(translateAnimation1_2);
		numImage3.startAnimation(animationSet_3);

		AnimationSet animationSet_2 = new AnimationSet(true);
		animationSet_2.setFillAfter(true); // アニメ終了時にその位置を保持

		translateAnimation2 = new TranslateAnimation(animationDistanceX, 0, 0,
				0);
		translateAnimation2.setDuration(400); // msec
		i = i + 400;
		translateAnimation2.setStartOffset(i); // msec
		animationSet_2.addAnimation(translateAnimation2);
		i = i + 200;
		translateAnimation2_2 = new TranslateAnimation(0, -animationDistanceX,
				0, 0);
		translateAnimation2_2.setDuration(400); // msec
		i = i + 400;
		translateAnimation2_2.setStartOffset(i); // msec
		animationSet_2.addAnimation(translateAnimation2_2);
		numImage2.startAnimation(animationSet_2);

		AnimationSet animationSet_1 = new AnimationSet(true);
		animationSet_1.setFillAfter(true); // アニメ終了時にその位置を保持

		translateAnimation3 = new TranslateAnimation(animationDistanceX, 0, 0,
				0);
		translateAnimation3.setDuration(400); // msec
		i = i + 400;
		translateAnimation3.setStartOffset(i); // msec
		animationSet_1.addAnimation(translateAnimation3);
		i = i + 200;
		translateAnimation3_2 = new TranslateAnimation(0, -animationDistanceX,
				0, 0);
		translateAnimation3_2.setDuration(400); // msec
		i = i + 400;
		translateAnimation3_2.setStartOffset(i); // msec
		animationSet_1.addAnimation(translateAnimation3_2);
		numImage1.startAnimation(animationSet_1);

		// 動く拳
		int punchImageY = (disp.getHeight() - bmp4.getHeight()) / 2;
		translateAnimation4 = new TranslateAnimation(animationDistanceX,
				animationDistanceX - bmp4.getWidth(), punchImageY, punchImageY);
		translateAnimation4.setDuration(400); // msec
		i = i + 400;
		translateAnimation4
				.setInterpolator(new AccelerateDecelerateInterpolator());
		translateAnimation4.setStartOffset(i); // msec
		translateAnimation4.setFillAfter(true);
		punchImage.startAnimation(translateAnimation4);

		// フェードインする戻るボタン
		i = i + 500;
		alphaAnimation = new AlphaAnimation(0, 1);
		alphaAnimation.setDuration(400); // msec
		i = i + 400;
		alphaAnimation.setStartOffset(i); // msec
		alphaAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
		backButton.startAnimation(alphaAnimation);

		// アニメーション終了後に加速度センサーの測定を開始
		timer = new Timer(true);
		handler = new Handler();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				handler.post(new Runnable() {
					public void run() {
						sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
						List<Sensor> list = sensorManager
								.getSensorList(Sensor.TYPE_ACCELEROMETER);
						Sensor sensor = list.get(0);
						sensorManager.registerListener(
								MoePunchPunchActivity.this, sensor,
								SensorManager.SENSOR_DELAY_FASTEST);
					}
				});// Runnableを引数にする。
			}
		}, i); // 最初の指定fは最初のupdateを実行するまでにdelay分待つことを意味する。

	}

	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// onStop stopped the readings and timers: measuring starts again on return, and a punch
		// already measured ends again at the next weak sample, which opens the result screen.
		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		sensorManager.registerListener(this, sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER).get(0),
				SensorManager.SENSOR_DELAY_FASTEST);
	}

	@Override
	protected void onStop() {
		// sensorManager is still null if the screen stops before the sensor timer has fired.
		if (sensorManager != null) {
			sensorManager.unregisterListener(this);
		}
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (timer2 != null) {
			timer2.cancel();
			timer2 = null;
		}
		if (timer3 != null) {
			timer3.cancel();
			timer3 = null;
		}
		super.onStop();
	}

	/**
	 * 加速度センサーが変化し、その計算結果から呼び出される
	 */
	public void onSensorChanged(SensorEvent e) {
		// X軸加速度について
		if (e.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
			// x is the X acceleration divided by 10. For example, from rest a reading of 30 gives
			// x = 3.0, accelX = 0.3 and xFiltered = 2.7; only positive filtered values can score.
			float x = e.values[0] / 10;
			accelX = (x * kFilteringFactor)
					+ (accelX * (1.0F - kFilteringFactor));
			float xFiltered = x - accelX;

			// 感度設定(50が中間)から補正値を求める
			SettingData settingData = SettingData.getInstance();
			// A setting of 50 gives 0, 100 gives 5 and 0 gives −5, so the divisor 12 − sensorLv
			// becomes 12, 7 or 17; a higher setting gives a higher score for the same motion.
			float sensorLv = 5.0f * (settingData.getSensorLevel() - 50) / 50;

			// The per-sample score is truncated: at sensorLv 0, an xFiltered of 2.7 gives 22,
			// which is above 18, so the sample is counted.
			punchPoint = (int) (xFiltered / (12.0f - sensorLv) * 100);
			if (punchJudgeLowPoint < punchPoint) {
				xAccelTotal = xAccelTotal + xFiltered;
				punchCount++;
			}
			// The punch ends at the first sample scoring below 18 after at least one counted
			// sample; a score of exactly 18 neither counts nor ends the punch.
			if (1 <= punchCount
					&& punchJudgeLowPoint > punchPoint) {
				Log.i("", "---------------- 測定終了 ------------");
				// The average counted value is scaled like a single sample, then 18 is subtracted.
				// For example, counted values 2.7 and 3.9 at sensorLv 0 average 3.3, which gives
				// 27 − 18 = 9.
				punchPoint = (int) (xAccelTotal / punchCount
						/ (12.0f - sensorLv) * 100)
						- punchJudgeLowPoint;
				Log.i("", "  punchPoint2 = " + punchPoint);
				if (punchPoint > 99) {
					punchPoint = 99;
				}
				if (punchPoint < 0) {
					punchPoint = 0;
				}
				Log.i("", "  punchPoint3 = " + punchPoint);

				// 画面の幅を取得
				WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
				Display disp = wm.getDefaultDisplay();
				int animationDistanceX = disp.getWidth();

				// 次のアクティビティに言っている間にパンチを繰り出しているように見せる処理
				TranslateAnimation translateAnimation;
				// The fist moves from its flush-right resting place to one screen width past the
				// left edge over 500 ms.
				int punchImageY = (disp.getHeight() - punchImage.getHeight()) / 2;
				translateAnimation = new TranslateAnimation(animationDistanceX
						- punchImage.getWidth(), -animationDistanceX,
						punchImageY, punchImageY);
				translateAnimation.setDuration(500); // msec
				translateAnimation
						.setInterpolator(new AccelerateDecelerateInterpolator());
				translateAnimation.setFillAfter(true);
				punchImage.startAnimation(translateAnimation);

				// 加速度センサーの測定を停止
				sensorManager.unregisterListener(this);
				Log.i("", "パンチ力 = " + punchPoint);

				// 次の画面に飛ぶ
				timer2 = new Timer(true);
				handler = new Handler();
				timer2.schedule(new TimerTask() {
					@Override
					public void run() {
						handler.post(new Runnable() {
							public void run() {
								// finish() before startActivity takes this screen off the back
								// stack, so Back on the result screen does not return here.
								if (isNextActivity == false) {
									isNextActivity = true;
									finish();
									Intent intent = new Intent(
											MoePunchPunchActivity.this,
											MoePunchPunchResultActivity.class);
									// The score is sent under the key "punchPoint", already
									// clamped to 0–99.
									intent.putExtra("punchPoint", punchPoint);
									startActivity(intent);
								}
							}
						});// Runnableを引数にする。
					}
				}, 600);
			}
		}
	}
}
