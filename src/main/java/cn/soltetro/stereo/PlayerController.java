/*
 * Keeps one shared controller for two floating system windows: a draggable playback control and a
 * pull-down banner that offers to move playback from phone to speaker after a countdown. attach()
 * must run first with a live Activity, since it stores the Application and builds the main-thread
 * Handler; init() then loads the animations and adds both windows. startCountdown() sends ticks
 * from a Timer thread to that Handler, which updates the sync label and, once the count drops
 * below zero, pauses through StereoManager and hides the banner. release() removes both windows
 * and clears every view field.
 */
package cn.soltetro.stereo;

import InternetRadio.all.R;

import cn.soltetro.utils.ActivityNavigator;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

public class PlayerController {
	
	/**
	 * Created on the first getInstance() call and reused for the rest of the process.
	 */
	private static PlayerController mManager;
	
	/**
	 * Starting value of the sync label; timer ticks count down from here.
	 */
	public static final int COUNTDOWN_SECONDS = 5;
	
	private WindowManager.LayoutParams dragParams;
	private WindowManager windowManager;
	
	private CustomDragView dragView;
	private View pullView;
	
	private AnimationSet pullInAnimation;
	private AnimationSet pullOutAnimation;
	
	private TextView playText;
	private TextView controlText;
	private TextView connectingText;
	private View dragBottomView;
	
	/**
	 * Pixels subtracted from the drag window's y so it lines up below the status bar; stays 50
	 * until updateDragOffset() replaces it with the status bar height.
	 */
	private int dragOffset = 50;
	
	/**
	 * 拉伸View中的文字
	 */
	private TextView pullTitleText;
	
	private TextView pullDescText;
	private TextView pullTimeText;
	private TextView pullCancelText;
	private TextView pullSyncText;
	
	private Timer countdownTimer;
	private TimerTask countdownTask;
	private Handler handler;
	
	private Application application;
	/**
	 * Set by activate() and deactivate(); refreshDragView() does nothing while it is false.
	 */
	private boolean active;
	
	/** 自动播放和同步倒计时 */
	public static final int MSG_COUNTDOWN = 53213;
	
	public static PlayerController getInstance(){
		if(mManager == null){
			mManager = new PlayerController();
		}
		
		return mManager;
	}
	
	public void attach(Activity activity){
		if(activity == null || activity.isFinishing()){
			return;
		}
		
		updateDragOffset(activity);
		this.application = activity.getApplication();
		
		// The Handler runs on the main looper so that ticks from the Timer thread update views on
		// the UI thread; each attach() replaces it.
		handler = new Handler(activity.getApplicationContext().getMainLooper(), 
				new Handler.Callback() {

					@Override
					public boolean handleMessage(Message msg) {
						switch(msg.what){
						case MSG_COUNTDOWN:
							int countdown = msg.arg1;
							// With COUNTDOWN_SECONDS 5, ticks carry 4, 3, 2, 1, 0, then -1; only
							// -1 pauses, hides the banner (which also cancels the timer) and is
							// shown as 0.
							if(countdown < 0){
								StereoManager.getInstance(application).pauseForLocalPlay();
								hidePullView();
								countdown = 0;
							}
							
							PlayerController.this.setSyncCountdown(countdown);
							
							break;
						}
						// Returning false lets the Handler's own handleMessage run after this
						// callback.
						return false;
					}
		});
	}
	
	public void startCountdown(){
		// Drops any earlier timer, so only one countdown runs at a time.
		cancelTimers();
		
		countdownTimer = new Timer();
		countdownTask = new TimerTask() {
			
			// Each new task has its own counter, so every countdown restarts at COUNTDOWN_SECONDS.
			private int countdown = COUNTDOWN_SECONDS;
			
			@Override
			public void run() {
				countdown--;
				Message msg = new Message();
				msg.what = MSG_COUNTDOWN;
				msg.arg1 = countdown;
				// Relies on attach() having set handler before the first tick.
				handler.sendMessage(msg);
			}
		};
		
		// First tick after 1.3 s, then one per second, so the -1 tick that pauses arrives about
		// 6.3 s after the start.
		countdownTimer.schedule(countdownTask, 1300, 1000);
	}
	
	public void onDetach(){
		
	}
	
