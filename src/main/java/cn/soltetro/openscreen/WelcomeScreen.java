/*
 * Runs the app's opening screen as one shared instance tied to the current welcome activity: it
 * shows a logo, the intro screen on first launch, or an opening ad, then closes the activity.
 * attachActivity must run first; start then hands off to scheduleDisplay, which posts a message
 * that the handler turns into an ad load before calling scheduleDisplay again. Ad data arrives
 * through the handler from WelcomeInfoProtocol and is kept in adData, while pendingAd holds only
 * an ad whose downloaded image actually loaded. Touch and click on the image view act on
 * pendingAd, and releaseViews or destroy drop the activity and cancel pending messages.
 */
package cn.soltetro.openscreen;

import InternetRadio.all.IntroduceActivity;
import InternetRadio.all.R;
import InternetRadio.all.Welcome;
import InternetRadio.all.bean.WelcomeAd;
import InternetRadio.all.lib.SolteTroApplication;
import InternetRadio.all.lib.BaseFragmentActivity;
import InternetRadio.all.lib.GestureDispatcher;
import InternetRadio.all.lib.TapGestureListener;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * Holds all screen state in fields, so each step must check that activity is set and not finishing
 * before touching views.
 */
public class WelcomeScreen implements View.OnClickListener {

    /**
     * Lazily created by getInstance and cleared by destroyInstance, so one welcome flow's state
     * carries over until then.
     */
    private static WelcomeScreen instance;
    /**
     * Private message codes for the handler, distinct from the codes 470 and 472 handled alongside
     * them.
     */
    private static final int MSG_GO_INTRODUCE = 198761;
    private static final int MSG_SHOW_LOGO = 198762;
    private static final int MSG_FINISH_AD = 198763;

    /**
     * STATE_LOGO表示默认显示logo图片.
     */
    public static final int STATE_LOGO = 0;
    /**
     * STATE_INTRODUCE 表示显示软件介绍的界面.
     */
    public static final int STATE_INTRODUCE = 1;
    /**
     * STATE_AD 表示显示广告图片.
     */
    public static final int STATE_AD = 2;

    /**
     * Never changed in this class, so a first launch always moves to STATE_INTRODUCE.
     */
    private boolean introEnabled = true;

    /**
     * Moves from STATE_LOGO to STATE_AD or STATE_INTRODUCE and decides what scheduleDisplay and
     * updateViews do next.
     */
    private int displayState = STATE_LOGO;

    private boolean isFirstLaunch;

    private BaseFragmentActivity activity;
    private GestureDispatcher touchView;

    /**
     * Reset by attachActivity to 3500 and 1000, so a static ad ends 3500 + 1000 = 4500 ms after
     * its fade starts.
     */
    public long adDisplayDuration = 2500;
    public long fadeDuration = 1500;

    private WelcomeInfoProtocol welcomeProtocol = null;
    /**
     * Latest ad read from the protocol, even if its image is not cached; pendingAd is set from it
     * only once its image loads.
     */
    private WelcomeAd adData;
    private WelcomeAd pendingAd;

    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                // Neither code is sent by this class; on either, the newest ad is read from
                // welcomeProtocol, which was built with this handler.
                case 470:
                case 472:
                    boolean isFirst = adData == null ? true : false;
                    adData = welcomeProtocol.getWelcomeAd();
                    // Checked against the old adData, so invalid cached pictures are handled only
                    // for the first ad received.
                    if (isFirst) {
                        removeInvalidPicture();
                    }

                    break;

