/*
 * Runs a shadow-boxing screen that turns accelerometer x-axis jolts into punch scores, adds them
 * into a running total and reflects that total in a bar graph, one of six stacked character images
 * and voice clips drawn from level-based id arrays. onSensorChanged detects a punch, updates the
 * counters, graph and stand image, then calls soundAndGetVoice, which plays a clip, marks it as
 * collected in VoiceDao and schedules the character's eyes to reopen. A self-restarting alpha
 * pulse on the graph drives point decay through onAnimationEnd whenever no punch has landed for
 * two pulse intervals. onStart acquires a screen wake lock, registers the sensor and starts the
 * pulse; onStop undoes all three, so the two must stay paired.
 */
package jp.calvitec.moepunchfree.activity;

import android.app.Activity;
import android.content.Context;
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
import android.os.PowerManager;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import jp.calvitec.moepunchfree.R;
import jp.calvitec.moepunchfree.db.SettingData;
import jp.calvitec.moepunchfree.db.Voice;
import jp.calvitec.moepunchfree.db.VoiceDao;
import jp.calvitec.moepunchfree.util.MoePunchSound;
import jp.calvitec.moepunchfree.util.MpePunchImageUtil;

/**
 * Listens to the accelerometer for punches and to its own graph animation so that each finished
 * pulse can schedule the next one and apply decay.
 */
public class MoePunchShadowActivity extends Activity implements SensorEventListener, Animation.AnimationListener{

	private SensorManager sensorManager;
	/**
	 * Low-pass filtered x value carried across sensor events; it tracks the slow part of the
	 * signal, so subtracting it leaves the sudden jolt.
	 */
	private float accelX;
	/**
	 * Weight of each new sample in the filter: 10% new reading, 90% previous average.
	 */
	private static final float kFilteringFactor = 0.1f;
	/**
	 * Score of the most recent sample; a punch counts only when it exceeds punchJudgeLowPoint.
	 */
	private int punchPoint;
	/**
	 * Time of the last counted punch, used both for the 300 ms debounce and to decide when the
	 * graph starts decaying.
	 */
	private long oldInterval = SystemClock.uptimeMillis();
	/**
	 * Time of the last voice from a punch, touch or reminder; the 6-second reminder measures from
	 * here.
	 */
	private long oldIntervalRemaind = SystemClock.uptimeMillis();

	private static final int punchJudgeLowPoint = 7;
	/**
	 * totalPoint equal to this is 100%; totalPoint may grow past it, but getPointPercentage clamps
	 * the result.
	 */
	private static final int totalPointMax = 700;
	private int totalPoint;
	private int totalCal = 0;
	private int totalHit = 0;

	private Handler handler;
	private Timer timer;
	/**
	 * Half the length of one graph pulse in ms; setPointPercentageAndDisplayStandAndMessageNames
	 * shortens it as the level rises, so the pulse quickens.
	 */
	private int graphAnimationInterval = 1500;
	/**
	 * Cleared in onStop so onAnimationEnd stops re-arming the pulse loop.
	 */
	private boolean graphAnimationEnable = true;

	ImageView graphImageView;
	ImageView newVoiceImageView;
	/**
	 * Six stacked views in open/closed-eye pairs: even indices have eyes open, the following odd
	 * index has them closed.
	 */
	ImageView[] standImages = new ImageView[6];
	TextView calTextView;
	TextView hitTextView;

	/**
	 * Index of the one visible stand image, or -1 after hideAllstandImages.
	 */
	private int showStandImageIndex;
    
    private PowerManager.WakeLock lock = null;

    /*
     * LEVEL 0
     */
	private int[] namesLevel1 = new int[]{
			R.raw.s1212,
			R.raw.gannbatte,      //シャドーがんばって
			R.raw.hanya,          //シャドーはにゃーん
			R.raw.iipancidane,    //シャドーいいぱんちだね
			R.raw.iiyo,           //シャドーいいよ
			R.raw.itaiyo,         //シャドーいたいよ
			R.raw.madamada,       //シャドーまだまだ
			R.raw.sonnnamonnnano, //シャドーそんなもんなの
			R.raw.sonochosidayo,  //シャドーそのちょうしだよ
			R.raw.tyottodocosawatteruno, //シャドーちょっとどこさわってるの
			R.raw.yattana,             //シャドーやったな
	};

