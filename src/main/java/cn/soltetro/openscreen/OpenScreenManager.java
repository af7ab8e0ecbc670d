/*
 * Drives the launch splash as one shared instance. requestWelcomeInfo starts a fetch; when the
 * handler gets message 470 or 472 it stores the protocol's ad in welcomeAd and starts downloads of
 * its picture and video. initialize binds the splash views and calls showAd, which opens the
 * introduction on a first run, plays a cached video ad, or shows a cached image, falling back to a
 * bundled asset. Images schedule MSG_FINISH after displayMillis and videos after completion or
 * error; proceedToMain then finishes the splash. welcomeAd holds the latest fetch and playingAd
 * the ad on screen.
 */
package cn.soltetro.openscreen;

import InternetRadio.all.IntroduceActivity;
import InternetRadio.all.R;
import InternetRadio.all.Welcome;
import InternetRadio.all.bean.AdVideoBean;
import InternetRadio.all.bean.WelcomeAd;
import InternetRadio.all.lib.SolteTroApplication;
import InternetRadio.all.lib.BaseFragmentActivity;
import InternetRadio.all.lib.GestureDispatcher;
import InternetRadio.all.lib.TapGestureListener;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.soltetro.protocol.Action;
import cn.soltetro.protocol.UpWelcomeInfoData;
import cn.soltetro.protocol.WelcomeInfoProtocol;
import cn.soltetro.utils.ActivityNavigator;
import cn.soltetro.utils.AppLog;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.DebugLog;
import cn.soltetro.utils.SharedPrefs;
import cn.soltetro.widget.PortraitAllScreenVideoView;

import java.io.File;
import java.util.ArrayList;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * 引导页逻辑处理类
 * 作用：处理引导页相关业务逻辑 
 */
public class OpenScreenManager implements View.OnClickListener {

	/**
	 * 单例模型
	 */
	private static OpenScreenManager instance;
	/**
	 * These are defaults only; initialize sets them to 3500 and 1000 ms. extraDelayMillis is also
	 * the fade-in length and pads the GIF display time.
	 */
	public long displayMillis = 2500;
	public long extraDelayMillis = 1500;
	/**
	 * Message codes kept distinct from 470 and 472, which the same handler also handles.
	 */
	private static final int MSG_FINISH = 198763;
	private static final int MSG_DURATION = 198764;
	private static final int MSG_COUNTDOWN = 198765;
	private boolean isFirstLaunch = true;

	private WelcomeInfoProtocol infoProtocol = null;

	/** 引导活动页类 */
	private BaseFragmentActivity activity;
	/** Drawable类资源 */
	private Drawable defaultDrawable;
	/** 动画相关 */
	private AnimationSet fadeAnimation;
	private WelcomeAd welcomeAd;
	/**
	 * Set only when an ad is actually put on screen; clicks, gestures and video monitors all go
	 * through this field rather than welcomeAd.
	 */
	private WelcomeAd playingAd;

	private boolean showIntroduce;
	private GestureDispatcher gestureDetector; // 手势处理器
	/** 引导页各个View相关 */
	private View bottomLayout;
	private GifImageView gifView;
	private ImageView firstPubImage;
	private TextView cornerText;
	private PortraitAllScreenVideoView videoView;
	private RelativeLayout videoLayout;
	private TextView timerText;
	/**
	 * Video length in whole seconds; 15 until MSG_DURATION replaces it, and used as the final
	 * monitor time on completion.
	 */
	protected int countdownSeconds = 15;
	private FrameLayout videoClickView;

	/**
	 * 初始化
	 * 
	 * @param activity
	 *            引导页活动类
	 */
	public void initialize(BaseFragmentActivity activity) {
		if (null != activity) {
			displayMillis = 3500;
			extraDelayMillis = 1000;
			// Clearing playingAd keeps ad clicks inert until showAd puts a new ad on screen.
			playingAd = null;
			showIntroduce = false;
			this.activity = activity;
			gestureDetector = new GestureDispatcher(this.activity,
					new TapGestureListener());

			fadeAnimation = new AnimationSet(true);
			AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
			alphaAnimation.setDuration(extraDelayMillis);
			fadeAnimation.addAnimation(alphaAnimation);

			bindViews();

			loadBackground();

			// showAd reads welcomeAd as it stands now; if the fetch has not answered yet it is
			// null, and the image path falls back to the bundled asset.
			showAd();
		}
	}