                case MSG_SHOW_LOGO:
                    // loadAd falls back to a bundled default image, so adDrawable is null here
                    // only if both the cached and the bundled image fail to load.
                    loadAd();
                    if (adDrawable == null) {
                        goNext(false);
                    } else {
                        displayState = STATE_AD;
                        if (adDrawable instanceof GifDrawable) {
                            // An animated ad gets 3000 + 1000 = 4000 ms, so with the fade its
                            // finish message is posted 5000 ms later.
                            adDisplayDuration = 3000L + fadeDuration;
                        }
                    }
                    // Second pass: in STATE_AD it starts the fade and schedules MSG_FINISH_AD;
                    // after goNext the activity is finishing, so it returns at once.
                    scheduleDisplay();
                    break;
                case MSG_GO_INTRODUCE:
                    Intent intent = new Intent(activity, IntroduceActivity.class);
                    ActivityNavigator.startActivity(activity, intent);
                    finishActivity();
                    activity.overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
                    break;
                case MSG_FINISH_AD:
                    goNext(false);
                    break;
            }
        }

    };

    private Drawable adDrawable;
    private AnimationSet fadeAnimation;

    private View.OnTouchListener touchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Hands the current ad to the gesture dispatcher before each event, so taps act on
            // whatever ad is showing now.
            touchView.setWelcomeAd(pendingAd);
            // The dispatcher's return value decides whether the event is consumed, which can
            // affect whether onClick also fires.
            return touchView.onTouchEvent(event);
        }
    };

    /**
     * A null activity leaves every field unchanged, including any earlier activity.
     */
    public void attachActivity(BaseFragmentActivity activity2) {
        if (activity2 == null) {
            return;
        }

        adDisplayDuration = 3500;
        fadeDuration = 1000;

        pendingAd = null;
        displayState = STATE_LOGO;

        // Recomputed from saved preferences in scheduleDisplay, so false here is only a
        // placeholder until then.
        isFirstLaunch = false;
        activity = activity2;
        touchView = new GestureDispatcher(activity, new TapGestureListener());
        // 获取欢迎页信息
        UpWelcomeInfoData upData = new UpWelcomeInfoData();
        upData.wua = CommUtils.getWua(activity);
        // The protocol is created only once per instance and keeps the handler and activity given
        // on that first call.
        if (welcomeProtocol == null) {
            welcomeProtocol = new WelcomeInfoProtocol(upData, handler, activity, false);
            welcomeProtocol.setShowWaitDialogState(false);
            welcomeProtocol.setDownThreadPriority(true);
        }
        // Fade-in played on the ad view when scheduleDisplay reaches STATE_AD; it reads
        // fadeDuration after the reset above.
        fadeAnimation = new AnimationSet(true);
        AlphaAnimation localAlphaAnimation = new AlphaAnimation(0.0F, 1.0F);
        localAlphaAnimation.setDuration(this.fadeDuration);
        fadeAnimation.addAnimation(localAlphaAnimation);

        loadFirstPubImage();
    }

    /**
     * 加载首发专享背景图
     */
    private void loadFirstPubImage() {
        ImageView imageView = (ImageView) activity.findViewById(R.id.first_pub_image);
        WelcomeImageHelper.showChannelImage(activity, imageView);
    }

    /**
     * Not synchronized, so it is meant to be called from one thread, such as the main thread that
     * owns the handler.
     */
    public static WelcomeScreen getInstance() {
        if (instance == null) {
            instance = new WelcomeScreen();
        }
        return instance;
    }

    /**
     * Needs attachActivity first; otherwise scheduleDisplay returns without doing anything.
     */
    public void start() {
        scheduleDisplay();
    }

    /**
     * 获取欢迎页信息
     */
    public void fetchWelcomeInfo() {
        // 获取欢迎页信息
        UpWelcomeInfoData upData = new UpWelcomeInfoData();
        upData.wua = CommUtils.getWua(activity);
        // Lets the fetch run before attachActivity by borrowing the application context when it is
        // a BaseFragmentActivity; otherwise the protocol gets a null activity.
        if (welcomeProtocol == null) {
            if (activity == null && SolteTroApplication.mContext != null
                    && SolteTroApplication.mContext instanceof BaseFragmentActivity) {
                activity = (BaseFragmentActivity) SolteTroApplication.mContext;
            }
            welcomeProtocol = new WelcomeInfoProtocol(upData, handler, activity, false);
            welcomeProtocol.setShowWaitDialogState(false);
            welcomeProtocol.setDownThreadPriority(true);
        }
        if (welcomeProtocol != null) {
            // Sends a new request on every call, including the first, whose result comes back as
            // handler message 470 or 472.
            welcomeProtocol.refresh(upData);
        }
    }

    /**
     * Called twice per flow, first in STATE_LOGO and again after the ad loads, so the cleanup and
     * preference read happen both times.
     */
    public void scheduleDisplay() {
        if (activity == null || activity.isFinishing())
            return;
        WelcomeImageHelper.cleanDir(WelcomeImageHelper.getImageDir());

        // Defaults to true when the preference for this version has never been written.
        isFirstLaunch = SharedPrefs.getBoolean(activity, Welcome.getFirstVersion(), true);
        if (isFirstLaunch) {
            if (introEnabled) {
                displayState = STATE_INTRODUCE;
            } else {
                // The flag is cleared here only when the intro is disabled; with the intro enabled
                // it stays set, and goNext opens the intro too.
                SharedPrefs.putBoolean(activity, Welcome.getFirstVersion(), false);
            }
        }
        switch (displayState) {
            case STATE_LOGO:
                handler.sendEmptyMessage(MSG_SHOW_LOGO);
                break;
            case STATE_INTRODUCE:
                handler.sendEmptyMessage(MSG_GO_INTRODUCE);
                break;
            case STATE_AD:
                ((GifImageView) activity.findViewById(R.id.iv_gif)).startAnimation(this.fadeAnimation);
                handler.sendEmptyMessageDelayed(MSG_FINISH_AD, adDisplayDuration + fadeDuration);
                break;
            default:
                break;
        }
        updateViews();

    }

    public void openActivity(Class<? extends BaseFragmentActivity> activityClass) {
        if (activity != null && !activity.isFinishing()) {
            ActivityNavigator.openActivity(activity, activityClass);
        }
    }

    public void finishActivity() {
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }

    /**
     * The showAd argument does not change the outcome, since both branches set isFromWelcome to 0.
     */
    private void goNext(boolean showAd) {
        if (activity != null && !activity.isFinishing()) {
            if (isFirstLaunch) {
                Intent intent = new Intent(activity, IntroduceActivity.class);
                ActivityNavigator.startActivity(activity, intent);
            } else {
                WelcomeAd ad = welcomeProtocol.getWelcomeAd();
                String url = null;
                if (ad != null) {
                    url = ad.welcome_message;
                }
                if (showAd) {
                    SolteTroApplication.isFromWelcome = 0;
                } else {
                    SolteTroApplication.isFromWelcome = 0;
                }
            }
            // Runs on both paths, after the intro activity was started or not, and uses the
            // slide-in transition.
            finishActivity();
            activity.overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
        }

    }


    /**
     * Listeners are set again on every call; this is harmless because each setter replaces the
     * previous one.
     */
    public void updateViews() {
        if (activity == null || activity.isFinishing())
            return;

        ImageView welcomeLogo = (ImageView) activity.findViewById(R.id.welcome_logo_image);
        GifImageView gif = (GifImageView) activity.findViewById(R.id.iv_gif);
        gif.setOnClickListener(this);
        gif.setOnTouchListener(touchListener);
        ImageView firstPubImage = (ImageView) activity.findViewById(R.id.first_pub_image);
        View versionLayout = activity.findViewById(R.id.welcome_version_layout);
        switch (displayState) {
            case STATE_LOGO:
                welcomeLogo.setVisibility(View.VISIBLE);
                gif.setImageBitmap(null);
                gif.setVisibility(View.GONE);
                break;
            case STATE_INTRODUCE:
                welcomeLogo.setVisibility(View.GONE);
                gif.setVisibility(View.VISIBLE);
                // Without the first-release image, the version bar is collapsed to zero height and
                // the intro image's margins are cleared so it fills the space.
                if (firstPubImage.getVisibility() == View.GONE) {
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) versionLayout.getLayoutParams();
                    layoutParams.setMargins(0, 0, 0, 0);
                    layoutParams.height = 0;
                    versionLayout.setLayoutParams(layoutParams);
                    RelativeLayout.LayoutParams gifLayoutParams = (RelativeLayout.LayoutParams) gif.getLayoutParams();
                    gifLayoutParams.setMargins(0, 0, 0, 0);
                    gif.setLayoutParams(gifLayoutParams);
                }
                break;
            case STATE_AD:
                // The logo stays visible under the ad; the ad drawable is set only if one was
                // loaded.
                welcomeLogo.setVisibility(View.VISIBLE);
                gif.setVisibility(View.VISIBLE);
                if (adDrawable != null) {
                    gif.setImageDrawable(adDrawable);
                }
                break;
        }

    }

    /**
     * Must run on a live activity, since it looks up views directly and does not check the bottom
     * view before hiding it further down.
     */
    private void loadAd() {
        View boottom = activity.findViewById(R.id.layout_bottom);
        if (boottom != null) {
            DebugLog.logDebug("KSZ7", "", "boottom.getHeight()=" + boottom.getHeight());
        }

        if (adData == null) {
            AppLog.debug("welcomeinfo:netdata=null=>");
        } else {
            AppLog.debug("welcomeinfo:pic_url=>" + adData.welcome_picture);
        }

        if (adData != null) {
            String localPath;
            localPath = WelcomeImageHelper.getImagePath(adData.welcome_picture);
            // An empty path means the picture has no cached file, so the ad is skipped and the
            // bundled default image is used instead.
            if (!TextUtils.isEmpty(localPath)) {
                new java.io.File(localPath).setLastModified(System.currentTimeMillis()); // kept as newest when trimming

                adDrawable = WelcomeImageHelper.loadDrawable(activity.getApplicationContext(), localPath);
                if (adDrawable != null) {
                    pendingAd = adData;
                    // Only actions whose data type is 14 are told about the load, given the bottom
                    // layout view.
                    for (Action action : adData.actionList) {
                        if (action.iData != null && action.iData.type == 14) {
                            action.iData.onLoad(boottom);
                        }
                    }

                }

                TextView cornertxt = (TextView) activity.findViewById(R.id.ader_tag_txt);
                if (TextUtils.isEmpty(adData.corner_text)) {
                    cornertxt.setVisibility(View.GONE);
                } else {
                    // Lifts the corner label above the bottom bar, the same height that
                    // adjustBottomLayout gives that bar.
                    int cornemargin = WelcomeImageHelper.getBottomHeight(activity.getApplicationContext());
                    RelativeLayout.LayoutParams rParams = (RelativeLayout.LayoutParams) cornertxt.getLayoutParams();
                    rParams.bottomMargin = cornemargin;
                    // Picture type 1 fills the whole screen, so the label drops to the bottom
                    // edge.
                    if (pendingAd != null && pendingAd.ad_pic_type == 1) {
                        rParams.bottomMargin = 0;
                    }
                    cornertxt.setLayoutParams(rParams);
                    cornertxt.setText(adData.corner_text);
                    // Shown only when the ad's own image loaded; otherwise the default image is
                    // shown without it.
                    cornertxt.setVisibility(adDrawable != null ? View.VISIBLE : View.GONE);
                }
            }

        }
        if (adDrawable == null) {
            // 设置默认图片
            adDrawable = WelcomeImageHelper.loadAssetDrawable(activity, "openscreen_default_img.jpg");
        }
        if (adDrawable != null) {
            GifImageView gifImageView = (GifImageView) activity.findViewById(R.id.iv_gif);
            // pendingAd is still null when the default image was used, so that image is always
            // scaled to the screen.
            if (pendingAd != null && pendingAd.ad_pic_type == 1) {
                gifImageView.setScaleType(ImageView.ScaleType.FIT_XY);
                boottom.setVisibility(View.GONE);
            } else {
                WelcomeImageHelper.scaleImageToScreen(gifImageView, adDrawable.getIntrinsicWidth());
            }
        }
    }

    private void removeInvalidPicture() {
        if (adData != null) {
            String localPath = WelcomeImageHelper.getImagePath(adData.welcome_picture);
            if (TextUtils.isEmpty(localPath)) {
                WelcomeImageHelper.deleteFile(localPath);
            }
        }
    }

    /**
     * Keeps the protocol and handler, so a later attachActivity can reuse them.
     */
    public void releaseViews() {
        if (activity != null) {
            GifImageView gif = (GifImageView) activity.findViewById(R.id.iv_gif);
            if (gif != null) {
                gif.setImageBitmap(null);
                gif.setImageDrawable(null);
            }
        }
        adDrawable = null;
        fadeAnimation = null;
        activity = null;
        if (handler != null) {
            handler.removeMessages(MSG_GO_INTRODUCE);
            handler.removeMessages(MSG_SHOW_LOGO);
            handler.removeMessages(MSG_FINISH_AD);
        }
    }

    public static void destroyInstance() {
        if (instance != null) {
            instance.destroy();
        }
        instance = null;
    }

    /**
     * After this the handler is null, so the instance should be discarded, as destroyInstance
     * does, rather than started again.
     */
    public void destroy() {
        adData = null;
        pendingAd = null;
        isFirstLaunch = false;
        releaseViews();
        if (handler != null) {
            handler.removeMessages(470);
            handler.removeMessages(472);
        }
        handler = null;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_gif:
                if (activity != null && !activity.isFinishing()) {
                    // Only an ad whose image loaded leads here; the click cancels the timed finish
                    // and closes without animation.
                    if (pendingAd != null && adDrawable != null && pendingAd != null) {
                        if (CommUtils.isValidDeeplink(pendingAd.deeplink_click)) {
                            if (!CommUtils.openDeepLink(activity, pendingAd.deeplink_click)) {
                                pendingAd.OnClick(view);
                            } else {
                                // When the deep link opened, the ad's third-party click URL is
                                // loaded in a hidden web view rather than running the ad's own
                                // click.
                                SolteTroApplication.startHideWebViewNoCommonParameter(pendingAd.deeplink_thclkurl, view.getContext());
                            }
                        } else {
                            pendingAd.OnClick(view);
                        }
                        handler.removeMessages(MSG_FINISH_AD);
                        finishActivity();
                        activity.overridePendingTransition(R.anim.no_anim, R.anim.no_anim);
                    } else {
                        // Reached when no ad image is showing but an ad is set; it tries the deep
                        // link, then the web page, and leaves the activity open.
                        if (pendingAd != null) {
                            if (CommUtils.isValidDeeplink(pendingAd.deeplink_click)) {
                                if (!CommUtils.openDeepLink(activity, pendingAd.deeplink_click)) {
                                    if (!TextUtils.isEmpty(pendingAd.welcome_click)) {
                                        ActivityNavigator.openWebPage(activity, pendingAd.welcome_click, "", "");
                                    }
                                }
                            } else {
                                if (!TextUtils.isEmpty(pendingAd.welcome_click)) {
                                    ActivityNavigator.openWebPage(activity, pendingAd.welcome_click, "", "");
                                }
                            }
                        }
                    }
                }
                break;
        }
    }

    /**
     * 将底部布局高度设为角标的底部边距
     */
    public void adjustBottomLayout() {
        // Requires an attached activity, as activity is used without a null check.
        View boottom = activity.findViewById(R.id.layout_bottom);
        if (boottom != null) {
            android.widget.RelativeLayout.LayoutParams layoutParams = (android.widget.RelativeLayout.LayoutParams) boottom.getLayoutParams();
            int height = WelcomeImageHelper.getBottomHeight(activity.getApplicationContext());
            layoutParams.height = height;
            boottom.setLayoutParams(layoutParams);
        }
    }
}