	/*
	 * LEVEL 1
	 */
	private int[] namesLevel2 = new int[]{
			R.raw.mottoyatteiiyo,     //シャドーもっとやっていいよ
			R.raw.mottomotto,         //シャドーもっともっと
			R.raw.iyan,               //シャドーいやん
			R.raw.itaiyo2,            //シャドーいたいよ2
			R.raw.hekidamon,          //シャドーへきだもん
			R.raw.tyottodocosawatteruno,//シャドーちょっとどこさわってるの
			R.raw.iipancidane,          //シャドーいいぱんちだね
			R.raw.s1212,
			R.raw.madamada,             //シャドーまだまだ
	};

	/*
	 * LEVEL 2
	 */
	private int[] namesLevel3 = new int[]{
			R.raw.sugo_i,             //シャドーすごーい
			R.raw.onegaimottotuyoku,  //シャドーおねがいもっとつよく
			R.raw.ne_hayaku,          //シャドーねえはやく
			R.raw.mottosite,          //シャドーもっとしてっ
			R.raw.motto_motto_watasiwo,//シャドーもっともっとわたしを
			R.raw.a_nue,               //シャドーあぬえ
			R.raw.a_nue,               //シャドーあぬえ
			R.raw.a_nue,               //シャドーあぬえ
			R.raw.a_nue,               //シャドーあぬえ
			R.raw.mottomotto,          //シャドーもっともっと
			R.raw.iyan,                //シャドーいやん
			R.raw.chotto,              //シャドーちょっと
			R.raw.itai,                //シャドーいたい
	};

	/*
	 * LEVEL 3(MAX)
	 */
	private int[] namesLevel4 = new int[]{
			R.raw.a_u_,                 //シャドーあぅっ
			R.raw.an,                   //シャドーあんっ
			R.raw.an,                     //シャドーあんっ
			R.raw.an,                     //シャドーあんっ
			R.raw.an_uun,                 //シャドーあん2ぅん
			R.raw.an_uun,                 //シャドーあん2ぅん
			R.raw.an_uun,                 //シャドーあん2ぅん
			R.raw.tyo_tuyosugiruyo,       //シャドーちょっ…つよすぎるよ
			R.raw.un,                     //シャドーうんっ
			R.raw.un,                     //シャドーうんっ
			R.raw.un_un,                  //シャドーうんん
			R.raw.uu_tyo_tuyosugiruyo,    //シャドーうう2っ…つよすぎるよ
			R.raw.uwawawa,                //シャドーうぁぁぁっ
			R.raw.uwawawa2,               //シャドーうぁぁぁっ2
			R.raw.an,                     //シャドーあんっ
			R.raw.an2,                    //シャドーあんっ2
			R.raw.an,                     //シャドーあんっ
			R.raw.chotto,                 //シャドーちょっと
			R.raw.motto_motto_tuite,      //シャドーもっともっとついて
			R.raw.motto_mottosite,        //シャドーもっともっとしてっ
			R.raw.mottotuyoku,            //シャドーもっとつよく
			R.raw.mottotuyoku2,           //シャドーもっとつよく2
			R.raw.mottotuite,             //シャドーもっとついて
			R.raw.moudamechottomatte,     //シャドーもうだめちょっとまって
			R.raw.sugoi_ii,               //シャドーすごーいい
			R.raw.a_nue,                  //シャドーあぬえ
			R.raw.iyan,                   //シャドーいやん
			R.raw.i_itai,                 //シャドーいっいたい
			R.raw.itai,                   //シャドーいたい
	};

