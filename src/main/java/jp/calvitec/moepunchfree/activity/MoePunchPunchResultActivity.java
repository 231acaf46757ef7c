/*
 * Shows the result of a punch: the score passed in the "punchPoint" intent extra is preceded by
 * about two seconds of random blue numbers, then counted up with growing pauses, then a voice clip
 * and speech-bubble text picked by score range are revealed. Three daemon Timers drive these
 * stages in that order, each starting the next. Every timer task only posts a Runnable to the
 * Handler, so all counters and views are changed on the main thread. A voice not yet obtained is
 * marked as obtained through VoiceDao, and a "new voice" image floats up. onStop cancels every
 * timer.
 */
package jp.calvitec.moepunchfree.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

import jp.calvitec.moepunchfree.R;
import jp.calvitec.moepunchfree.db.Voice;
import jp.calvitec.moepunchfree.db.VoiceDao;
import jp.calvitec.moepunchfree.util.MoePunchSound;

public class MoePunchPunchResultActivity extends Activity {

	private final int WC = LayoutParams.WRAP_CONTENT;
	
	private MoePunchPunchPointView punchView;
	/**
	 * Number of flicker ticks so far; the first stage ends once it reaches
	 * punchPointDelayMaxCount1.
	 */
	private int punchPointDelayCount1 = 0;
	/**
	 * Ticks since the last count-up step; compared with punchPointDelayCount2, so each step waits
	 * one tick longer than the one before.
	 */
	private int punchPointTimeDelayCount = 0;
	/**
	 * Count-up steps taken so far. The number shown is punchPoint minus the steps still left.
	 */
	private int punchPointDelayCount2 = 0;
	/**
	 * 20 ticks at 100 ms give the random flicker about two seconds.
	 */
	private final int punchPointDelayMaxCount1 =  20;
	/**
	 * Number of count-up steps before the final score. It is lowered to punchPoint when the score
	 * is smaller, so the first value drawn is never below zero.
	 */
	private int punchPointDelayMaxCount2 = 8;
	private Timer timer = null;
	private Timer timer2 = null;
	private Timer timer3 = null;
	/**
	 * Created on the main thread in onCreate; the timer threads post every UI change through it.
	 */
	private Handler handler;
	private int punchPoint;
	/**
	 * Stays 0 until resultVoiceWithPunchPoint picks a clip; onRestart uses 0 to mean the reveal
	 * has not run yet.
	 */
	private int voiceId;
	ImageView newVoiceImageView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.moe_punch_punch_result);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		FrameLayout layout = (FrameLayout) findViewById(R.id.punch_punch_result_framelayout);
		// A missing extra gives a score of 0.
		punchPoint = getIntent().getIntExtra("punchPoint", 0);
		Log.i("", "PunchResultActivity 冲力 = " + punchPoint);
		
		ImageButton backButton = (ImageButton)findViewById(R.id.imageButton3);
		backButton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v){
				MoePunchPunchResultActivity.this.finish();
			}
		});
		
		ImageButton retryButton = (ImageButton)findViewById(R.id.imageButton2);
		retryButton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v){
				// The result screen is finished first, so going back from the new punch screen
				// skips it.
				MoePunchPunchResultActivity.this.finish();
				Intent intent = new Intent(MoePunchPunchResultActivity.this, MoePunchPunchActivity.class);
				startActivity(intent);
			}
		});
		
		ImageButton voiceButton = (ImageButton)findViewById(R.id.imageButton1);
		voiceButton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v){
				Log.i("", "语音");
				MoePunchSound.soundWithId(MoePunchPunchResultActivity.this, voiceId);
			}
		});
		// The voice button and the bubble text start hidden and inert; voiceAnimation makes them
		// visible.
		voiceButton.getBackground().setAlpha(0);
		voiceButton.setEnabled(false);
		TextView punchPointText = (TextView) findViewById(R.id.textView1);
		punchPointText.setTextColor(Color.TRANSPARENT);
		
		punchView = new MoePunchPunchPointView(getApplication());
		layout.addView(punchView);
        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        Display disp = wm.getDefaultDisplay();
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(WC, WC);
        layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        // Margins are written for a 480x800 screen and scaled per axis. For example, on 720x1280
        // the top is 175*1.6 = 280 px and the left is 131*1.5 = 196.5, truncated to 196 px.
        layoutParams.topMargin = (int)(175 * (disp.getHeight()  / 800.0f));
        layoutParams.leftMargin = (int)(131 * (disp.getWidth()/ 480.0f));
        punchView.setLayoutParams(layoutParams);       
		
        timer = new Timer(true);
		handler = new Handler();
        // First stage: every 100 ms, beep and draw a random number in blue.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
           	 handler.post(new Runnable() {
                public void run() {
                	// On the run where the count reaches 20, this timer is cancelled and the
                	// count-up timer starts. The rest of this run still beeps and draws one more
                	// random value.
                	if (punchPointDelayCount1 >= punchPointDelayMaxCount1) {
                		
                		if (timer != null) {
                	        timer.cancel();
                	        timer = null;
                	    }
                		punchPointDelayCount2Animation();
                	}
                	MoePunchSound.soundWithId(MoePunchPunchResultActivity.this, R.raw.moe_sound_pi);
                	// Math.random() is below 1, so the truncated value is always 0 to 99.
                	int punchPointRandom = (int) (Math.random() * (100 - 0));
                	Log.i("", "Random punch point = " + punchPointRandom);
                	punchView.drawPunchPoint(punchPointRandom, true);
                	punchPointDelayCount1++;
                }
           	 });
            }
        }, 0, 100);
        Bitmap bmp1 = BitmapFactory.decodeResource(getResources(), R.drawable.get_new_voice);
        newVoiceImageView = new ImageView(this);
        newVoiceImageView.setImageBitmap(bmp1);
        newVoiceImageView.setMinimumWidth(bmp1.getWidth());
        newVoiceImageView.setMinimumHeight(bmp1.getHeight());
        // The negative top padding moves the centered image upward. At densityDpi 240 the factor
        // is 1.5, so -400 dp gives -600 px.
        newVoiceImageView.setPadding(0 , (int)convertDpToPixel(-400, getApplicationContext()), 0, 0);
        newVoiceImageView.setScaleType(ScaleType.CENTER);
        layout.addView(newVoiceImageView);
        // ImageView.setAlpha(int) with 0 hides the image until newButtonAnimation sets it to 255.
        newVoiceImageView.setAlpha(0);
        
	}
	
    public static float convertPixelsToDp(float px, Context context){
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // Divides by densityDpi/160, so 300 px at 240 dpi gives 200 dp.
        float dp = px / (metrics.densityDpi / 160f);
        return dp;
    }

    public static float convertDpToPixel(float dp, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // Multiplies by densityDpi/160, so 10 dp at 320 dpi gives 20 px.
        float px = dp * (metrics.densityDpi / 160f);
        return px;
    }
    
	@Override
	public void onStop() {
		super.onStop();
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
	}
	
	@Override
	public void onRestart() {
		super.onRestart();
		// onStop cancelled the timers: before the reveal, the count-up or the reveal starts again.
		if (voiceId == 0) {
			if (punchPointDelayCount2 <= punchPointDelayMaxCount2) {
				punchPointDelayCount2Animation();
			} else {
				voiceAnimation();
			}
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Shows the "new voice" image. It rises 20 px in 500 ms; from 1300 ms it fades out over 500 ms
	 * while moving from -20 to -40. setFillAfter keeps it faded out when the set ends. Both
	 * AnimationSets use one shared interpolator.
	 */
	private void newButtonAnimation() {
		AnimationSet animations = new AnimationSet(true);
		animations.setFillAfter(true); 
		TranslateAnimation translateAnimation = new TranslateAnimation(0,0,0,-20);
		translateAnimation.setDuration(500);
		animations.addAnimation(translateAnimation);
		AlphaAnimation alphaAnimation2 = new AlphaAnimation(1, 0);
		alphaAnimation2.setDuration(500);
		alphaAnimation2.setStartOffset(1300);
		animations.addAnimation(alphaAnimation2);
		TranslateAnimation translateAnimation2 = new TranslateAnimation(0,0,-20,-40);
		translateAnimation2.setDuration(500);
		translateAnimation2.setStartOffset(1300);
		animations.addAnimation(translateAnimation2);
		newVoiceImageView.setAlpha(255);
		newVoiceImageView.startAnimation(animations);
		
	}
	
	/**
	 * Second stage. It ticks every 100 ms, and a step happens only once punchPointTimeDelayCount
	 * has caught up with the step count. Steps therefore fall 1, 1, 2, 3, … ticks apart. For a
	 * score of 57 with 8 steps, it draws 49, 50, …, 57 in about 3.7 s and then starts
	 * voiceAnimation.
	 */
	private void punchPointDelayCount2Animation() {
		timer2 = new Timer(true);
        timer2.schedule(new TimerTask() {
            @Override
            public void run() {
           	 handler.post(new Runnable() {
                public void run() {
                	// The step count starts at 0, so the first tick always draws at once.
                	if (punchPointTimeDelayCount >= punchPointDelayCount2) {
                		// For a score of 0 the step limit becomes 0. The first step then draws 0
                		// and goes straight to the reveal.
                		if (punchPointDelayMaxCount2 > punchPoint) {
        					punchPointDelayMaxCount2 = punchPoint;
        				}
                		MoePunchSound.soundWithId(MoePunchPunchResultActivity.this, R.raw.moe_sound_pi);
                		// The colour comes from the value itself, since blueColorFlag is false
                		// here.
                		punchView.drawPunchPoint(punchPoint - (punchPointDelayMaxCount2 - punchPointDelayCount2), false);
                		if (punchPointDelayCount2 >= punchPointDelayMaxCount2) {
                			
                			voiceAnimation();
                			
                			if (timer2 != null) {
                		        timer2.cancel();
                		        timer2 = null;
                		    }
                        	// Redraws the exact final score after the last step.
                        	punchView.drawPunchPoint(punchPoint, false);
                		}
                		// Reset to 0 and then incremented just below, so after a step the pause
                		// counter restarts at 1.
                		punchPointTimeDelayCount = 0;
                        punchPointDelayCount2++;
                	}
                	punchPointTimeDelayCount++;
                }
           	 });
            }
        }, 0, 100);
	}
	
	/**
	 * Plays one of the given raw sound ids through MoePunchSound and uses the index it returns for
	 * both arrays. Each text must therefore sit at the same position as its sound. A voice whose
	 * record has gat 0 is set to 1 and saved. An alert sound and the new-voice animation then mark
	 * the first time the voice is obtained. A missing record only logs.
	 */
	private int soundRandomWithNames(int[] _names,String[] _texts) {
		int returnNumber = MoePunchSound.soundExclusiveRandomWithIds(this,  _names);
		VoiceDao voiceDao = VoiceDao.getInstance();
		Log.i("", "------- _names[index] = " + _names[returnNumber]);
		// Records are looked up by file name, which VoiceDao derives from the raw resource id.
		String fileName = VoiceDao.voiceIdToFileName(_names[returnNumber]);
		Voice voice = voiceDao.getVoiceWithFileName(fileName);
		if (voice != null) {
			if (voice.getGat() == 0) {
				Log.i("", "还没有得到这个语音");
				MoePunchSound.soundWithId(this, R.raw.alert1);
				voice.setGat(1);
				voiceDao.save(voice);
				Log.i("", "保存起来啦！");
				newButtonAnimation();
			}
		} else {
			Log.i("", "null!!");
		}
		TextView punchPointText = (TextView) findViewById(R.id.textView1);
		punchPointText.setText(_texts[returnNumber]);
		return returnNumber;
	}
	
	/**
	 * Third stage: a one-shot task 800 ms after the count-up ends. It reveals the bubble text and
	 * voice button together and then picks and plays the voice for the score.
	 */
	private void voiceAnimation() {
		Log.i("", "voiceAnimation");
        timer3 = new Timer(true);
		timer3.schedule(new TimerTask() {
		    @Override
		    public void run() {
		   	 handler.post(new Runnable() {
		        public void run() {
		        	// One AnimationSet fades in from 0 to 1 and slides down 10 px over 500 ms; it
		        	// is started on both the button and the text.
		        	AnimationSet animations = new AnimationSet(true);
		        	animations.setFillAfter(true); 
		        	
		    		TextView punchPointText = (TextView) findViewById(R.id.textView1);
		    		// The text was made transparent in onCreate; black makes it visible under the
		    		// fade-in.
		    		punchPointText.setTextColor(Color.BLACK);
		    		
		    		AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1f);
		    		alphaAnimation.setDuration(500);
		    		animations.addAnimation(alphaAnimation);
		    		TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, -10, 0);
		    		translateAnimation.setDuration(500);
		    		animations.addAnimation(translateAnimation);
		    		
		    		ImageButton voiceButton = (ImageButton)findViewById(R.id.imageButton1);
		    		voiceButton.getBackground().setAlpha(255);
		    		voiceButton.startAnimation(animations);
		    		// Enabled only here, after the score is revealed. resultVoiceWithPunchPoint
		    		// below sets voiceId in the same main-thread run, before any click can
		    		// be handled.
		    		voiceButton.setEnabled(true);
		    		punchPointText.startAnimation(animations);
		    		
		    		// Chooses the clip, plays it, sets the bubble text and stores voiceId.
		    		resultVoiceWithPunchPoint(punchPoint);
		        }
		   	 	});
		    }
		}, 800);
	}
	
	/**
	 * Maps the score to one of five clip groups, plays one of them and keeps its id in voiceId for
	 * the voice button.
	 */
	private void resultVoiceWithPunchPoint(int _punchPoint) {
		
		// 0-39
		int[] _names1 = {R.raw.mounanimoienai, R.raw.mottogannbannnakya, R.raw.yowayowasan, R.raw.tugihamottogannbattene};
		String[] _texts1 = {"我什么都不会再说了。。","不加倍努力可不行哟！", "你还真是弱呢", "下次要更加努力啊！"};
		
		// 40-49
		int[] _names2 = {R.raw.futukamo, R.raw.hometenante};
		String[] _texts2 = {"很普通嘛", "我才不会表扬你呢！"};
		
		// 50-69
		int[] _names3 = {R.raw.nakanakayarune, R.raw.un_iipancidane, R.raw.kakkoiinante};
		String[] _texts3 = {"干的不错嘛！", "嗯！不错的一击！", "我才没有你很帅之类的想法呢！"};
		
		// 70-79
		int[] _names4 = {R.raw.sugoi};
		String[] _texts4 = {"好厉害！！", "这还是第一次呢！", "强力一击〜"};
		
		// 80-100
		int[] _names5 = {R.raw.sugoi,R.raw.konnnanituyoinohajimete,R.raw.anatagaitiban};
		String[] _texts5 = {"好厉害！！", "这么强的一拳还是第一次见！", "你是最厉害的！"};
		
		// 名前と吹き出しテキストまとめ
		int[] _names = null;
		String[] _texts = null;
		
		// The ranges do not overlap, so at most one branch assigns the arrays. Together they cover
		// 0 to 100; for example, a score of 45 takes the second group.
		if (_punchPoint >= 0 && _punchPoint <= 39) {
			_names = _names1;
			_texts = _texts1;
		}
		if (_punchPoint >= 40 && _punchPoint <= 49) {
			_names = _names2;
			_texts = _texts2;
		}
		if (_punchPoint >= 50 && _punchPoint <= 69) {
			_names = _names3;
			_texts = _texts3;
		}
		if (_punchPoint >= 70 && _punchPoint <= 79) {
			_names = _names4;
			_texts = _texts4;
		}
		if (_punchPoint >= 80 && _punchPoint <= 100) {
			_names = _names5;
			_texts = _texts5;
		}
		
		int returnNumber = soundRandomWithNames(_names,_texts);
		// A non-zero voiceId also stops onRestart from replaying any stage.
		voiceId = _names[returnNumber];
	}
	
	/**
	 * Draws a score as up to three digit bitmaps, right-aligned at a fixed x. It uses the
	 * enclosing activity's getSystemService for the screen width.
	 */
	class MoePunchPunchPointView extends View {
		
		/**
		 * Horizontal gap in pixels between neighbouring digits.
		 */
		private final int margin = 3;
		/**
		 * Each colour array is indexed by digit value 0 to 9.
		 */
		private final Bitmap[] numImagesBlue;
		private final Bitmap[] numImagesGreen;
		private final Bitmap[] numImagesRed;
		/**
		 * -1 means nothing has been set yet, and onDraw then draws nothing.
		 */
		private int punchPoint = -1;
		/**
		 * When true, blue is used for any value; the random flicker stage uses this.
		 */
		private boolean blueColorFlag;
		
		public MoePunchPunchPointView(Context context) {
			super(context);
			setFocusable(true);
			Resources r = getResources();
			numImagesBlue = new Bitmap[10];
			numImagesBlue[0] = BitmapFactory.decodeResource(r, R.drawable.num_0_blue);
			numImagesBlue[1] = BitmapFactory.decodeResource(r, R.drawable.num_1_blue);
			numImagesBlue[2] = BitmapFactory.decodeResource(r, R.drawable.num_2_blue);
			numImagesBlue[3] = BitmapFactory.decodeResource(r, R.drawable.num_3_blue);
			numImagesBlue[4] = BitmapFactory.decodeResource(r, R.drawable.num_4_blue);
			numImagesBlue[5] = BitmapFactory.decodeResource(r, R.drawable.num_5_blue);
			numImagesBlue[6] = BitmapFactory.decodeResource(r, R.drawable.num_6_blue);
			numImagesBlue[7] = BitmapFactory.decodeResource(r, R.drawable.num_7_blue);
			numImagesBlue[8] = BitmapFactory.decodeResource(r, R.drawable.num_8_blue);
			numImagesBlue[9] = BitmapFactory.decodeResource(r, R.drawable.num_9_blue);
			numImagesGreen = new Bitmap[10];
			numImagesGreen[0] = BitmapFactory.decodeResource(r, R.drawable.num_0_green);
			numImagesGreen[1] = BitmapFactory.decodeResource(r, R.drawable.num_1_green);
			numImagesGreen[2] = BitmapFactory.decodeResource(r, R.drawable.num_2_green);
			numImagesGreen[3] = BitmapFactory.decodeResource(r, R.drawable.num_3_green);
			numImagesGreen[4] = BitmapFactory.decodeResource(r, R.drawable.num_4_green);
			numImagesGreen[5] = BitmapFactory.decodeResource(r, R.drawable.num_5_green);
			numImagesGreen[6] = BitmapFactory.decodeResource(r, R.drawable.num_6_green);
			numImagesGreen[7] = BitmapFactory.decodeResource(r, R.drawable.num_7_green);
			numImagesGreen[8] = BitmapFactory.decodeResource(r, R.drawable.num_8_green);
			numImagesGreen[9] = BitmapFactory.decodeResource(r, R.drawable.num_9_green);
			numImagesRed = new Bitmap[10];
			numImagesRed[0] = BitmapFactory.decodeResource(r, R.drawable.num_0_red);
			numImagesRed[1] = BitmapFactory.decodeResource(r, R.drawable.num_1_red);
			numImagesRed[2] = BitmapFactory.decodeResource(r, R.drawable.num_2_red);
			numImagesRed[3] = BitmapFactory.decodeResource(r, R.drawable.num_3_red);
			numImagesRed[4] = BitmapFactory.decodeResource(r, R.drawable.num_4_red);
			numImagesRed[5] = BitmapFactory.decodeResource(r, R.drawable.num_5_red);
			numImagesRed[6] = BitmapFactory.decodeResource(r, R.drawable.num_6_red);
			numImagesRed[7] = BitmapFactory.decodeResource(r, R.drawable.num_7_red);
			numImagesRed[8] = BitmapFactory.decodeResource(r, R.drawable.num_8_red);
			numImagesRed[9] = BitmapFactory.decodeResource(r, R.drawable.num_9_red);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			if (punchPoint >= 0) {
				Bitmap[] numImages = null;
				// Green for 30–69 and red for 70–100. The blue check comes last, so blueColorFlag
				// overrides both.
				if (punchPoint >= 30 && punchPoint <= 69) {
					numImages = numImagesGreen;
				}
				if (punchPoint >= 70 && punchPoint <= 100) {
					numImages = numImagesRed;
				}
				if ((punchPoint >= 0 && punchPoint <= 29) || blueColorFlag) {
					numImages = numImagesBlue;
				}
				WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
				Display disp = wm.getDefaultDisplay(); 
				int drawPointX = 0;
				// Right edge of the lowest digit, 229 px on a 480-wide screen and scaled by width.
				int drawPointOffsetX = (int)(229 * (disp.getWidth()/ 480.0f));
				int drawPointOffsetY = 0;
				int punchPointTemp = 0;
				int punchPointTemp2 = punchPoint;
				// draws up to three digits, from the lowest digit leftwards
				for (int i=0; i<3; i++) {
					punchPointTemp = punchPointTemp2 / 10;
					// Takes the remainder by 10. For 57, the first pass draws 7, leaves 5, draws 5
					// further left, then stops because the quotient is 0.
					int oneDigit = punchPointTemp2 - (punchPointTemp * 10);
					punchPointTemp2 = punchPointTemp2/10;
					Bitmap numberImage = numImages[oneDigit];
					// Each digit is drawn with its right edge at the offset plus drawPointX;
					// drawPointX then moves left by the digit's width plus the margin.
					canvas.drawBitmap(numberImage, drawPointOffsetX - numberImage.getWidth() + drawPointX, drawPointOffsetY, null);
					drawPointX -= numberImage.getWidth() + margin;
					// A value of 0 still draws one "0", because the check comes after drawing. 100
					// draws all three digits.
					if (punchPointTemp == 0) {
						return;
					}
				}
			}
		}
		
		/**
		 * Stores the value and colour mode, then invalidates so onDraw repaints on the next frame.
		 * Called on the main thread from the timer Runnables.
		 */
		public void drawPunchPoint(int punchPoint, boolean blueColorFlag) {
			this.punchPoint = punchPoint;
			this.blueColorFlag = blueColorFlag;
			invalidate();
		}
	}
}