	private void bindViews() {
		bottomLayout = activity.findViewById(R.id.layout_bottom);
		gifView = (GifImageView) activity.findViewById(R.id.iv_gif);
		firstPubImage = (ImageView) activity.findViewById(R.id.first_pub_image);
		cornerText = (TextView) activity.findViewById(R.id.ader_tag_txt);
		videoLayout = (RelativeLayout) activity.findViewById(R.id.rl_video);
		timerText = (TextView) activity.findViewById(R.id.tv_timer);
		timerText.setOnClickListener(this);
		videoView = (PortraitAllScreenVideoView) activity
				.findViewById(R.id.videoview);
		videoClickView = (FrameLayout) activity
				.findViewById(R.id.video_clickview);
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) { // 5.视频播放完毕
				// Completion fires the monitors set for the full length, stops the per-second
				// countdown and leaves the splash one second later.
				dispatchVideoMonitors(countdownSeconds);
				handler.removeMessages(MSG_COUNTDOWN);
				handler.sendEmptyMessageDelayed(MSG_FINISH, 1000);
			}
		});
	}

	/**
	 * 展示广告
	 */
	public void showAd() {
		if (null != activity && !activity.isFinishing()) {
			WelcomeImageHelper.cleanDir(WelcomeImageHelper.getImageDir());
			// 判断是否需要去引导页
			showIntroduce = SharedPrefs.getBoolean(activity,
					Welcome.getFirstVersion(), true);
			// A true first-version flag leads to the introduction and skips the ad entirely.
			if (showIntroduce) {
				if (isFirstLaunch) {// 如果是第一次启动，直接跳转到引导页
					Intent guideintent = new Intent(activity,
							IntroduceActivity.class);
					ActivityNavigator.startActivity(activity, guideintent);
					// overridePendingTransition must follow startActivity and finish for the slide
					// to apply to this exit.
					finishActivity();
					activity.overridePendingTransition(R.anim.push_right_in,
							R.anim.push_left_out);
				} else {// 否则清除引导页标记
					SharedPrefs.putBoolean(activity, Welcome.getFirstVersion(),
							false);
				}
			} else {
				// Video is tried only when the ad says is_video; if the file is not cached,
				// playVideoAd returns false and the bundled image is shown for displayMillis
				// instead.
				if (null != welcomeAd && welcomeAd.is_video) {
					if (!playVideoAd()) {
						defaultDrawable = WelcomeImageHelper.loadAssetDrawable(
								activity, "openscreen_default_img.jpg");// 加载本地默认广告
						if (defaultDrawable != null) {
							WelcomeImageHelper.scaleImageToScreen(gifView,
									defaultDrawable.getIntrinsicWidth());// 适配屏幕显示
							gifView.setVisibility(View.VISIBLE);
							gifView.startAnimation(fadeAnimation);// 设定动画
							gifView.setImageDrawable(defaultDrawable);// 设定当前Drawable
							
							handler.sendEmptyMessageDelayed(MSG_FINISH, displayMillis);// 发送完成倒计时信息
						}
					}
				} else {
					showImageAd();
				}
			}
		}
	}

	/**
	 * 播放视频广告
	 * 
	 */
	private boolean playVideoAd() {
		// Returns true only when the video file is already cached on disk; otherwise nothing is
		// shown here and the caller falls back.
		boolean ret = false;
		if (welcomeAd != null) {
			// Set before playback so the touch listener and the monitors see this ad.
			playingAd = welcomeAd;
			String path = WelcomeImageHelper.getDataPath(welcomeAd.getVideoId());
			if (!TextUtils.isEmpty(path)) {
				File videoFile = new File(path);
				if (videoFile.exists()) {
					videoLayout.setVisibility(View.VISIBLE);
					videoView.setVideoPath(videoFile.getAbsolutePath());
					videoView
							.setOnPreparedListener(new MediaPlayer.OnPreparedListener() { // 3.视频Prepared
										@Override
										public void onPrepared(MediaPlayer mp) { // 4.视频开始播
											// Click and touch are wired only once the video is
											// prepared, so taps while it loads do nothing.
											videoClickView
													.setOnTouchListener(touchListener);
											videoClickView
													.setOnClickListener(OpenScreenManager.this);
											int duration = videoView
													.getDuration();
											// 加载类型为14的动作
											for (Action action : welcomeAd.actionList) {
												if (action.iData != null
														&& action.iData.type == 14) {
													action.iData
															.onLoad(bottomLayout);
												}
											}
											// Passes the duration in milliseconds as arg1; the
											// handler converts it to whole seconds and starts the
											// countdown.
											Message.obtain(
													handler,
													MSG_DURATION,
													duration, 0).sendToTarget();
											// Monitors registered at time 0 fire as playback
											// begins.
											dispatchVideoMonitors(0);
										}
									});
					videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
						@Override
						public boolean onError(MediaPlayer mp, int what,
								int extra) {
							// After a playback error the splash still leaves after displayMillis.
							handler.sendEmptyMessageDelayed(MSG_FINISH,
									displayMillis);
							return false;
						}
					});
					videoView.start(); // 2.视频开始加载并准备
					ret = true;
				}
			}
		}
		return ret;
	}

	private void showImageAd() {
		if (null != bottomLayout) {
			DebugLog.logDebug("KSZ7", "",
					"boottom.getHeight()=" + bottomLayout.getHeight());
		}
		AppLog.info("welcomeinfo:" + (welcomeAd == null ? "netdata=null=>"
				: ("pic_url=>" + welcomeAd.welcome_picture)));
		if (welcomeAd != null) {
			String path = WelcomeImageHelper
					.getImagePath(welcomeAd.welcome_picture);
			if (!TextUtils.isEmpty(path)) {
				defaultDrawable = WelcomeImageHelper.loadDrawable(
						activity.getApplicationContext(), path);
				// playingAd is set only when the ad image decoded, so a failed load leaves clicks
				// inert and ends in the asset fallback below.
				if (null != defaultDrawable) {// 展示启动页图片、同时加载跳转
					playingAd = welcomeAd;
					for (Action action : welcomeAd.actionList) {
						if (action.iData != null
								&& action.iData.type == 14) {
							action.iData.onLoad(bottomLayout);
						}
					}
				}
				// 显示广告标签
				if (!TextUtils.isEmpty(welcomeAd.corner_text)) {
					int bottomHeight = WelcomeImageHelper
							.getBottomHeight(activity);
					RelativeLayout.LayoutParams lpt = (RelativeLayout.LayoutParams) cornerText
							.getLayoutParams();
					// The tag normally sits above the bottom bar, offset by its height; a type 1
					// ad fills the screen, so the tag drops to the bottom edge.
					lpt.bottomMargin = bottomHeight;
					if (null != playingAd && playingAd.ad_pic_type == 1) {
						lpt.bottomMargin = 0;
					}
					cornerText.setLayoutParams(lpt);
					cornerText.setText(welcomeAd.corner_text);
					// Hidden when the ad picture failed to load, since the fallback asset is not
					// an ad.
					cornerText.setVisibility(defaultDrawable != null ? View.VISIBLE : View.GONE);
				} else {
					cornerText.setVisibility(View.GONE);
				}
			}
		}
		// 没有图片展示本地默认引导页
		if (defaultDrawable == null) {
			defaultDrawable = WelcomeImageHelper.loadAssetDrawable(activity,
					"openscreen_default_img.jpg");
		} else {
			// Only a loaded ad image gets touch and click handlers; the bundled fallback stays
			// inert.
			this.gifView.setOnTouchListener(touchListener);
			this.gifView.setOnClickListener(this);
		}
		if (defaultDrawable != null) {
			// Type 1 ads stretch to fill the view and hide the bottom bar; others go through the
			// helper, which sizes them from the drawable's intrinsic width.
			if (null != playingAd && playingAd.ad_pic_type == 1) {
				gifView.setScaleType(ImageView.ScaleType.FIT_XY);
				bottomLayout.setVisibility(View.GONE);
			} else {
				WelcomeImageHelper.scaleImageToScreen(gifView,
						defaultDrawable.getIntrinsicWidth());// 适配屏幕
			}
			// Example: with extraDelayMillis at 1000, a GIF stays 4000 ms instead of the 3500 set
			// in initialize.
			if (defaultDrawable instanceof GifDrawable) {
				//默认gif停留3秒多一点点
				displayMillis = 3000 + extraDelayMillis;
			}
			gifView.setVisibility(View.VISIBLE);
			gifView.startAnimation(fadeAnimation);
			gifView.setImageDrawable(defaultDrawable);
		}
		// Scheduled even when no drawable could be loaded, so the splash still moves on.
		handler.sendEmptyMessageDelayed(MSG_FINISH, displayMillis);// 发送完成倒计时信息
	}

	private void loadBackground() {
		// 加载背景
		WelcomeImageHelper.showChannelImage(activity, firstPubImage);
		if (null != bottomLayout) {
			RelativeLayout.LayoutParams lpt = (RelativeLayout.LayoutParams) bottomLayout.getLayoutParams();
			lpt.height = WelcomeImageHelper.getBottomHeight(activity
					.getApplicationContext());
			bottomLayout.setLayoutParams(lpt);
		}
	}

	public static OpenScreenManager getInstance() {
		if (instance == null) {
			instance = new OpenScreenManager();
		}
		return instance;
	}

	/**
	 * The protocol is built once, from the first request and this manager's handler; later calls
	 * only refresh it with a new request carrying the current wua.
	 */
	public void requestWelcomeInfo(BaseFragmentActivity activity) {
		UpWelcomeInfoData d = new UpWelcomeInfoData();
		d.wua = CommUtils.getWua(activity);
		if (infoProtocol == null) {
			infoProtocol = new WelcomeInfoProtocol(d, handler, null, false);
			infoProtocol.setShowWaitDialogState(false);
			infoProtocol.setDownThreadPriority(true);
		}
		if (infoProtocol != null) {
			infoProtocol.refresh(d);
		}
	}

	public void jumpTo(Class<? extends BaseFragmentActivity> cls) {
		if (null != activity && !activity.isFinishing()) {
			ActivityNavigator.openActivity(activity, cls);
		}
	}

	public void finishActivity() {
		if (null != activity && !activity.isFinishing()) {
			activity.finish();
		}
	}

	/**
	 * Handles MSG_FINISH: opens the introduction if showAd flagged it, otherwise resets
	 * SolteTroApplication.isFromWelcome to 0, then closes the splash with a slide.
	 */
	private void proceedToMain() {
		if (null != activity && !activity.isFinishing()) {
			if (showIntroduce) {
				Intent intent = new Intent(activity, IntroduceActivity.class);
				ActivityNavigator.startActivity(activity, intent);
			} else {
				SolteTroApplication.isFromWelcome = 0;
			}
			finishActivity();
			activity.overridePendingTransition(R.anim.push_right_in,
					R.anim.push_left_out);
		}
	}

	/**
	 * Clearing activity makes every later activity-guarded step a no-op. Only MSG_FINISH and
	 * MSG_COUNTDOWN are removed here.
	 */
	public void clearViews() {
		if (null != activity) {
			if (null != videoView) {
				videoView.stopPlayback();
			}
			if (gifView != null) {
				gifView.setImageBitmap(null);
				gifView.setImageDrawable(null);
			}
		}
		if (defaultDrawable != null) {
			defaultDrawable = null;
		}
		fadeAnimation = null;
		activity = null;
		if (handler != null) {
			handler.removeMessages(MSG_COUNTDOWN);
			handler.removeMessages(MSG_FINISH);
		}
	}

	/**
	 * Once this runs, the next getInstance builds a new manager with its own handler, because
	 * reset leaves this one without a handler.
	 */
	public static void destroyInstance() {
		if (instance != null) {
			instance.reset();
		}
		instance = null;
	}

	public void reset() {
		welcomeAd = null;
		playingAd = null;
		showIntroduce = false;
		clearViews();
		if (handler != null) {
			// Unlike clearViews, this also drops pending fetch results and the duration message
			// before the handler is discarded.
			handler.removeMessages(470);
			handler.removeMessages(472);
			handler.removeMessages(MSG_DURATION);
			handler.removeMessages(MSG_COUNTDOWN);
			handler.removeMessages(MSG_FINISH);
		}
		handler = null;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_gif:
		case R.id.video_clickview:
			// Tapping the ad hands control to the ad's own click handling, cancels the timed exit
			// and finishes without animation; proceedToMain is skipped, so no introduction opens.
			if (null != activity && !activity.isFinishing() && null != playingAd) {
				playingAd.OnClick(v);
				handler.removeMessages(MSG_FINISH);
				finishActivity();
				activity.overridePendingTransition(R.anim.no_anim, R.anim.no_anim);
			}
			break;
		case R.id.tv_timer:
			if (handler != null) {
				// Skip does not stop the countdown; it only schedules the exit one second out.
				handler.sendEmptyMessageDelayed(MSG_FINISH, 1000);
			}
			break;
		}
	}

	/**
	 * Fires every monitor whose time equals secs, so several monitors at the same second all fire;
	 * with no activity nothing is sent.
	 */
	private void dispatchVideoMonitors(int secs) {
		if (null != playingAd) {
			ArrayList<AdVideoBean.VideoMonitor> monitors = playingAd.getVideoMonitor();
			for (int i = 0; i < monitors.size(); i++) {
				if (monitors.get(i).time == secs && null != activity) {
					SolteTroApplication
							.startHideWebViewNoCommonParameter(
									monitors.get(i).url,
									activity);// 到达监测时间点时发出打点日志
				}
			}
		}
	}

	private View.OnTouchListener touchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Hands the dispatcher the current ad on each touch, so gestures act on whatever is on
			// screen.
			gestureDetector.setWelcomeAd(playingAd);
			return gestureDetector.onTouchEvent(event);
		}
	};

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 470:
			case 472:
			{
				if (null != infoProtocol) {
					welcomeAd = infoProtocol.getWelcomeAd();
					downloadWelcomePicture();
					downloadVideoIfNeeded();
				}
			}
				break;
			case MSG_FINISH:
				proceedToMain();
				break;
			case MSG_DURATION:
				int duration = msg.arg1;
				// Integer division drops the fraction: a 15400 ms video gives 15 seconds.
				countdownSeconds = duration / 1000;
				if (timerText != null) {
					timerText.setText("  " + countdownSeconds + "  "
							+ "跳过广告");
					// The countdown starts only when the timer view exists.
					handler.sendEmptyMessage(MSG_COUNTDOWN);
				}
				break;
			case MSG_COUNTDOWN: {
				if (timerText != null) {
					// Example: at position 4200 ms with countdownSeconds 15, a is 4 and the label
					// shows 11. Rescheduling stops once timer reaches -1. Seconds 0 and
					// countdownSeconds are skipped here because the prepared and completion
					// callbacks fire those monitors.
					int a = videoView.getCurrentPosition() / 1000; // 已播放时间
					int timer = countdownSeconds - a;
					if (timer > -1) {
						timerText.setText("  " + timer + "  " + "跳过广告");
						if (a > 0 && countdownSeconds != a) {
							dispatchVideoMonitors(a);
						}
						handler.sendEmptyMessageDelayed(MSG_COUNTDOWN, 1000);// 1000ms/次
					}
				}
				break;
			}
			default:
				break;
			}
		}
	};

	private void downloadWelcomePicture() {
		// Downloads only when no cached copy exists; a picture fetched now can only be shown by a
		// later showAd that finds it in the cache.
		if (welcomeAd != null) {
			if (TextUtils.isEmpty(WelcomeImageHelper
					.getImagePath(welcomeAd.welcome_picture))) {
				WelcomeImageHelper.downloadImageAsync(welcomeAd.welcome_picture);// 下载图片
			}
		}
	}

	private void downloadVideoIfNeeded() {
		if (welcomeAd != null) {
			// Same rule for the video, keyed by its video id.
			if (TextUtils.isEmpty(WelcomeImageHelper.getDataPath(welcomeAd.getVideoId()))) {
				WelcomeImageHelper.downloadDataAsync(welcomeAd.getVideoUrl(),
						welcomeAd.getVideoId());// 下载视频
			}
		}
	}
}