	/*
	 * Body touch LEVEL 1
	 */
	private int[] namesTouchLevel1 = new int[]{
			R.raw.tyottodocosawatteruno, //シャドーちょっとどこさわってるの
			R.raw.iyan,                  //シャドーいやん
	};

	/*
	 * Body touch LEVEL 2
	 */
	private int[] namesTouchLevel2 = new int[]{
			R.raw.iyan,                  //シャドーいやん
			R.raw.damedayo,              //シャドーだめだよ
			R.raw.bakabaka,              //シャドーばかばか
	};

	/*
	 * Body touch LEVEL 3
	 */
	private int[] namesTouchLevel3 = new int[]{
			R.raw.a_nue,              //シャドーあぬえ
			R.raw.iyan,               //シャドーいやん
	};

	/*
	 * Body touch LEVEL 4
	 */
	private int[] namesTouchLevel4 = new int[]{
			R.raw.un,                 //シャドーうんっ
			R.raw.iyan,               //シャドーいやん
			R.raw.un_un,              //シャドーうんん
	};

	/*
	 * Recommend voice for level 0.
	 */
	private int[] namesRecomendLevel1 = new int[]{
			R.raw.s1212,
			R.raw.dondoniko,         //シャドードンドンこーい
			R.raw.iyanayatunokotowo, //もっといやなやつのこと考えて
			R.raw.panchimada,        //パンチまだ
			R.raw.yaranainannte,     //やらないなんてもう弱虫だね
			R.raw.yowamusinanka,     //弱虫なんか野郎のもので怪物を倒せるの？
	};
	/*
	 * Recommend voice for level 1.
	 */
	private int[] namesRecomendLevel2 = new int[]{
			R.raw.s1212,
			R.raw.yaranainarakae,
			R.raw.omoikkiritukidasite,//おもいっきり突きだしてって
			R.raw.hayakuyatte,
			R.raw.hayakuhayaku,
			R.raw.hanasanaiyounine,   //話さないようにねさっきから君の呼吸が乱れてるよ
	};
	/*
	 * Recommend voice for level 2 and 3.
	 */
	private int[] namesRecomendLevel3 = new int[]{
			R.raw.moumadanano,
			R.raw.mouowattyauno,
			R.raw.omoikkiritukidasite,//おもいっきり突きだしてって
			R.raw.hayakuhayaku,
			R.raw.sukkirisita,        //すっきりした
			R.raw.sukkirisita,        //すっき～りした
			R.raw.ufufu_sukkirisita,  //うふふふとすっきりした
			R.raw.yowakunattekiteruyo,//段々弱くなってきてるよ
	};

	/*
	 * Voice played at start.
	 */
	private int[] namesStarted = new int[]{
			R.raw.isshonitore_ningu,
			R.raw.kyoumoyaruno,          // 今日もヤルノ？
			R.raw.panchisiyouyo,         // パンチ始めよう
			R.raw.iyanayatunokotowo,     // 嫌なやつのこと考えて
			R.raw.omoikkiritukidasite,   // おもいっきり突き出し
	};