	private void initAnimations(){
		// Without attach() there is no Context to load animations from, so nothing is built; each
		// set is built only once.
		if(application == null){
			return;
		}
		
		if(pullInAnimation == null){
			pullInAnimation = new AnimationSet(true);
			Animation aniIn = AnimationUtils.loadAnimation(application, R.anim.pull_floating_down_in);
			pullInAnimation.addAnimation(aniIn);
		}
		
		if(pullOutAnimation == null){
			pullOutAnimation = new AnimationSet(true);
			Animation aniOut = AnimationUtils.loadAnimation(application, R.anim.pull_floating_up_out);
			pullOutAnimation.addAnimation(aniOut);
			
			// The banner is set to GONE only when the slide-out ends, so the animation stays
			// visible until it finishes.
			pullOutAnimation.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {}
				
				@Override
				public void onAnimationRepeat(Animation animation) {}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					if(pullView != null){
						pullView.setVisibility(View.GONE);
					}
				}
			});
		}
	}
	
	/**
	 * Animations are built before the pull view so that showPullView() can use them; if attach()
	 * was never called, every step returns without creating anything.
	 */
	public void init(){
		initAnimations();
		createPullView();
		createDragView();
	}
	
	public void updateDragOffset(Activity activity){
		if(activity != null && !activity.isFinishing()){
			dragOffset = StereoUtils.getStatusBarHeight(activity);
		}
	}
	
	private void createDragView(){
		if(application == null){
			return;
		}
		
		if(windowManager == null){
			windowManager = (WindowManager)application.getSystemService(Context.WINDOW_SERVICE);
		}
		
		if(dragView == null){
			dragParams = new WindowManager.LayoutParams();
			// TYPE_PHONE puts the window above other apps, and FLAG_NOT_FOCUSABLE leaves key input
			// to whatever window lies underneath.
			dragParams.type = WindowManager.LayoutParams.TYPE_PHONE;
			dragParams.format = 1;
			dragParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
			dragParams.gravity = Gravity.LEFT | Gravity.TOP;
			
			int[] wh = StereoUtils.getScreenSize(application);
			if(wh != null && wh.length >= 2){
				// Starts at the right edge and mid-height, e.g. a 1080x1920 screen with offset 50
				// gives x 1080, y 910.
				dragParams.x = wh[0];
				dragParams.y = wh[1] / 2 - dragOffset;
			}
			
			dragParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
			dragParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
			
			LayoutInflater inflater = LayoutInflater.from(application.getApplicationContext());
			dragView = (CustomDragView) inflater.inflate(R.layout.stereo_floating_drag , null);
			windowManager.addView(dragView, dragParams);
			
			// Measuring with UNSPECIFIED fills in getMeasuredWidth/Height, which the touch handler
			// uses to centre the window on the finger.
			dragView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)); 
			dragView.setVisibility(View.GONE);
			
			dragView.setOnTouchListener(new View.OnTouchListener() {  
				
		        @Override  
		        public boolean onTouch(View v, MotionEvent event) {  
		        	
		        	switch(event.getAction()){
			        	case MotionEvent.ACTION_MOVE:
			        		// Centres the window on the finger: rawX 500 with width 200 gives x
			        		// 400; rawY 800, height 100 and offset 50 give y 700.
			        		dragParams.x = (int) event.getRawX() - dragView.getMeasuredWidth() / 2;
			        		dragParams.y = (int) event.getRawY() - dragView.getMeasuredHeight() / 2 - dragOffset;
			        		
			        		windowManager.updateViewLayout(dragView, dragParams);
			        		
			        		break;
		        	}
		        	
		        	// Returning false leaves the event unconsumed, so the view's own touch
		        	// handling still runs.
		        	return false;
		        }  
		    });
			
			dragBottomView = dragView.findViewById(R.id.sereo_floating_drag_bottom);
			dragBottomView.setVisibility(View.GONE);
			
			playText = (TextView) dragView.findViewById(R.id.sereo_floating_drag_play);
			controlText = (TextView) dragView.findViewById(R.id.sereo_floating_drag_control);
			connectingText = (TextView) dragView.findViewById(R.id.sereo_floating_drag_connecting);
		    
			connectingText.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Each tap on the connecting label shows or hides the bottom panel.
					if(dragBottomView.getVisibility() == View.GONE){
						dragBottomView.setVisibility(View.VISIBLE);
					}else{
						dragBottomView.setVisibility(View.GONE);
					}
				}
			});
			
			playText.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Sets the playing flag, toggles playback, then relabels the button for the
					// new mode.
					StereoManager.getInstance(v.getContext()).setPlaying(true);
					StereoManager.getInstance(application).togglePlayback();
					PlayerController.this.updatePlayText();
				}
			});
			
			controlText.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Clears the playing flag and opens the full StereoMain screen.
					StereoManager.getInstance(v.getContext()).setPlaying(false);
					ActivityNavigator.openActivity(v.getContext(), StereoMain.class);
				}
			});
		}
	}
	
	private void createPullView(){
		if(application == null){
			return;
		}
		
		if(windowManager == null){
			windowManager = (WindowManager)application.getSystemService(Context.WINDOW_SERVICE);
		}
		
		if(pullView == null){
			WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
			lp.type = WindowManager.LayoutParams.TYPE_PHONE;
			lp.format = 1;
			lp.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;	
			lp.gravity = Gravity.LEFT | Gravity.TOP;
			lp.x = 0;
			lp.y = 0;
			lp.width = WindowManager.LayoutParams.MATCH_PARENT;
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
			
			LayoutInflater inflater = LayoutInflater.from(application.getApplicationContext());
			// Inflated without a parent because addView() attaches it to the window manager.
			pullView = inflater.inflate(R.layout.stereo_floating_pull , null);
			windowManager.addView(pullView, lp);
			
			pullView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)); 
			pullView.setVisibility(View.GONE);
			
			pullTitleText = (TextView) pullView.findViewById(R.id.sereo_floating_pull_playtitle);
			pullDescText = (TextView) pullView.findViewById(R.id.sereo_floating_pull_playdesc);
			pullTimeText = (TextView) pullView.findViewById(R.id.sereo_floating_pull_playtime);
			
			pullCancelText = (TextView) pullView.findViewById(R.id.sereo_floating_pull_cancel);
			pullSyncText = (TextView) pullView.findViewById(R.id.sereo_floating_pull_sync);
			
			pullCancelText.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Cancel clears the playing flag and hides the banner without pausing, unlike
					// the sync button.
					StereoManager.getInstance(application).playing = false;
					hidePullView();
				}
			});
			
			pullSyncText.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Sync takes the same action as an expired countdown.
					StereoManager.getInstance(application).pauseForLocalPlay();
					hidePullView();
				}
			});
		}
	}
	
	public void setPullInfo(String title, String desc, String time){
		if(pullTitleText != null){
			pullTitleText.setText(title);
		}
		
		if(pullDescText != null){
			pullDescText.setText(desc);
		}
		
		setPlayTime(time);
	}
	
	public void setPlayTime(String playTime){
		if(pullTimeText != null){
			pullTimeText.setText(playTime);
		}
	}
	
	public void setSyncCountdown(int countdown){
		// The count goes in parentheses, e.g. 5 gives "手机和音箱同步(5)".
		String syncText = "手机和音箱同步(" + countdown + ")";
		
		if(pullSyncText != null){
			pullSyncText.setText(syncText);
		}
	}

	public void showPullView(){
		if(pullView == null && application != null){
			createPullView();
		}
		
		// The animation runs and the label resets only when the banner is not already visible, so
		// repeated calls do not restart them.
		if(pullView.getVisibility() != View.VISIBLE){
			pullView.setVisibility(View.VISIBLE);
			
			if(pullInAnimation != null){
				View mainView = pullView.findViewById(R.id.sereo_floating_pull_main);
				mainView.startAnimation(pullInAnimation);
			}
			
			setSyncCountdown(COUNTDOWN_SECONDS);
		}
	}
	
	public void hidePullView(){
		// The countdown stops even when the banner is already hidden.
		cancelTimers();
		
		if(pullView == null || pullView.getVisibility() == View.GONE){
			return;
		}
		
		// With an animation, the out-listener sets GONE when it ends; without one, the banner is
		// hidden at once.
		if(pullOutAnimation != null){
			View mainView = pullView.findViewById(R.id.sereo_floating_pull_main);
			mainView.startAnimation(pullOutAnimation);
		}else{
			pullView.setVisibility(View.GONE);
		}
	}
	
	public void showPullWithInfo(String title, String desc, String time){
		// showPullView() sets the label to 5 first, then the countdown ticks it down from 4.
		showPullView();
		setPullInfo(title, desc, time);
		startCountdown();
	}
	
	public void activate(){
		active = true;
		showDragView();
	}
	
	public void deactivate(){
		active = false;
		hideDragView();
	}
	
	public void showDragView(){

	}
	
	public void hideDragView(){
		if(dragView != null){
			dragView.setVisibility(View.GONE);
		}
	}
	
	public void cancelTimers(){
		if(countdownTimer != null){
			// Both are cancelled and nulled so that a later startCountdown() starts from a clean
			// state.
			countdownTimer.cancel();
			countdownTimer = null;
		}

		if(countdownTask != null){
			countdownTask.cancel();
			countdownTask = null;
		}
	}
	
	public void updatePlayText(){
		if(playText != null){
			// The label offers the output not in use: stereo mode offers the phone, otherwise the
			// speaker.
			if(StereoManager.getInstance(application).isStereoMode()){
				playText.setText("使用手机播放");
			}else{
				playText.setText("使用音箱播放");
			}
		}
	}
	
	public void release(){
		active = false;
		
		if(windowManager != null){
			// Both windows are detached before the references are dropped; init() can then rebuild
			// them.
			windowManager.removeView(dragView);
			windowManager.removeView(pullView);
		}
		
		pullOutAnimation = null;
		pullInAnimation = null;
		dragView = null;
		pullView = null;
		windowManager = null;
		dragParams = null;
		
		playText = null;
		controlText = null;
		connectingText = null;
		dragBottomView = null;
		pullTitleText = null;
		pullDescText = null;
		pullTimeText = null;
		pullCancelText = null;
		pullSyncText = null;
		
		// Timers are cancelled last, after every view reference is cleared.
		cancelTimers();
	}
	
	public void refreshDragView(){
		if(active){
			// While active, the drag window follows whether the app is in the foreground and is
			// hidden otherwise.
			if(StereoUtils.isAppInForeground(application)){
				showDragView();
			}else{
				hideDragView();
			}
		}
	}
}