	/**
	 * Builds the screen: wires the buttons, hides the graph, stacks the six stand images (only
	 * index 0 visible), adds the transparent new-voice badge and plays a random opening line.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.moe_punch_shadow);
		// Lets the hardware volume keys adjust STREAM_MUSIC while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		/*
		 * Back button.
		 */
        ImageButton backButton = (ImageButton)findViewById(R.id.imageButton1);
        backButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
        });
		/*
		 * Body touch button.
		 */
        Button bodyTouch1Button = (Button)findViewById(R.id.button1);
        // Both body-touch buttons share one handler, so they behave identically.
        bodyTouch1Button.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				bodyTouchSound();
			}
        });
        Button bodyTouch2Button = (Button)findViewById(R.id.button2);
        bodyTouch2Button.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				bodyTouchSound();
			}
        });
		/*
		 * Sensor settings.
		 */
	    sensorManager =  (SensorManager)getSystemService(Context.SENSOR_SERVICE); 	
	    
		/*
		 * Resources
		 */
        Resources r = getResources();
		/*
		 * Frame layout.
		 */
        FrameLayout layout = (FrameLayout)findViewById(R.id.frameLayout1);
        /*
         * Graph.
         */
        graphImageView = (ImageView)findViewById(R.id.imageView2);
        // A zero percentage makes drawGraph hide the graph instead of drawing an empty bar.
        drawGraph(0.f); //初期
        /*
         * Point calucrate.
         */
        calTextView = (TextView)findViewById(R.id.textView1);
        hitTextView = (TextView)findViewById(R.id.textView2);
        /*
         * Stand
         */
		int[] standImageIds = new int[]{R.drawable.stand_shadow1_1,
				R.drawable.stand_shadow1_2,
				R.drawable.stand_shadow2_1,
				R.drawable.stand_shadow2_2,
				R.drawable.stand_shadow3_1,
				R.drawable.stand_shadow3_2};
		
		// Views are added in array order, so later images lie on top; which one shows is
		// controlled only by alpha.
		for (int id = 0; id < standImageIds.length; id++) {        
			int standImageId = standImageIds[id];
	        Bitmap bmp = BitmapFactory.decodeResource(r, standImageId);
	        ImageView standImage = new ImageView(this);
	        standImage.setImageBitmap(bmp);
	        standImage.setMinimumWidth(bmp.getWidth());
	        standImage.setMinimumHeight(bmp.getHeight());
	        // Offsets the character within the frame in density-independent units; at 320 dpi, 150
	        // dp becomes 300 px.
	        standImage.setPadding((int) convertDpToPixel(150.f,getApplicationContext()),
	        		(int) convertDpToPixel(140.f,getApplicationContext()),
	        		0,0);
	        standImage.setScaleType(ImageView.ScaleType.CENTER);
	        layout.addView(standImage);
	        standImages[id] = standImage;
		}
        hideAllstandImages(standImages);
        showStandImageAtIndex(0, standImages);
        /*
         * New voice.
         */
        Bitmap bmp =  BitmapFactory.decodeResource(r, R.drawable.get_new_voice);
        newVoiceImageView = new ImageView(this);
        newVoiceImageView.setImageBitmap(bmp);
        newVoiceImageView.setMinimumWidth(bmp.getWidth());
        newVoiceImageView.setMinimumHeight(bmp.getHeight());
        newVoiceImageView.setPadding(0,0,0,0);
        newVoiceImageView.setScaleType(ImageView.ScaleType.CENTER);
        layout.addView(newVoiceImageView);
        // Starts invisible; voiceButtonAnimation1 makes it opaque only when a new voice is
        // collected.
        newVoiceImageView.setAlpha(0);
        /*
         * Start voice.
         */
        MoePunchSound.soundExclusiveRandomWithIds(MoePunchShadowActivity.this, namesStarted);
    }

	/**
	 * Scales dp by densityDpi/160, since 160 dpi is one pixel per dp; the float divisor avoids
	 * integer truncation. Example: 150 dp at 240 dpi gives 225 px.
	 */
	public static float convertDpToPixel(float dp, Context context){
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		float px = dp * (metrics.densityDpi / 160f);
		return px;
	}

	@Override
	protected void onStart() {
		super.onStart();
	    PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
	    // The wake lock keeps the screen on and bright while the user is punching with the phone
	    // in hand.
	    lock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "My tag");
	    lock.acquire();
		/*
		 * Sensor settings.
		 */
	    List<Sensor> accelerometerSensorList = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);
		// Uses the first accelerometer reported; on a device with none the list is empty and
		// get(0) throws.
		Sensor accelerometerSensor = accelerometerSensorList.get(0);
	    // Fastest delivery gives enough samples to catch a short punch spike.
	    sensorManager.registerListener(this, accelerometerSensor, SensorManager.SENSOR_DELAY_FASTEST);
		/*
		 * Animation.
		 */
        graphAnimationEnable = true;
		// Setting the flag before starting matters, because onAnimationEnd checks it to keep the
		// loop going.
		graphAnimation1(graphAnimationInterval);
	}

	@Override
	protected void onStop() {
		super.onStop();
	    // Releases the lock acquired in onStart; each start/stop cycle makes a fresh lock.
	    lock.release();
		/*
		 * Sensor settings.
		 */
	    sensorManager.unregisterListener(this);
		/*
		 * Animation.
		 */
        graphAnimationEnable = false;
		// Cancelling drops any pending eye-reopen task; nulling lets soundAndGetVoice create a new
		// Timer after the next onStart.
		if(timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	/**
	 * Plays a touch reaction chosen by the current level. It resets only the reminder clock, not
	 * oldInterval, so touching neither blocks punches nor delays decay.
	 */
	private void bodyTouchSound() {
		int pointPercentage = getPointPercentage(totalPoint);
		int[] namesTemp = getNamesTouchLevel(pointPercentage);
		soundAndGetVoice(namesTemp);
		oldIntervalRemaind = SystemClock.uptimeMillis();
	}

	/**
	 * Shows the bottom slice of the graph bitmap matching the percentage and pads the view's top
	 * by the cut-off height so the bar grows upward. Example: a 400 px bitmap at 25% is cropped to
	 * the 100 px starting at y = 300 with 300 px top padding.
	 */
	private void drawGraph(float _pointPercentage) {
		if (_pointPercentage == 0) {
			graphImageView.setAlpha(0);
		} else {
			graphImageView.setAlpha(255);
			Bitmap graphBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.shadow_graph);
			float graphImageHeight = graphBitmap.getHeight();
			float graphImageWidth  = graphBitmap.getWidth();
			float graphHeight = graphImageHeight*_pointPercentage/100.f;
			Bitmap graphBitmapTrim = MpePunchImageUtil.getTrimBitmap(graphBitmap,0,(int)(graphImageHeight-graphHeight),(int)graphImageWidth,(int)graphHeight);
			graphImageView.setPadding(0,(int)(graphImageHeight-graphHeight),0,0);
			graphImageView.setImageBitmap(graphBitmapTrim);
		}
	}

	/**
	 * Fades the graph from 1.0 toward 0.5 over twice the interval; CycleInterpolator(1) runs one
	 * full sine cycle, so alpha swings away and returns to its start value by the end.
	 */
	private void graphAnimation1(int _graphAnimationInterval) {	
		AlphaAnimation alpha = new AlphaAnimation(1.0f, 0.5f);
		alpha.setDuration(_graphAnimationInterval*2);
		alpha.setInterpolator(new CycleInterpolator(1));
		alpha.setAnimationListener(this);
		graphImageView.startAnimation(alpha);	
	}

	/**
	 * Runs after each pulse; it applies decay if due and then starts the next pulse, forming the
	 * loop begun in onStart.
	 */
	@Override
	public void onAnimationEnd(Animation animation) {
		if (graphAnimationEnable == true) {
			long now = SystemClock.uptimeMillis();
			// With the level-0 interval of 1400 ms, decay starts only after more than 2800 ms
			// without a counted punch, then removes 10 points per pulse.
			if(now-oldInterval > graphAnimationInterval*2) {
				int downPoint = 10;
				// Subtracts only while the result stays above zero, so decay stops at 10 points or
				// less and never drives the total negative.
				if ((totalPoint-downPoint)>0) {
					totalPoint -= downPoint;
				}
				int pointPercentage = getPointPercentage(totalPoint);
				drawGraph(pointPercentage);
				// The returned voice list is ignored; this call only updates the pulse interval
				// and stand image for the decayed level.
				setPointPercentageAndDisplayStandAndMessageNames(pointPercentage);
			}
			graphAnimation1(graphAnimationInterval);
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	private void hideAllstandImages(ImageView[] _standImages) {
		showStandImageIndex = -1;
		for (ImageView imageView: _standImages) {
			imageView.setAlpha(0);
		}
	}

	/**
	 * The index must be 0 to 5; every other image is hidden first so exactly one shows.
	 */
	private void showStandImageAtIndex(int _index,ImageView[] _standImageViews) {
		hideAllstandImages(_standImageViews);
		_standImageViews[_index].setAlpha(255);
		showStandImageIndex = _index;
	}

	private int getShowStandIndex() {
		return showStandImageIndex;
	}

	/**
	 * Moves an open-eye image (even index) to its closed-eye partner (next odd index); an odd
	 * index or the last slot is left as is.
	 */
	private void setClosedEyeStandAtIndex(int _index,ImageView[] _standImageViews) {
		int setIndex = _index+1; //目を閉じたスタンド
		if (setIndex <= _standImageViews.length-1) {
			if (_index%2 == 0) { //目を開けているときは設定
				showStandImageAtIndex(setIndex, _standImageViews);
			}
		}
	}

	/**
	 * Reverses setClosedEyeStandAtIndex: moves an odd, closed-eye index back to the even one
	 * before it and ignores even indices.
	 */
	private void setOpenEyeStandAtIndex(int _index,ImageView[] _standImageViews) {
		int setIndex = _index-1; //目を開けたスタンド
		if (setIndex >= 0) {
			if (_index%2 != 0) { //目を閉じているときは設定
				showStandImageAtIndex(setIndex, _standImageViews);
			}
		}
	}

	/**
	 * Only these clips close the character's eyes; for any other clip the later reopen step finds
	 * an even index and does nothing.
	 */
	private void setClosedEyeStandWithVoiceName(int voiceId) {
		if (voiceId == R.raw.hanya ||            //シャドーはにゃーん
				voiceId == R.raw.iyan ||             //シャドーいやん
				voiceId == R.raw.itaiyo2 ||          //シャドーいたいよ2
				voiceId == R.raw.sugo_i ||           //シャドーすごーい
				voiceId == R.raw.a_nue ||            //シャドーあぬえ
				voiceId == R.raw.uwawawa ||          //シャドーうぁぁぁっ
				voiceId == R.raw.uwawawa2 ||         //シャドーうぁぁぁっ2
				voiceId == R.raw.i_itai   ||         //シャドーいっいたい
				voiceId == R.raw.un_un    ||         //シャドーうんん
				voiceId == R.raw.un ) {              //シャドーうんっ
			setClosedEyeStandAtIndex(getShowStandIndex(),standImages);
		}
	}

	/**
	 * Example: 350 points gives 50%; 900 points gives 128, clamped to 100. Truncation means 699
	 * points is still 99%.
	 */
	private int getPointPercentage(int _totalPoint) {
		int pointPercentage = (int)((float)_totalPoint/(float)totalPointMax*100.f);
		if (pointPercentage > 100) {
			pointPercentage = 100;
		}
		return pointPercentage;
	}

	/**
	 * Bands: 0–34 is level 0, 35–69 level 1, 70–89 level 2, 90–100 level 3; anything outside 0–100
	 * falls back to 0.
	 */
	private int getPointLevel(int _pointPercentage) {
		int pointLevel = 0;
		/* LEVEL */
		if (_pointPercentage <= 34) {
			pointLevel = 0;
		}
		if (_pointPercentage >= 35 && _pointPercentage <= 69) {
			pointLevel = 1;
		}
		if (_pointPercentage >= 70 && _pointPercentage <= 89) {
			pointLevel = 2;
		}
		if (_pointPercentage >= 90 && _pointPercentage <= 100) {
			pointLevel = 3;
		}
		return pointLevel;
	}

	/**
	 * Sets the pulse speed and stand image for the level and returns that level's punch voices.
	 * Level 0 leaves the stand image unchanged, and level 3 shows index 5 directly.
	 */
	private int[] setPointPercentageAndDisplayStandAndMessageNames(int _pointPercentage) {
		int [] namesTemp = null;
		int pointLevel = getPointLevel(_pointPercentage);
		if (pointLevel == 0) {
			namesTemp = namesLevel1;
			graphAnimationInterval = 1400;
		}
		if (pointLevel == 1) {
			namesTemp = namesLevel2;
			graphAnimationInterval = 1200;
			showStandImageAtIndex(2,standImages);
		}
		if (pointLevel == 2) {
			namesTemp = namesLevel3;
			graphAnimationInterval = 800;
			showStandImageAtIndex(4,standImages);
		}
		if (pointLevel == 3) {
			namesTemp = namesLevel4;
			graphAnimationInterval = 400;
			showStandImageAtIndex(5,standImages);
		}
		return namesTemp;
	}

	/**
	 * Levels 2 and 3 share one reminder list.
	 */
	private int[] getRemindMessageNames(int _pointPercentage) {
		int [] namesTemp = null;
		int pointLevel = getPointLevel(_pointPercentage);
		if (pointLevel == 0) {
			namesTemp = namesRecomendLevel1;
		}
		if (pointLevel == 1) {
			namesTemp = namesRecomendLevel2;
		}
		if (pointLevel == 2) {
			namesTemp = namesRecomendLevel3;
		}
		if (pointLevel == 3) {
			namesTemp = namesRecomendLevel3;
		}
		return namesTemp;
	}

	private int[] getNamesTouchLevel(int _pointPercentage) {
		int [] namesTemp = null;
		int pointLevel = getPointLevel(_pointPercentage);
		if (pointLevel == 0) {
			namesTemp = namesTouchLevel1;
		}
		if (pointLevel == 1) {
			namesTemp = namesTouchLevel2;
		}
		if (pointLevel == 2) {
			namesTemp = namesTouchLevel3;
		}
		if (pointLevel == 3) {
			namesTemp = namesTouchLevel4;
		}
		return namesTemp;
	}

	/**
	 * The badge rises 20 px over 500 ms, holds, then from 1300 ms fades out while rising another
	 * 20 px; fillAfter keeps it at the faded end state.
	 */
	private void voiceButtonAnimation1() {
		// 移動とアルファを設定.
		AnimationSet set = new AnimationSet(true);
		set.setFillAfter(true);
		//1
		TranslateAnimation translate = new TranslateAnimation(0, 0, 0, -20);
		translate.setDuration(500);
		set.addAnimation(translate);
		//2
		AlphaAnimation alphaAnimation2 = new AlphaAnimation(1, 0);
		alphaAnimation2.setDuration(500);
		alphaAnimation2.setStartOffset(1300);
		set.addAnimation(alphaAnimation2);
		//3
		TranslateAnimation translate2 = new TranslateAnimation(0, 0, -20, -40);
		translate2.setDuration(500);
		translate2.setStartOffset(1300);
		set.addAnimation(translate2);
		newVoiceImageView.setAlpha(255);
		newVoiceImageView.startAnimation(set);
	}

	/**
	 * Plays a random clip from namesTemp and uses the returned index to find the matching Voice
	 * record. A clip not yet collected (getGat() == 0) triggers the alert sound, is saved as
	 * collected and shows the badge. The clip may then close the character's eyes, and 500 ms
	 * later a task tries to reopen them. namesTemp must not be null.
	 */
	private void soundAndGetVoice(int[] namesTemp) {
		int index = MoePunchSound.soundExclusiveRandomWithIds(MoePunchShadowActivity.this, namesTemp);
		VoiceDao voiceDao = VoiceDao.getInstance();
		String fileName = VoiceDao.voiceIdToFileName(namesTemp[index]);
		Log.v("nakano", "log:"+fileName);
		Voice voice = voiceDao.getVoiceWithFileName(fileName);
		/*
		 * Mark the voice as got.
		 */
		if(voice != null){
			Log.i("","voice file name = "+voice.getFileName());
			Log.i("","voice name = "+voice.getName());
			Log.i("","voice checked = "+voice.getChecked());
			
			// Saving only on the first hit means the alert and badge appear once per voice, not on
			// every replay.
			if(voice.getGat()==0) {
				Log.i("","还没有得到这个语音");
				MoePunchSound.soundWithId(MoePunchShadowActivity.this, R.raw.alert1);
				//got
				voice.setGat(1);
				// to voice db
				voiceDao.save(voice);
				Log.i("","保存起来了！");
				//Voice Button animation.
				voiceButtonAnimation1();
			}
		}
		setClosedEyeStandWithVoiceName(namesTemp[index]);
		//Open eyeが必要な場合は次回実行
		if (timer == null) {
			// Created lazily and as a daemon, so its thread does not keep the process alive;
			// onStop cancels and clears it.
			timer = new Timer(true);
		}
		// The Handler binds to the calling thread's looper, so the eye change posted from the
		// timer thread runs there instead of on the timer thread.
		handler = new Handler();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				handler.post(new Runnable() {
					@Override
					public void run() {
						setOpenEyeStandAtIndex(getShowStandIndex(),standImages);
					}
				});
			}
		}, 500);
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	/**
	 * Scales x by 1/10, feeds the low-pass filter and takes highX as the jolt above the smoothed
	 * value. The sensor setting moves the divisor: a setting of 50 gives sensorLv 0 and divisor
	 * 12, so highX 1.2 scores 10 and counts as a punch; 100 gives divisor 7 (more sensitive), and
	 * 0 gives 17.
	 */
	@Override
	public void onSensorChanged(SensorEvent event) {
	  switch(event.sensor.getType()){
	    case Sensor.TYPE_ACCELEROMETER:
	      float x = event.values[0];
	      x = x/10;
				accelX = (x * kFilteringFactor) + (accelX * (1.0f-kFilteringFactor));
				float highX = Math.abs(x) - Math.abs(accelX);
				/* Set sensor level from setting. */
				SettingData settingData = SettingData.getInstance();
				float sensorLv = (5.f*(settingData.getSensorLevel()-50))/50.f;
				punchPoint = (int)((highX/(12-sensorLv))*100);
				/*
				 * Punch
				 */
				long now = SystemClock.uptimeMillis();
				// The 300 ms gap keeps one swing, which produces several strong samples, from
				// scoring as multiple hits.
				if(punchJudgeLowPoint < punchPoint && now-oldInterval > 300) {
					// The percentage is taken before this punch is added, so the graph, stand and
					// voice show the previous total.
					int pointPercentage = getPointPercentage(totalPoint);
					totalPoint += punchPoint;
					totalHit++;
					Log.i("","punchPoint = "+punchPoint);
					Log.i("","totalHit = "+totalHit);
					Log.i("","pointPercentage = "+pointPercentage);
					// The compound assignment truncates each increment to int: a 10-point punch
					// adds 12 calories, a 9-point punch adds 10.
					totalCal += punchPoint*1.2f;
					calTextView.setText(""+totalCal);
					hitTextView.setText(""+totalHit);
					drawGraph(pointPercentage);
					int [] namesTemp = setPointPercentageAndDisplayStandAndMessageNames(pointPercentage);
					soundAndGetVoice(namesTemp);
					oldInterval = SystemClock.uptimeMillis();
					oldIntervalRemaind = SystemClock.uptimeMillis();
				}
				// After 6 s with no punch, touch or reminder, plays a level-based prompt. It
				// bypasses soundAndGetVoice, so prompts are never collected and never change the
				// eyes.
				if(now-oldIntervalRemaind > 6000) { //6sec.
					int pointPercentage = getPointPercentage(totalPoint);
					int [] namesTemp = getRemindMessageNames(pointPercentage);
					MoePunchSound.soundExclusiveRandomWithIds(MoePunchShadowActivity.this, namesTemp);
					oldIntervalRemaind = SystemClock.uptimeMillis();
				}
	      break;
	  }
	}
}
