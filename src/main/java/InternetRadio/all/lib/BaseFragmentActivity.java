/*
 * Base activity that the app's screens extend, holding shared chrome and services: a title bar
 * whose buttons route into onClick, a drop-down title menu, a slide-up play-list popup, an
 * error-report popup, a wait dialog and an options-menu grid. UI work goes through fHandler, a
 * main-thread Handler created in onCreate, which shows and hides the wait dialog, runs queued
 * Action loads and closes popups after their slide animations. onCreate also starts a once-a-month
 * subscription query through LiantongApi; its replies flow back through ltHandler into onLTQuery,
 * then into saved local state and a server upload. Subclasses shape the title menu through
 * mCurActivityShowMenu, mCurActivityResId and djname, and they register handlers and protocol
 * pages that onDestroy clears and cancels. Activities launched with the ClearState extra skip most
 * of this setup.
 */
package InternetRadio.all.lib;

import InternetRadio.all.AlbumInfoActivity;
import InternetRadio.all.SolteTroMainActivity;
import InternetRadio.all.NewPlayActivity;
import InternetRadio.all.PlayListAdapter;
import InternetRadio.all.R;
import InternetRadio.all.RadioProgramAdapter;
import InternetRadio.all.ShareDialog2;
import InternetRadio.all.bean.RecordItemBean;
import InternetRadio.all.layout.ConfirmDialog;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.soltetro.dlna.MDLNAManager;
import cn.soltetro.protocol.Action;
import cn.soltetro.protocol.AlbumChaptersListData;
import cn.soltetro.protocol.AlbumData;
import cn.soltetro.protocol.AodData;
import cn.soltetro.protocol.AodListData;
import cn.soltetro.protocol.BaseListData;
import cn.soltetro.protocol.BaseProtocolPage;
import cn.soltetro.protocol.GeneralBaseData;
import cn.soltetro.protocol.PostsListPage;
import cn.soltetro.protocol.RadioData;
import cn.soltetro.protocol.RadioDetailsPageData;
import cn.soltetro.protocol.RadioListData;
import cn.soltetro.protocol.RadioProgramSchedulePage;
import cn.soltetro.protocol.UpErrorReportPage;
import cn.soltetro.protocol.UpErrorReportParams;
import cn.soltetro.protocol.doUnicomDataPackagePage;
import cn.soltetro.stereo.StereoManager;
import cn.soltetro.thirdparty.QQUtils;
import cn.soltetro.thirdparty.ThirdPartyCommon;
import cn.soltetro.utils.ActivityNavigator;
import cn.soltetro.utils.AppLog;
import cn.soltetro.utils.AppSettings;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.GetConf;
import cn.soltetro.utils.JsonUtils;
import cn.soltetro.utils.ObjectFileUtils;
import cn.soltetro.utils.PlayManager;
import cn.soltetro.utils.UnicomAccess;
import cn.soltetro.utils.UpdateService;
import cn.soltetro.utils.UserManager;
import cn.soltetro.widget.AlarmDialog;

import com.baidu.mobstat.StatService;
import com.liantong.LTState;
import com.liantong.LiantongApi;
import com.liantong.LiantongConstants;
import com.liantong.LiantongStateHolder;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//此为所有Activity的基类，封装应用程序公共常用方法
@SuppressLint("HandlerLeak")
public class BaseFragmentActivity extends FragmentActivity implements OnClickListener {
    /**
     * Error-mode values for setErrorType. showErrorPage compares mErrorType with ERRORMODELIVE and
     * treats any other value, ERRORMODEALBUM included, as the album case.
     */
    public static String ERRORMODELIVE = "liveerror";
    public static String ERRORMODEALBUM = "albumerror";
    /**
     * Message and dialog ids handled by fHandler. DIALOG_WAIT is also the managed-dialog id passed
     * to showDialog, onCreateDialog and onPrepareDialog.
     */
    private static final int DIALOG_WAIT = 102;// 等待的对话框
    private static final int MSG_WHAT_ACTION_LOAD = 103;
    private static final int MSG_WHAT_SHOW_WAIT_DIALOG = 104;
    private static final int MSG_WHAT_HIDE_WAIT_DIALOG = 105;
    private static final String MSG_PARAM_ACTION = "action";
    /**
     * Tracks whether the wait dialog is up: -1 when hidden, DIALOG_WAIT after showDialog. It keeps
     * repeated show requests from calling showDialog twice, and it stops hide requests from
     * calling dismissDialog when nothing was shown.
     */
    private int dialogId = -1;

    /**
     * Item ids for the options-menu grid. onPrepareOptionsMenu adds MenuHome, MenuSet, MenuAlarm
     * and MenuExit, and the grid's click handler in initPopuptWindow(Menu) switches on these
     * values.
     */
    private static final int MenuAlarm = 5;
    private static final int MenuBackgroundRun = 2;
    private static final int MenuExit = 3;
    private static final int MenuHome = 4;
    private static final int MenuSet = 6;
    private static final int MenuSetDefaultPlay = 0;
    private static final int MenuShare = 1;

    /**
     * fHandler message that starts the slide-in of the play-list popup after showPopupWindow has
     * shown it.
     */
    private static final int PLAY_LIST_ANIM = 1006;

    /**
     * Window alpha values for backgroundAlpha. 1.0 is fully opaque and is used when the menu or
     * play list opens and when any popup is dismissed; 0.3 dims the activity behind the error
     * popup.
     */
    private static final float PopupWinAlpha = 1.0f;
    private static final float PopupWinAlphaerro = 0.3f;

    /**
     * Text for the next wait dialog. It is set before the show message is posted and read by
     * onCreateDialog and onPrepareDialog, which fall back to R.string.loading when it is empty.
     */
    private String showMessage = "";
    /**
     * When true, onPrepareOptionsMenu leaves out the back-home item.
     */
    public boolean mIsHome = false;// 是否是首页
    private PopupWindow menuWindow;
    public RelativeLayout mClientLayout;

    public LayoutInflater mInflater;

    protected ImageLoader imageLoader = ImageLoader.getInstance();


    public TextView mTitleView;

    public ImageButton mLeftBtn;

    public ImageButton mRight1Btn;

    public ImageButton mRight2Btn;

    public TextView mDelTextView;

    public PopupWindow mMenuPopWindow;

    public RelativeLayout sec_title_layout;


    /**
     * Set by initAccountView each time the title menu opens with the account row listed.
     */
    private ImageView headView;
    private TextView userName;

    /**
     * Values from the subscription reply chain: the unikey first, then the access token and the
     * phone number.
     */
    private String mUnikey;

    private String mToken;

    public boolean needClear = false;

    /**
     * Protocol pages registered by addProtocolPage. onDestroy cancels each one and detaches its
     * handlers and activities, so late responses do not reach this activity.
     */
    private ArrayList<BaseProtocolPage> mProtocolPageList = new ArrayList<BaseProtocolPage>();

    private SharedPreferences preferences;

    /**
     * Created in tryQLT. ltHandler calls it for each next step of the chain.
     */
    private LiantongApi ltApi;

    public int count;

    /**
     * Filled on first use by updateLocalKeeper from the application, then reused.
     */
    private String IMEI;
    private String IMSI;

    private String mPhoneNum;


    public final int ClearFinish = 12;

    private String head = "";
    private String qqName = "";
    private String sex = "";
    public String wxhead = "";
    public String wxName = "";
    public String wxsex = "";
    private String sinahead = "";
    private String sinaName = "";
    private String sinasex = "";

    private final int BindSuccessNoShowMessage = 105;
    private final int BindFailedNoShowMessage = 106;
    private final int LoginSuccess = 102;

    /**
     * Views of the play-list popup, found by initPopuptWindow() and filled by initUpListView each
     * time the list opens.
     */
    private TextView countItem;

    private ListView listView;

    private PopupWindow popupWindow;

    private LinearLayout listLayout;

    private TextView title;

    /**
     * Popup for the fly-to-corner play animation. It is created on the first showPlayAnim, reused
     * afterwards and closed by the delayed PLAY_ANIM_OK message.
     */
    private PopupWindow mPlayAnimPopWindow;

    /**
     * Post-list loader, created lazily by refreshMycommnity and reused afterwards.
     */
    public PostsListPage mPostsListPage;

    /**
     * Public message codes. fHandler handles PLAY_ANIM_OK and HIDE_PLAY_LIST_ANIM_OK to dismiss
     * popups once their animations end.
     */
    public final int LOAD_UI_OK = 1003;
    public final int PLAY_ANIM_OK = 1004;
    public final int HIDE_PLAY_LIST_ANIM_OK = 1005;

    /**
     * fHandler codes for the options-grid slide-in and for the dismissal after its slide-out.
     */
    private final int Menu_Show = 1007;
    private final int Menu_Hide = 1008;
    private TextView playBar;

    /**
     * Builds the query "mid=<mid>" with CommUtils.appendParam and reloads the post list with it.
     * The page is created on the first call, bound to that call's handler and with its wait dialog
     * turned off. Later calls reuse it, so a different mHandler passed later does not replace the
     * first one.
     */
    public void refreshMycommnity(Handler mHandler, String mid) {

        if (mPostsListPage == null) {
            mPostsListPage = new PostsListPage(null, mHandler, this);
            mPostsListPage.setShowWaitDialogState(false);
        }
        StringBuffer sb = new StringBuffer();
        CommUtils.appendParam(sb, "mid", mid);
        mPostsListPage.refresh(sb.toString());
    }

    /**
     * Records a protocol page so onDestroy can cancel it. Adding the same page twice keeps one
     * entry.
     */
    public void addProtocolPage(BaseProtocolPage protocolPage) {
        if (!mProtocolPageList.contains(protocolPage)) {
            mProtocolPageList.add(protocolPage);
        }
        AppLog.debug(getClass().getCanonicalName()+ " addProtocolPage mProtocolPageList size: " + mProtocolPageList.size() + " " + protocolPage);
    }


    /**
     * dlanHandler is registered with the DLNA manager on every launch, before the ClearState
     * check, so onDestroy can always remove it. When the intent carries ClearState=true the rest
     * is skipped: fHandler and upDatehandler stay null, mInflater is not set and no subscription
     * query starts. The wait-dialog and popup methods that post to fHandler therefore need a
     * launch without that extra.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MDLNAManager.getInstance(this).addHandler(dlanHandler);
        AppLog.debug("onCreate " + getClass().getName());
        AppLog.info("onCreate " + getClass().getName());

        Bundle b = getIntent().getExtras();
        if (b == null || !b.getBoolean("ClearState", false)) {
            fHandler = new Handler() {
                public void handleMessage(Message msg) {
                    // Action loads run even when the activity is finishing. Every other message is
                    // dropped once finish has been called, so popups and dialogs on a closing
                    // window are left alone.
                    if (!isFinishing() || msg.what == MSG_WHAT_ACTION_LOAD) {
                        switch (msg.what) {
                            case MSG_WHAT_ACTION_LOAD:
                                Bundle bundle = msg.getData();
                                if (bundle != null) {
                                    // The list was stored by actionLoadOnClick. Each Action's
                                    // onLoad receives the window's decor view, in list order.
                                    ArrayList<Action> obj = (ArrayList<Action>) bundle.getSerializable(MSG_PARAM_ACTION);
                                    if (obj != null) {
                                        for (int i = 0; i < obj.size(); i++) {
                                            ((Action) obj.get(i)).onLoad((View) getWindow().getDecorView());
                                        }
                                    }
                                }
                                break;
                            case PLAY_LIST_ANIM:
                                // Slide-in for the play list. The root layout was made INVISIBLE
                                // before the popup was shown and becomes visible only here.
                                // TranslateAnimation(0, 0, height, 0) starts it one full height
                                // below its place and ends at its place over POPWINDOW_DURATION; a
                                // 600 px tall list moves from 600 px down to 0 in 300 ms.
                                // Fill-after keeps the end position.
                                View root_layout = popupWindow.getContentView().findViewById(R.id.root_layout);
                                root_layout.setVisibility(View.VISIBLE);
                                int height = root_layout.getHeight();
                                TranslateAnimation animation = new TranslateAnimation(0, 0, height, 0);
                                animation.setDuration(POPWINDOW_DURATION);
                                animation.setInterpolator(new AccelerateDecelerateInterpolator());
                                animation.setFillAfter(true);
                                animation.setAnimationListener(new AnimationListener() {
                                    @Override
                                    public void onAnimationStart(Animation animation) {
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animation animation) {
                                    }

                                    @Override
                                    public void onAnimationEnd(Animation animation) {
                                        // When the slide ends and the popup is still up, the list
                                        // scrolls to the playing entry. For play type 1 that is
                                        // the current program index in schedule page 0; otherwise
                                        // it is the play list's playIndex.
                                        if (popupWindow != null && popupWindow.isShowing()) {
                                            PlayManager pm = PlayManager.getInstance();
                                            if (pm.getPlayType() == 1) {
                                                listView.setSelection(CommUtils.getCurrentProgramIndex(pm
                                                        .getSchedulePage(0).getProgramList()));
                                            } else {
                                                listView.setSelection(PlayManager.getInstance().getPlayList().playIndex);
                                            }
                                        }
                                    }
                                });
                                root_layout.startAnimation(animation);
                                break;
                            case PLAY_ANIM_OK:
                                // Posted 1000 ms after showPlayAnim starts its 800 ms flight, so
                                // the overlay closes after the animation has finished.
                                if (mPlayAnimPopWindow != null && mPlayAnimPopWindow.isShowing()) {
                                    mPlayAnimPopWindow.dismiss();
                                }
                                break;
                            case MSG_WHAT_SHOW_WAIT_DIALOG:
                                if (!isFinishing()) {
                                    // Shows the dialog only when it is not already up. dialogId is
                                    // set before showDialog, so any further show message queued
                                    // behind this one is ignored.
                                    if (dialogId == -1) {
                                        dialogId = DIALOG_WAIT;
                                        showDialog(DIALOG_WAIT);
                                    }
                                }
                                break;
                            case MSG_WHAT_HIDE_WAIT_DIALOG:
                                if (!isFinishing()) {
                                    // Activity.dismissDialog throws IllegalArgumentException for
                                    // an id never shown through showDialog. The catch keeps such a
                                    // hide from crashing the activity.
                                    if (dialogId == DIALOG_WAIT) {
                                        dialogId = -1;
                                        try {
                                            dismissDialog(DIALOG_WAIT);
                                        } catch (Exception e) {
                                        }
                                    }
                                }
                                break;
                            case HIDE_PLAY_LIST_ANIM_OK:
                                // Arrives POPWINDOW_DURATION after hidePopupWindow started its
                                // slide-out. It clears the in-progress flag so a later hide can
                                // run, then dismisses the window.
                                hidePopupWindowing = false;
                                if (popupWindow != null && popupWindow.isShowing()) {
                                    popupWindow.dismiss();
                                }
                                break;
                            case 1456://点赞反馈
                                // Shows the success toast when arg1 is zero or more; a negative
                                // arg1 shows nothing.
                                if (msg.arg1 >= 0) {
                                    Toast.makeText(BaseFragmentActivity.this, "提交成功", Toast.LENGTH_SHORT).show();
                                }
                                break;
                            case Menu_Show:
                                // The same slide-up as the play list, applied to the options grid.
                                // It uses the shorter POPWINDOW_DURATION_MENU of 150 ms and has no
                                // end listener.
                                View root_list = menuWindow.getContentView().findViewById(R.id.listView);
                                root_list.setVisibility(View.VISIBLE);
                                int menuheight = root_list.getHeight();
                                TranslateAnimation menuanimation = new TranslateAnimation(0, 0, menuheight, 0);
                                menuanimation.setDuration(POPWINDOW_DURATION_MENU);
                                menuanimation.setInterpolator(new AccelerateDecelerateInterpolator());
                                menuanimation.setFillAfter(true);
                                root_list.startAnimation(menuanimation);
                                break;
                            case Menu_Hide:
                                // Sent by hideMenuWindow after its 150 ms slide-out. It resets
                                // hideMenuWindowing and dismisses the grid popup.
                                hideMenuWindowing = false;
                                if (menuWindow != null && menuWindow.isShowing()) {
                                    menuWindow.dismiss();
                                }
                                break;
                            default:
                                break;
                        }
                        super.handleMessage(msg);
                    }


                }
            };

            // Second registered handler. The only code it handles, 6811, is logged while the
            // activity is not finishing.
            upDatehandler = new Handler() {
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    if (!isFinishing()) {
                        switch (msg.what) {
                            case 6811:
                                Log.d("", "dev:获取用户积分失败:");
                                break;
                        }

                    }
                }
            };

            // Both handlers go into mHandlerList so onDestroy can remove their pending messages.
            addHandler(fHandler);
            addHandler(upDatehandler);
            AppLog.debug(getClass().getCanonicalName() + " BaseFragmentActivity onCreate()");
            isWindowShow = false;
            mInflater = getLayoutInflater();
            // Points the application-wide context at this activity. onResume does the same, so the
            // field follows the most recently created or resumed screen.
            SolteTroApplication.mContext = this;
            CommUtils.init();
            CommUtils.init();
            CommUtils.init();
            SolteTroApplication.setIntChannelIDCode(this);
            // -1 marks the sample size as unset; it then defaults to 1.
            if (SolteTroApplication.BitmapInSampleSize == -1) {
                SolteTroApplication.BitmapInSampleSize = 1;
            }
            CommUtils.init();

            // Resets the upgrade flag that the forced-update dialog's dismiss listener reads.
            isUpApk = false;
            tryQLT();
        }

    }

    /**
     * Runs the subscription query at most once per month, and only when UnicomAccess allows it
     * now. The month is recorded before the query starts, so a failed or still-running query is
     * not repeated in the same month. LiantongApi runs on its own thread and reports back through
     * ltHandler.
     */
    private void tryQLT() {
        if (UnicomAccess.isQueriedThisMonth()) return;
        if (!UnicomAccess.isAllowedNow()) return;

        UnicomAccess.saveQueryMonth(true);

        ltApi = new LiantongApi(getApplicationContext(), ltHandler);
        new Thread(new Runnable() {
            @Override
            public void run() {
                AppLog.info("ltApi tryQLT");
                // Gives the worker thread a Looper, which any Handler that start creates on this
                // thread requires.
                Looper.prepare();
                ltApi.start();
            }
        }).start();

    }

    /**
     * Created with the activity on the main thread, so replies from the worker thread are handled
     * on the UI thread. It overrides dispatchMessage and drives a three-step chain: the unikey
     * reply (991) leads to fetchToken, the token reply (993) leads to queryProducts, and the
     * product reply (999) goes to onLTQuery. 990 is only logged.
     */
    private Handler ltHandler = new Handler() {

        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            switch (msg.what) {
                case 991:
                    try {
                        if (msg.obj != null) {
                            JSONObject json = new JSONObject((String) msg.obj);
                            // The chain continues only when returnCode is "000000". Any other code
                            // ends it, and unparsable JSON is caught and printed below.
                            if (json.getString("returnCode").equals("000000")) {
                                AppLog.info("ltApi.MSG_WHAT_UNIKEY");
                                mUnikey = JsonUtils.getString(json, "unikey");
                                ltApi.fetchToken(mUnikey);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 993:
                    try {
                        if (msg.obj != null) {
                            JSONObject json = new JSONObject((String) msg.obj);
                            AppLog.info("ltApi.MSG_WHAT_GETTOKEN");
                            // The token object is read before returnCode is checked. A reply
                            // without it therefore throws JSONException, which is only printed.
                            JSONObject token = json.getJSONObject("token");
                            if (json.getString("returnCode").equals("000000")) {
                                mToken = token.getString("access_token");
                                // The phone number is kept in a field; updateLocalKeeper later
                                // copies it into the saved state.
                                mPhoneNum = token.getString("callNumber"); // 用户手机号
                                ltApi.queryProducts(mToken);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 999:
                    try {
                        if (msg.obj != null) {
                            JSONObject json = new JSONObject((String) msg.obj);
                            AppLog.info("ltApi.MSG_WHAT_QUERY json: " + json);
                            onLTQuery(json);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 990:
                    AppLog.info("ltApi.MSG_WHAT_ERR");
                    break;

            }
        }
    };


    private boolean hidePopupWindowing = false;

    /**
     * 查询产品包结果返回
     */
    protected void onLTQuery(JSONObject ltResult) {
        // If returnCode is missing, result stays "-1" and nothing below runs.
        String result = "-1";
        try {
            result = ltResult.getString("returnCode");
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        // orderState stays 0 unless a product whose productId equals LiantongConstants.PRODUCT_ID
        // is found. For that product, status "1" gives 1, "4" gives 2, and an empty or any other
        // status keeps 0. Only the first matching product is read. Example: subedProducts
        // [{productId: PRODUCT_ID, status: "4"}] gives 2, which is saved and uploaded as
        // "subscribe".
        int orderState = 0;

        AppLog.info("ltApi onLTQuery " + ltResult);
        if (result.equals("000000")) {
            try {
                JSONArray productsJson = ltResult.getJSONArray("subedProducts");
                for (int i = 0; i < productsJson.length(); i++) {
                    JSONObject pd = productsJson.getJSONObject(i);
                    if (pd.getString("productId").equals(LiantongConstants.PRODUCT_ID)) {
                        String status = pd.getString("status");
                        if (TextUtils.isEmpty(status)) {
                            orderState = 0;
                        } else if (status.equals("4")) {
                            orderState = 2;
                        } else if (status.equals("1")) {
                            orderState = 1;
                        }
                        break;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            //更新本地订阅状态
            updateLocalKeeper(orderState);

            // A JSON error in the product list still reaches this point, with the state found so
            // far, or 0 if none. Any nonzero state uploads "subscribe"; 0 uploads "unsubscribe".
            String uca = orderState == 0 ? "unsubscribe" : "subscribe";
            upActivationState(uca);

        }

    }


    /**
     * Writes the subscription state into LiantongStateHolder: the phone number from the token
     * reply, IMEI and IMSI taken from the application once and cached in fields, and orderState.
     * UnicomAccess then recomputes its allow state from what was saved.
     */
    private void updateLocalKeeper(int orderState) {
        LTState ltState = LiantongStateHolder.getState();
        ltState.phoneNumber = mPhoneNum;
        if (TextUtils.isEmpty(IMEI)) IMEI = SolteTroApplication.getImei();
        if (TextUtils.isEmpty(IMSI)) IMSI = SolteTroApplication.getImsi();
        ltState.IMEI = IMEI;
        ltState.IMSI = IMSI;
        ltState.orderState = orderState;
        LiantongStateHolder.saveState(ltState);

        UnicomAccess.updateAllowState();
    }

    /**
     * Uploads the subscription state without a wait dialog. The page reports back to ltHandler,
     * whose switch ignores any code other than the four it handles.
     */
    private void upActivationState(String uca) {

        doUnicomDataPackagePage mPage = new doUnicomDataPackagePage(ltHandler, this);
        mPage.setShowWaitDialogState(false);
        doUnicomDataPackagePage.upDoUnicomDataPackagePageData rqData = new doUnicomDataPackagePage.upDoUnicomDataPackagePageData();
        rqData.uca = uca;
        mPage.refresh(rqData);
    }

    /**
     * Pending messages are removed from every registered handler before the protocol pages are
     * cancelled, so no queued UI work runs on the destroyed activity. The list is then set to
     * null; a later addHandler creates a new one. The try keeps any failure here, such as a null
     * fHandler on a ClearState launch, from skipping super.onDestroy and
     * CommUtils.releaseResources.
     */
    @Override
    protected void onDestroy()
    {
        try {
            MDLNAManager.getInstance(this).removeHandler(dlanHandler);
            if (mHandlerList != null) {
                for (Handler handler : mHandlerList) {
                    handler.removeCallbacksAndMessages(null);
                }
                mHandlerList.clear();
                mHandlerList = null;
            }
            if (mProtocolPageList != null) {
                for (int i = 0; i < mProtocolPageList.size(); i++) {
                    AppLog.debug(getClass().getCanonicalName() + " onDestroy mProtocolPageList " + i + " " + mProtocolPageList.get(i));
                    mProtocolPageList.get(i).cancel();
                    mProtocolPageList.get(i).delAllHandler();
                    mProtocolPageList.get(i).delAllActivity();
                }
                mProtocolPageList.clear();
            }
            hideWaitDialog();
        }
        catch (Exception e)
        {}
        super.onDestroy();
        CommUtils.releaseResources(this);
    }

    /**
     * Clears the resumed flag that dlanHandler checks before reattaching the DLNA manager.
     */
    @Override
    protected void onPause() {
        AppLog.debug(getClass().getCanonicalName() + " BaseFragmentActivity onPause()");
        isToastQiangResume = false;
        super.onPause();
        MobclickAgent.onPause(this);
        Bundle b = getIntent().getExtras();
        if (b != null && b.getBoolean("ClearState", false)) {
            // ClearState pages never resumed the stats, so there is nothing to pause.
        } else {
            StatService.onPause(this);
        }
    }

    /**
     * Dismisses the title menu popup before finishing, so its window does not stay attached to a
     * closing activity.
     */
    @Override
    public void finish() {
        if(mMenuPopWindow != null && mMenuPopWindow.isShowing()){
            mMenuPopWindow.dismiss();
        }
        super.finish();
    }

    /**
     * Marks the activity as resumed and attaches it to the DLNA manager, so DLNA callbacks target
     * the foreground screen. mContext is updated for the same reason.
     */
    @Override
    protected void onResume() {
        AppLog.debug(getClass().getCanonicalName() + " BaseFragmentActivity onResume()");
        isToastQiangResume = true;
        MDLNAManager.getInstance(this).attachActivity(this);
        SolteTroApplication.mContext = this;
        super.onResume();
        AppLog.info("onResume " + getClass().getName());
        MobclickAgent.onResume(this);
        Bundle b = getIntent().getExtras();
        if (b != null && b.getBoolean("ClearState", false)) {
            super.onResume();
        } else {
            StatService.onResume(this);
        }
    }

    @Override
    protected void onStart() {
        AppLog.debug(getClass().getCanonicalName() + " BaseFragmentActivity onStart()");
        super.onStart();
    }

    /**
     * A normal launch hides the wait dialog when the screen leaves view. ClearState launches skip
     * this because they never created fHandler.
     */
    @Override
    protected void onStop() {
        AppLog.debug(getClass().getCanonicalName() + " onStop()");
        Bundle b = getIntent().getExtras();
        if (b != null && b.getBoolean("ClearState", false)) {
            super.onStop();
        } else {
            hideWaitDialog();
            super.onStop();
        }
    }

    /**
     * MENU is consumed when there is no visible right-hand menu button; otherwise it reaches the
     * default handling. BACK always goes through ActivityNavigator.goBack and is consumed. Volume
     * keys go to the DLNA renderer when one is connected, else to the sound box when it is
     * configured and stereo playback is active, else to the system.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_MENU)
        {
            // 没有可见的菜单按钮时吞掉菜单键
            if (mRight2Btn == null
                    || mRight2Btn.getVisibility() == View.GONE || mRight2Btn
                    .getVisibility() == View.INVISIBLE)
            {
                return true;
            }
        }
        else if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            ActivityNavigator.goBack(this);
            return true;
        }
        else if(keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
        {
            if(MDLNAManager.getInstance(this).isConnected()){
                MDLNAManager.getInstance(this).volumeDown();
                return true;
            }
            if(GetConf.getInstance().gethavesond_box() && StereoManager.getInstance(this).isStereoPlaying()){
                StereoManager.getInstance(this).boxManager.volumeDown();
                return true;
            }
        }
        else if(keyCode == KeyEvent.KEYCODE_VOLUME_UP)
        {
            if(MDLNAManager.getInstance(this).isConnected()){
                MDLNAManager.getInstance(this).volumeUp();
                return true;
            }

            if(GetConf.getInstance().gethavesond_box() && StereoManager.getInstance(this).isStereoPlaying()){
                StereoManager.getInstance(this).boxManager.volumeUp();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Handles DLNA manager messages. On 1020 it reattaches this activity, but only while the
     * activity is resumed, so a screen in the background does not take the manager over.
     */
    private Handler dlanHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (isFinishing()) {
                return;
            }
            switch (msg.what) {
                case 1020:
                    if(isToastQiangResume){
                        MDLNAManager.getInstance(BaseFragmentActivity.this).attachActivity(BaseFragmentActivity.this);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Main-thread handler for the wait dialog, Action loads and popup animation steps. It is null
     * until onCreate runs and stays null on ClearState launches.
     */
    private Handler fHandler = null;


    private Handler upDatehandler = null;

    /**
     * 要显示的对话框
     */
    public void showWaitDialog() {
        sendShowWaitDialogMsg(getString(R.string.loading));
    }

    /**
     * Drops any show still queued, so a burst of calls posts one message that uses the latest
     * showmsg. Example: showWaitDialog("A") then showWaitDialog("B") before the queue runs shows
     * one dialog reading B.
     */
    private void sendShowWaitDialogMsg(String showmsg) {
        fHandler.removeMessages(MSG_WHAT_SHOW_WAIT_DIALOG);
        showMessage = showmsg;

        Message msg = new Message();
        msg.what = MSG_WHAT_SHOW_WAIT_DIALOG;

        fHandler.sendMessage(msg);
    }

    /**
     * Keeps only one hide queued. A show posted earlier still runs first, so a show followed at
     * once by a hide ends with the dialog dismissed.
     */
    private void sendHideWaitDialogMsg() {
        fHandler.removeMessages(MSG_WHAT_HIDE_WAIT_DIALOG);

        Message msg = new Message();
        msg.what = MSG_WHAT_HIDE_WAIT_DIALOG;

        fHandler.sendMessage(msg);
    }

    public void showWaitDialog(String showmsg) {
        sendShowWaitDialogMsg(showmsg);
    }

    public void hideWaitDialog() {
        fHandler.removeMessages(MSG_WHAT_HIDE_WAIT_DIALOG);
        sendHideWaitDialogMsg();
    }

    /**
     * Runs before every showing of a managed dialog, while onCreateDialog runs only once per id.
     * This is where a new showMessage reaches a dialog that was built earlier.
     */
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        switch (id) {
            case DIALOG_WAIT:
                if (!TextUtils.isEmpty(showMessage)) {
                    ((ProgressDialog) dialog).setMessage(showMessage);
                } else {
                    ((ProgressDialog) dialog).setMessage(getString(R.string.loading));
                }

                break;
        }

    }

    /**
     * Builds the indeterminate wait dialog once. Any id other than DIALOG_WAIT goes to the default
     * implementation.
     */
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {

            case DIALOG_WAIT:
                ProgressDialog mProgressDialog = new ProgressDialog(this);

                if (!TextUtils.isEmpty(showMessage)) {
                    mProgressDialog.setMessage(showMessage);
                } else {
                    mProgressDialog.setMessage(getString(R.string.loading));
                }

                // 不确定进度的等待框
                mProgressDialog.setIndeterminate(true);
                // 响应返回键
                mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode,
                                         KeyEvent event) {
                        // BACK is handled and consumed here, so the dialog's own cancel never
                        // runs. Going through hideWaitDialog also resets dialogId, which a plain
                        // cancel would leave at DIALOG_WAIT.
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            BaseFragmentActivity.this.hideWaitDialog();
                            return true;
                        }

                        return false;
                    }
                });
                mProgressDialog.setCancelable(true);

                dialog = mProgressDialog;
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }

        return dialog;
    }

    /**
     * Current traffic warning. It is kept so only one shows at a time and so StopPlayDialog can
     * close it.
     */
    private AlertDialog warningDialog;

    /**
     * Traffic warning with continue and stop choices; a new one is built only when none is
     * showing. Continue calls continuePlay(true) and leaves the reference in place; stop halts
     * playback and clears it.
     */
    public void FlowWarningDialog(){
        if(warningDialog == null || !warningDialog.isShowing()) {
            warningDialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.set_Warning)
                    .setMessage(R.string.traffic_overflow)
                    .setPositiveButton(R.string.to_playing,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int whichButton) {
                                    PlayManager.getInstance().continuePlay(true);
                                }
                            })
                    .setNegativeButton(R.string.to_stop, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            PlayManager.getInstance().stopPlay();
                            warningDialog = null;
                        }
                    }).show();
        }

    }
    private AlertDialog stopDialog;

    /**
     * Replaces any traffic warning with the stop notice, so the two never show together. A new
     * notice is built only when none is showing.
     */
    public void StopPlayDialog(){

        if (warningDialog != null) {
            if (warningDialog.isShowing()){
                warningDialog.dismiss();
            }
            warningDialog = null;
        }

        if(stopDialog == null || !stopDialog.isShowing()){
            stopDialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.set_Warning)
                    .setMessage(R.string.traffic_overflow_stop)
                    .setNegativeButton(R.string.Warn_Yes,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    stopDialog = null;

                                }
                            }).show();
            stopDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // The cast target is SolteTroApplication.mContext, the most recently created
                    // or resumed activity, not necessarily this one. Only a NewPlayActivity is
                    // closed when the notice is dismissed.
                    BaseFragmentActivity baseFragmentActivity=(BaseFragmentActivity)SolteTroApplication.mContext;
                    if(baseFragmentActivity instanceof NewPlayActivity){
                        baseFragmentActivity.finish();
                    }

                }
            });
        }

    }

    /**
     * Queues the actions to run on the UI thread through fHandler, which calls onLoad on each one
     * with the decor view. A null list posts nothing. The list travels in the Bundle as a
     * Serializable.
     */
    public void actionLoadOnClick(ArrayList<Action> obj) {
        if (obj != null) {
            Message msg = new Message();
            msg.what = MSG_WHAT_ACTION_LOAD;
            Bundle bd = new Bundle();
            msg.setData(bd);

            bd.putSerializable(MSG_PARAM_ACTION, obj);
            fHandler.sendMessage(msg);
            AppLog.debug("BaseFragmentActivity.actionLoadOnClick size: " + obj.size());
        }
    }

    protected void onSaveInstanceState(Bundle outState) {
        AppLog.debug(getClass().getCanonicalName() + " SaveInstance onSaveInstanceState");

        super.onSaveInstanceState(outState);
    }

    /**
     * Clears the default radio by writing null to the per-system file named gFilePath + sysID +
     * "_radiolocal.dat"; with sysID 7 the name ends in "7_radiolocal.dat".
     */
    public void DeleteRadio() {
        ObjectFileUtils.writeObjectToFile(null,
                SolteTroApplication.gFilePath
                        + Integer.valueOf(SolteTroApplication.getSysID()).toString()
                        + "_radiolocal.dat");
        AppLog.showToast(this,getString(R.string.radio_default_cancel),1);
    }
    /**
     * Saves the whole current play list, not only the playing item, as the default radio in the
     * same per-system file.
     */
    public void AddedRadioToDefault() {
        String path = SolteTroApplication.gFilePath + Integer.valueOf(SolteTroApplication.getSysID()).toString() + "_radiolocal.dat";
        ObjectFileUtils.writeObjectToFile(PlayManager.getInstance().getPlayList(),
                path);
        AppLog.showToast(this, PlayManager.getInstance().getTitleName()+getString(R.string.radio_default), 1);
    }
    /**
     * Saves a one-item RadioListData holding radioData as the default radio, replacing whatever
     * the file held before.
     */
    public void AddedRadioToDefault(RadioData radioData) {
        RadioListData data = new RadioListData();
        data.mList.add(radioData);
        ObjectFileUtils.writeObjectToFile(data,
                SolteTroApplication.gFilePath
                        + Integer.valueOf(SolteTroApplication.getSysID()).toString()
                        + "_radiolocal.dat");
        AppLog.showToast(this,radioData.name+getString(R.string.radio_default),1);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // 在onPrepareOptionsMenu中生成menu
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Rebuilds the menu on every opening. Items added earlier are cleared first so they do not
     * pile up; then back-home is added unless mIsHome is set, followed by settings, alarm and
     * exit.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (menu != null) {
            menu.clear();
        }

        if (!mIsHome) {
            menu.add(0, MenuHome, 1, getString(R.string.back_home)).setIcon(
                    R.drawable.home_normal);
        }

        menu.add(0, MenuSet, 3, getString(R.string.set)).setIcon(R.drawable.set_icon);
        menu.add(0, MenuAlarm, 3, getString(R.string.alarm)).setIcon(R.drawable.alarm_icon);
        menu.add(0, MenuExit, 3, getString(R.string.exit)).setIcon(R.drawable.exit_icon);
        return true;
    }

    /**
     * Routes results by request code. 10055, when the result code matches too, opens the share
     * dialog for the returned post_id, or shows a failure toast when the id is empty. 11101 goes
     * to the current login if it is a QQUtils, else to a QQUtils share service. 10103, 10104 and
     * 11104 go only to the share service. Other codes get only the default handling.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == resultCode && resultCode == 10055) {
            if (data != null) {
                String postId = data.getStringExtra("post_id");
                if(TextUtils.isEmpty(postId)){
                    Toast.makeText(this, "分享失败", Toast.LENGTH_SHORT).show();
                    return;
                }
                ShareDialog2 dialog = new ShareDialog2(this);
                dialog.setPostId(postId);
                dialog.show();
            }
        }else if(requestCode == 11101){
            if (ThirdPartyCommon.getInstance().getCurrentLogin() != null && ThirdPartyCommon.getInstance().getCurrentLogin() instanceof QQUtils) {
                ThirdPartyCommon.getInstance().getCurrentLogin().handleActivityResult(requestCode, resultCode, data);
            } else if (ThirdPartyCommon.getInstance().getShareService() != null  && ThirdPartyCommon.getInstance().getShareService() instanceof QQUtils) {
                ((QQUtils) ThirdPartyCommon.getInstance().getShareService()).handleShareResult(Integer.valueOf(requestCode), Integer.valueOf(resultCode), data);
            }
        }else if(requestCode == 10103 || requestCode == 10104 || requestCode == 11104){
            if (ThirdPartyCommon.getInstance().getShareService() != null  && ThirdPartyCommon.getInstance().getShareService() instanceof QQUtils) {
                ((QQUtils) ThirdPartyCommon.getInstance().getShareService()).handleShareResult(Integer.valueOf(requestCode), Integer.valueOf(resultCode), data);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
    }



    /**
     * Builds the full-screen, focusable play-list popup. It must run before showPopupWindow or
     * hidePopupWindow, both of which use popupWindow directly.
     */
    public void initPopuptWindow() {

        View viewList = this.getLayoutInflater().inflate(
                R.layout.play_list_popup, null, false);

        listView = (ListView) viewList.findViewById(R.id.listView);

        listLayout = (LinearLayout) viewList.findViewById(R.id.listLayout);
        title=(TextView) viewList.findViewById(R.id.title);
        countItem=(TextView) viewList.findViewById(R.id.count);
        playBar=(TextView) viewList.findViewById(R.id.playBar);
        listView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // The popup starts closing first. Only play types 2, 3 and 4 play the tapped row,
                // using the PlayListAdapter's items; for any other type the tap just closes the
                // list.
                hidePopupWindow();
                PlayManager pm = PlayManager.getInstance();
                switch (pm.getPlayType()) {
                    case 2:
                    case 3:
                    case 4:
                        PlayListAdapter adapter = (PlayListAdapter) listView
                                .getAdapter();
                        if (adapter != null) {
                            pm.playItem(adapter.getItems(), position,
                                    BaseFragmentActivity.this);
                        }

                        break;
                    default:
                        break;

                }
            }
        });
        playBar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // One button cycles playback: when stopped it starts the current item (null list,
                // index -1), when paused it resumes, and otherwise it stops.
                PlayManager pm = PlayManager.getInstance();
                if (pm.isStopped()) {
                    pm.playItem(null, -1, BaseFragmentActivity.this);
                } else if (pm.isPaused()) {
                    pm.resumePlay();
                } else {
                    pm.stopPlay();
                }            }
        });

        listLayout.setOnKeyListener(new OnKeyListener() {

            @Override
            public boolean onKey(View arg0, int keyCode, KeyEvent event) {
                // Any key event on the list layout closes the popup and is consumed.
                hidePopupWindow();
                return true;
            }
        });

        popupWindow = new PopupWindow(viewList, WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT, true);

        popupWindow.setOutsideTouchable(true);
        popupWindow.setOnDismissListener(dismissListener);
        // A touch that reaches the root content view starts the close. Returning false leaves the
        // event unconsumed by this listener.
        viewList.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hidePopupWindow();
                return false;
            }
        });
        // 设置一个接收焦点的view，非触屏模式下，用于接收按键事件
        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);
    }

    /**
     * Toggles the list. On open it refills the rows and hides the root layout, so the list does
     * not appear in place before sliding. It then posts PLAY_LIST_ANIM with no delay, so the slide
     * starts from the handler after this call has returned and the popup has been shown.
     */
    public void showPopupWindow() {
        if (popupWindow.isShowing()) {
            hidePopupWindow();
        } else {
            initUpListView();
            popupWindow.getContentView().findViewById(R.id.root_layout).setVisibility(View.INVISIBLE);
            backgroundAlpha(PopupWinAlpha);
            popupWindow.showAtLocation(getWindow().getDecorView(),Gravity.BOTTOM,0,0);
             fHandler.sendEmptyMessageDelayed(PLAY_LIST_ANIM, 0);
        }
    }

    /**
     * Durations in ms for the play-list slide and the shorter options-grid slide. The delayed
     * dismiss messages use the same values, so each window closes when its slide ends.
     */
    private static final int POPWINDOW_DURATION = 300;
    private static final int POPWINDOW_DURATION_MENU = 150;

    /**
     * Slides the list down by its own height and dismisses it through HIDE_PLAY_LIST_ANIM_OK after
     * the same 300 ms. hidePopupWindowing blocks a second slide while one is running; the handler
     * clears it.
     */
    public void hidePopupWindow() {
        if (popupWindow.isShowing() && !hidePopupWindowing) {
            hidePopupWindowing = true;
            View view = popupWindow.getContentView().findViewById(R.id.root_layout);
            int height = view.getHeight();
            TranslateAnimation animation = new TranslateAnimation(0, 0, 0, height);
            animation.setDuration(POPWINDOW_DURATION);
            animation.setInterpolator(new AccelerateDecelerateInterpolator());
            animation.setFillAfter(true);
            view.startAnimation(animation);
            fHandler.sendEmptyMessageDelayed(HIDE_PLAY_LIST_ANIM_OK, POPWINDOW_DURATION);
        }
    }

    /**
     * Fills the list for the current play type: 1 radio, 2 album, 3 aod list, 4 recordings, 5
     * programs. Any other type keeps the previous adapter. The "(共N项)" count comes from the play
     * list size, and the radio branch may replace it.
     */
    private void initUpListView() {
        PlayManager pm = PlayManager.getInstance();
        int mode = pm.getPlayType();

        countItem.setText("(共"+pm.getPlayList().mList.size()+"项)");

        switch (mode) {
            case 1:
                initRadioData();
                break;
            case 2:
                initAlbumData();
                break;
            case 3:
                initAodListData();
                break;
            case 4:
                initRecordData();
                break;
            case 5:
                initProgramData();
                break;
            default:
                break;
        }

    }

    /**
     * Only a RadioDetailsPageData play list is shown, titled with its radio's name or left empty
     * when there is no radio. Any other list type keeps the earlier adapter and title.
     */
    private void initProgramData() {
        BaseListData list=PlayManager.getInstance().getPlayList();
        AppLog.debug("soltetro", "initAlbumData d: " + list);
        if(list instanceof RadioDetailsPageData) {
            RadioDetailsPageData d=(RadioDetailsPageData)list;
            if(d.radio!=null) {
                title.setText(((RadioData) d.radio).name);
            }else{
                title.setText("");
            }
            RadioProgramAdapter adapter = new RadioProgramAdapter(this, (RadioDetailsPageData) list);
            listView.setAdapter(adapter);
        }

    }

    /**
     * The title is set only for an AlbumChaptersListData, but the adapter always shows the current
     * play list.
     */
    private void initAlbumData() {
        BaseListData list=PlayManager.getInstance().getPlayList();

        AppLog.debug("soltetro", "initAlbumData d: " + list);
        if(list instanceof AlbumChaptersListData) {
            AlbumChaptersListData d=(AlbumChaptersListData)list;

            title.setText(((AlbumData)d.album).name);
        }
            PlayListAdapter adapter = new PlayListAdapter(this, PlayManager.getInstance().getPlayList());
            listView.setAdapter(adapter);


    }

    /**
     * Remote items title the list with the DJ name, local files with the program name; either way
     * the adapter shows the whole play list. Any exception, such as current data that is not an
     * AodData, is swallowed and leaves the list as it was.
     */
    private void initAodListData() {
        try {
            PlayManager pm = PlayManager.getInstance();
            AodData aod = (AodData) pm.getCurrentData();

            if (!aod.isLocalFile()) {
                BaseListData list=pm.getPlayList();
                if(list instanceof AodListData) {
                    AodListData d=(AodListData)list;
                    title.setText(d.djName);
                }
                PlayListAdapter adapter = new PlayListAdapter(this, list);
                listView.setAdapter(adapter);
            }else{
                BaseListData list=pm.getPlayList();
                if(list instanceof AodListData) {
                    AodListData d=(AodListData)list;
                    title.setText(d.programName);
                }
                PlayListAdapter adapter = new PlayListAdapter(this, list);
                listView.setAdapter(adapter);
            }
        }catch (Exception e){

        }
    }

    /**
     * Uses schedule page 0. If it has data, its first entry is shown when its station matches the
     * playing one or when it has programs; otherwise the old adapter stays. The count shows that
     * entry's program total and is blanked when zero. With no schedule data but a non-empty
     * programList, an adapter with null data is set. Example: a page for another station with 0
     * programs leaves the old list and an empty count.
     */
    private void initRadioData() {
        PlayManager pm = PlayManager.getInstance();
        RadioData radiodata = (RadioData) pm.getCurrentData();
        title.setText(radiodata.name);

        RadioProgramSchedulePage radioSchedulePage = pm.getSchedulePage(0);
        if (radioSchedulePage != null && radioSchedulePage.mData.size()>0) {

            RadioDetailsPageData playData = radioSchedulePage.mData.get(0);
            {
                int count = playData.program.size();
                RadioData mdata = (RadioData) radioSchedulePage.getRadioData();
                if(mdata.id.equals(radiodata.id)) {

                    RadioProgramAdapter adapter = new RadioProgramAdapter(this, radioSchedulePage.mData.get(0));
                    listView.setAdapter(adapter);

                }else{
                    if(count > 0){
                        RadioProgramAdapter adapter = new RadioProgramAdapter(this, radioSchedulePage.mData.get(0));
                        listView.setAdapter(adapter);
                    }
                }
                if (count > 0) {
                    countItem.setText("(共" + count + "项)");
                } else {
                    countItem.setText("");
                }
            }
        }else if(radiodata.programList!=null&&radiodata.programList.size()>0){

            RadioProgramAdapter adapter = new RadioProgramAdapter(this, null);
            listView.setAdapter(adapter);
        }
    }

    /**
     * The title depends on the current item: an empty playbackPath means a local recording, and
     * anything else means a playback download.
     */
    private void initRecordData() {
        BaseListData list=PlayManager.getInstance().getPlayList();
        PlayListAdapter adapter = new PlayListAdapter(this, list);
        listView.setAdapter(adapter);
        if ((((RecordItemBean) list.getCurPlayData()).playbackPath)
                .equals("")) {
            title.setText("本地录音");
        } else {
            title.setText("回播下载");
        }
    }

    /**
     * Adds the play bar fragment once, and only when the layout contains playbar_layout.
     * commitAllowingStateLoss lets this run even after instance state has been saved, at the cost
     * of the transaction not being restored.
     */
    protected void initPlayState() {
        if (findViewById(R.id.playbar_layout) != null && playStateFragment == null) {
            playStateFragment = new PlayStateFragment();
            FragmentManager fm = getSupportFragmentManager();

            FragmentTransaction ft = fm.beginTransaction();

            ft.replace(R.id.playbar_layout, playStateFragment);

            ft.commitAllowingStateLoss();
        }
    }

    /**
     * Play bar fragment added by initPlayState; a non-null value means it has already been added.
     */
    private PlayStateFragment playStateFragment = null;

    private View wait_progress;

    /**
     * Must run after setContentView. Until it has found wait_progress, showWaitGIF and hideWaitGIF
     * do nothing.
     */
    public void initWaitGIF() {
        wait_progress = findViewById(R.id.wait_progress);
    }

    public void hideWaitGIF() {
        if (wait_progress != null) {
            wait_progress.setVisibility(View.GONE);
        }
    }

    public void showWaitGIF() {
        if (wait_progress != null) {
            wait_progress.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 初始化标题栏
     */
    public void initTitleBar() {
        // Call after setContentView. Each view is optional; those that are found send their clicks
        // to onClick, which routes them to the titleXOnClick hooks. mRight2Btn's visibility also
        // decides whether onKeyDown lets the MENU key through.
        mTitleView = (TextView) findViewById(R.id.sec_title_tv);

        mLeftBtn = (ImageButton) findViewById(R.id.title_left_img);

        sec_title_layout = (RelativeLayout) findViewById(R.id.included_sec_title);

        if (mLeftBtn != null) {
            mLeftBtn.setOnClickListener(this);
            mLeftBtn.setContentDescription("返回上一页");

        }
        mRight1Btn = (ImageButton) findViewById(R.id.title_right_img_1);

        if (mRight1Btn != null) {
            mRight1Btn.setOnClickListener(this);

        }

        mRight2Btn = (ImageButton) findViewById(R.id.title_right_img_2);

        if (mRight2Btn != null) {
            mRight2Btn.setOnClickListener(this);
            mRight2Btn.setContentDescription("展开下拉菜单");
        }

        mDelTextView = (TextView) findViewById(R.id.title_right_tv);

        if (mDelTextView != null) {
            mDelTextView.setOnClickListener(this);
        }

        this.setTitleLeftShow();
    }

    /**
     * 标题栏左侧展示
     */
    public void setTitleLeftShow() {
        // Left-aligns the title and centres it vertically. Does nothing before initTitleBar has
        // found the title view.
        if (mTitleView != null) {
            mTitleView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        }
    }

    /**
     * 设置标题
     */
    public void setTitle(String title) {
        if (mTitleView != null) {
            mTitleView.setText(title);
        }
    }

    @Override
    public void onClick(View v) {
        // One click handler for the title buttons and the title-menu rows. Most rows dismiss
        // mMenuPopWindow first, which assumes the menu has been built; only the forum and error
        // rows check it for null. Exit calls CommUtils.exitApp without dismissing the menu.
        AppLog.debug("dev:onClick");
        switch (v.getId()) {
            case R.id.title_left_img: {
                titleLeftOnClick(v);
                break;

            }
            case R.id.title_right_img_1: {
                titleRight1OnClick(v);

                break;
            }
            case R.id.title_right_img_2: {
                titleRight2OnClick(v);
                break;

            }
            case R.id.menu_account://账户
                mMenuPopWindow.dismiss();
                // Being logged out, or logged in any way other than YouTing, opens the login
                // screen; only a YouTing login opens the account page.
                if (!UserManager.getInstance().isLogin()) {
                    ActivityNavigator.openLogin(this);
                } else if (UserManager.getInstance().isLoginByYouTing()) {
                    ActivityNavigator.openAccount(this);
                } else {
                    ActivityNavigator.openLogin(this);
                }
                break;
            case R.id.menu_my_integral://我的积分
                mMenuPopWindow.dismiss();
                if (!UserManager.getInstance().isLogin()) {
                    CommUtils.showWarning(this, getString(R.string.send_comment_no_login));
                } else {
                    ActivityNavigator.openIntegral(this);
                }
                break;
            case R.id.menu_back_home://主页
                mMenuPopWindow.dismiss();
                ActivityNavigator.openHome(v.getContext(), "");
                break;
            case R.id.menu_download_program://下载节目
                ActivityNavigator.openPlaybackDownload(this, "", "");
                mMenuPopWindow.dismiss();
                break;
            case R.id.menu_download_manager://下载管理
                mMenuPopWindow.dismiss();
                ActivityNavigator.openDownloadManager(v.getContext());
                break;
            case R.id.menu_history:
                mMenuPopWindow.dismiss();
                ActivityNavigator.openHistory(v.getContext());
                break;
            case R.id.menu_forum:
                if (mMenuPopWindow != null) {
                    mMenuPopWindow.dismiss();
                }
                boolean isLogin = UserManager.getInstance().isLogin();
                if (!isLogin) {
                    ActivityNavigator.openLogin(this);
                } else {
                    // The base getCreateCommunityAlbumId returns an empty id, so this shows a
                    // toast unless a subclass supplies an album id.
                    String albumId = getCreateCommunityAlbumId();
                    if (TextUtils.isEmpty(albumId)) {
                        CommUtils.showToast(getApplicationContext(), "未获取到需要创建社区的专辑");

                    } else {
                        ActivityNavigator.openWebPage(this, GetConf.getInstance().getCreateCommunityUrl(), "申请创建社区", "amd=" + albumId);
                    }

                }
                break;
            case R.id.menu_alarm:
                mMenuPopWindow.dismiss();
                new AlarmDialog(this).show();
                break;
            case R.id.menu_defualt_radio:
                mMenuPopWindow.dismiss();
                final PlayManager pm = PlayManager.getInstance();
                RadioListData data = CommUtils.getDefaultRadio();
                // If the playing item already equals the saved default, the dialog offers to
                // cancel it through DeleteRadio; otherwise it offers to set it through
                // AddedRadioToDefault. setPlayRadioMenu labels the row with the same test.
                if(data != null && data.getCurPlayData() != null && data.getCurPlayData().equals(pm.getCurrentData())){
                    new AlertDialog.Builder(this)
                            .setTitle("提示")
                            .setMessage("是否取消《"+(((GeneralBaseData)pm.getCurrentData()).name)+"》为默认播放电台？")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    DeleteRadio();
                                }
                            })
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            }).show();
                }else {
                    new AlertDialog.Builder(this)
                            .setTitle("提示")
                            .setMessage("是否设置《" + (((GeneralBaseData)pm.getCurrentData()).name) + "》为默认播放电台？")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    AddedRadioToDefault();
                                }
                            })
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            }).show();
                }
                break;
            case R.id.menu_err:
                if (mMenuPopWindow != null) {
                    mMenuPopWindow.dismiss();
                }
                showErrorPage();
                break;
            case R.id.menu_set:
                mMenuPopWindow.dismiss();
                ActivityNavigator.openSettings(v.getContext());
                break;
            case R.id.menu_exit:
                CommUtils.exitApp(this);
                break;
        }

    }

    /**
     * 标题栏左边点击事件
     *
     * @param v
     */
    public void titleLeftOnClick(View v) {
        // Default back action, shared with the BACK key; subclasses can override it.
        ActivityNavigator.goBack(this);
    }

    /**
     * 标题栏右边第一项点击事件
     *
     * @param v
     */
    public void titleRight1OnClick(View v) {
        CommUtils.showToast(this,"BaseFragmentActivity.titleRight1OnClick");
    }

    /**
     * 标题栏右边第二项点击事件
     *
     * @param v
     */
    public void titleRight2OnClick(View v) {
        showOrHideMenu(v);
    }

    /**
     * Inputs to the error report: mErrorType picks the live or album reasons in showErrorPage, and
     * albumData fills the report on AlbumInfoActivity.
     */
    private String mErrorType = "";
    private AlbumData albumData;

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
    }


    protected void setErrorType(String errorType) {
        mErrorType = errorType;
    }

    protected void setAlubmData(AlbumData data) {
        albumData = data;
    }

    /**
     * Error-report popup, built once by showErrorPage.
     */
    private PopupWindow mErrorPopupWindow = null;

    /**
     * Report fields depend on the activity. AlbumInfoActivity reports albuminfo/aodplay, with the
     * album id and name when they are set. NewPlayActivity maps play types 2, 1 and 5 to aod,
     * radio and playback, leaves rtp and plt unset for other types, and takes the id and name from
     * the current data. The chosen reason text goes in ect, the request is sent with fHandler, and
     * the popup closes.
     */
    private void applyErrorToServer(String code, String errMessage) {
        UpErrorReportParams data = new UpErrorReportParams();
        if (this instanceof AlbumInfoActivity) {
            data.rtp = "albuminfo";
            data.plt = "aodplay";
            if (albumData != null) {
                data.rid = albumData.id;
                data.ren = albumData.name;
            }

        } else if (this instanceof NewPlayActivity) {
            PlayManager pm = PlayManager.getInstance();
            int mode = pm.getPlayType();
            GeneralBaseData data2 = pm.getCurrentData();
            if (mode == 2) {//aod播放
                data.rtp = "aodplay";
                data.plt = "aodplay";
            }else if(mode == 1){
                data.rtp = "radioplay";
                data.plt = "live";
            }else if (mode == 5){
                data.rtp = "playbackplay";
                data.plt = "playback";
            }
            data.rid = data2.id;
            data.ren = data2.name;
        }

        data.ect = errMessage;
        UpErrorReportPage errPage = new UpErrorReportPage(null, data, fHandler, null);
        hideWaitDialog();
        errPage.refresh(data);
        if (mErrorPopupWindow != null) {
            mErrorPopupWindow.dismiss();
        }
    }

    public void showErrorPage() {
        // The popup is built on first use and reused, so the live or album reason texts are fixed
        // by mErrorType at that moment; later setErrorType calls do not change them. Live mode
        // hides the fifth reason. Each reason row sends its text through applyErrorToServer. The
        // window is dimmed to 0.3 while the popup shows, and dismissListener restores it.
        AppLog.debug("showErrorPage mErrorType " + mErrorType);
        if (mErrorPopupWindow == null) {
            View vErrorContent = LayoutInflater.from(this).inflate(R.layout.error_layout, null);
            LinearLayout errorLayout = (LinearLayout) vErrorContent.findViewById(R.id.errorLayout);
            final TextView reason1 = (TextView) vErrorContent.findViewById(R.id.reason1);
            final TextView reason2 = (TextView) vErrorContent.findViewById(R.id.reason2);
            final TextView reason3 = (TextView) vErrorContent.findViewById(R.id.reason3);
            final TextView reason4 = (TextView) vErrorContent.findViewById(R.id.reason4);
            final TextView reason5 = (TextView) vErrorContent.findViewById(R.id.reason5);
            if (mErrorType.equals(ERRORMODELIVE)) {//直播
                reason1.setText(getString(R.string.reason1_live));
                reason2.setText(getString(R.string.reason2_live));
                reason3.setText(getString(R.string.reason3_live));
                reason4.setText(getString(R.string.reason4_live));
                reason5.setVisibility(View.GONE);
            } else {//专辑
                reason1.setText(getString(R.string.reason1_album));
                reason2.setText(getString(R.string.reason2_album));
                reason3.setText(getString(R.string.reason3_album));
                reason4.setText(getString(R.string.reason4_album));
                reason5.setText(getString(R.string.reason5_album));
            }
            reason1.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    applyErrorToServer("0", reason1.getText().toString());
                }
            });
            reason2.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    applyErrorToServer("1", reason2.getText().toString());
                }
            });
            reason3.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    applyErrorToServer("2", reason3.getText().toString());
                }
            });
            reason4.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    applyErrorToServer("3", reason4.getText().toString());
                }
            });
            reason5.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    applyErrorToServer("4", reason5.getText().toString());
                }
            });

            errorLayout.setOnKeyListener(new OnKeyListener() {

                @Override
                public boolean onKey(View arg0, int keyCode, KeyEvent event) {
                    if (mErrorPopupWindow.isShowing()) {
                        mErrorPopupWindow.dismiss();
                    }
                    return true;
                }
            });

            mErrorPopupWindow = new PopupWindow(vErrorContent, WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT, false);
            mErrorPopupWindow.setBackgroundDrawable(new BitmapDrawable());
            mErrorPopupWindow.setOutsideTouchable(true);
            mErrorPopupWindow.setFocusable(true);
            mErrorPopupWindow.setOnDismissListener(dismissListener);
        }
        backgroundAlpha(PopupWinAlphaerro);
        mErrorPopupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }

    public void backgroundAlpha(float bgAlpha) {
        // Changes the alpha of the activity's own window, so everything behind a popup fades with
        // it.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha; // 0.0-1.0
        getWindow().setAttributes(lp);
    }

    public void showOrHideMenu(View view) {
        // The title menu view holds every possible row and is inflated once. Each call refreshes
        // the account header when menu_account is listed, then toggles the menu. On show, every
        // row's visibility is set from mCurActivityShowMenu before the menu drops below the
        // anchor. setPlayRadioMenu runs after the default-radio refresh, so its choice wins for
        // that row, while menu_album_info is refreshed after setPlayAlbumMenu, so
        // mCurActivityShowMenu decides that row.
        if (mMenuPopWindow == null) {
            View vContent = LayoutInflater.from(this).inflate(R.layout.title_menu, null);

            LinearLayout layout = (LinearLayout) vContent.findViewById(R.id.menuLayout);
            initMenuData(vContent, R.id.menu_my_integral, R.string.my_integral,
                    R.drawable.image_titlemenu_jf);
            initMenuData(vContent, R.id.menu_back_home, R.string.title_menu_home,
                    R.drawable.title_menu_home);
            initMenuData(vContent, R.id.menu_share, R.string.share,
                    R.drawable.icon_menu_share);
            initMenuData(vContent, R.id.menu_defualt_radio, R.string.title_menu_defualt,
                    R.drawable.defualt_radio);
            initMenuData(vContent, R.id.menu_download_program, R.string.title_menu_program_download,
                    R.drawable.image_titlemenu_download);

            initMenuData(vContent, R.id.menu_download_album, R.string.title_menu_download_album,
                    R.drawable.image_titlemenu_download);
            initMenuData(vContent, R.id.menu_album_info, R.string.title_menu_album_info,
                    R.drawable.image_titlemenu_ablum);
            initMenuData(vContent, R.id.menu_stereo_sceneadd, R.string.title_menu_addsence,
                    R.drawable.image_titlemenu_addsence);
            initMenuData(vContent, R.id.menu_stereo_add, R.string.title_menu_addstereo,
                    R.drawable.image_titlemenu_addstereo);
            initMenuData(vContent, R.id.menu_dj_info, R.string.title_menu_dj,
                    R.drawable.image_titlemenu_dj);
            initMenuData(vContent, R.id.menu_similar, R.string.title_menu_similar,
                    R.drawable.image_titlemenu_sim);
            initMenuData(vContent, R.id.menu_err, R.string.title_menu_err,
                    R.drawable.image_titlemenu_err);
            initMenuData(vContent, R.id.menu_forum, R.string.title_menu_forum,
                    R.drawable.image_titlemenu_froum);

            initMenuData(vContent, R.id.menu_incommunity, R.string.title_menu_community,
                    R.drawable.image_titlemenu_froum);
            initMenuData(vContent, R.id.menu_download_manager, R.string.title_menu_download_manager,
                    R.drawable.image_titlemenu_download);
            initMenuData(vContent, R.id.menu_alarm, R.string.title_menu_alarm,
                    R.drawable.image_titlemenu_alarm);
            initMenuData(vContent, R.id.menu_like, R.string.title_menu_like,
                    R.drawable.btn_play_zan);
            initMenuData(vContent, R.id.menu_set, R.string.title_menu_setting,
                    R.drawable.image_titlemenu_setting);
            initMenuData(vContent, R.id.menu_history, R.string.title_menu_history, R.drawable.title_menu_history);
            initMenuData(vContent, R.id.menu_exit, R.string.title_menu_exit,
                    R.drawable.image_titlemenu_exit);

            mMenuPopWindow = new PopupWindow(vContent, WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT, false);
            mMenuPopWindow.setBackgroundDrawable(new BitmapDrawable());
            mMenuPopWindow.setOnDismissListener(dismissListener);

            layout.setOnKeyListener(new OnKeyListener() {

                @Override
                public boolean onKey(View arg0, int keyCode, KeyEvent event) {
                    if (mMenuPopWindow.isShowing()) {
                        mMenuPopWindow.dismiss();
                    }
                    return true;
                }
            });

            mMenuPopWindow.setOutsideTouchable(true);
            mMenuPopWindow.setFocusable(true);
        }

        if (mCurActivityShowMenu.contains(R.id.menu_account)) {
            initAccountView(mMenuPopWindow.getContentView());
        }

        if (mMenuPopWindow.isShowing()) {

            mMenuPopWindow.dismiss();

        } else {
            if (mRight2Btn != null) {

                // Pressed icon while the menu is open; dismissListener restores the normal icon.
                mRight2Btn.setImageResource(R.drawable.home_title_more_press);

            }

            View vContent = mMenuPopWindow.getContentView();
            refreshMenu(vContent, R.id.menu_share);
            refreshMenu(vContent, R.id.menu_back_home);
            refreshMenu(vContent, R.id.menu_account);
            refreshMenu(vContent, R.id.menu_my_integral);
            refreshMenu(vContent, R.id.menu_defualt_radio);
            setPlayRadioMenu(vContent);
            setPlayAlbumMenu(vContent);
            refreshMenu(vContent, R.id.menu_download_manager);
            refreshMenu(vContent, R.id.menu_history);
            refreshMenu(vContent, R.id.menu_alarm);
            refreshMenu(vContent, R.id.menu_like);
            refreshMenu(vContent, R.id.menu_set);
            refreshMenu(vContent, R.id.menu_exit);
            refreshMenu(vContent, R.id.menu_dj_info);
            refreshMenu(vContent, R.id.menu_similar);
            refreshMenu(vContent, R.id.menu_err);
            refreshMenu(vContent, R.id.menu_forum);
            refreshMenu(vContent, R.id.menu_incommunity);
            refreshMenu(vContent, R.id.menu_album_info);
            refreshMenu(vContent, R.id.menu_stereo_sceneadd);
            refreshMenu(vContent, R.id.menu_stereo_add);

            backgroundAlpha(PopupWinAlpha);

            mMenuPopWindow.showAsDropDown(view, 0, 0);
        }

    }

    /**
     * Shared by the title menu, error and play-list popups. On any dismissal it restores the right
     * button's icon and full window alpha.
     */
    private PopupWindow.OnDismissListener dismissListener = new PopupWindow.OnDismissListener() {

        @Override
        public void onDismiss() {
            if(mRight2Btn != null){
                mRight2Btn.setImageResource(R.drawable.selector_tab_more);
            }
            backgroundAlpha(PopupWinAlpha);
        }
    };

    /**
     * Subclasses return the album to create a community for. With the empty default, the forum row
     * only shows a toast.
     */
    public String getCreateCommunityAlbumId() {
        return "";
    }

    private void initLoginFinishByThirdLayout() {
        userName.setText("");
    }

    /**
     * Logged in: hides the logout hint and shows the user photo and nickname. Logged out: empty
     * name, default photo with an empty tag, and the logout hint visible.
     */
    private void initAccountView(View contentView) {
        RelativeLayout rl_topic = (RelativeLayout) contentView.findViewById(R.id.menu_account);
        rl_topic.setClickable(true);
        rl_topic.setOnClickListener(this);

        headView = (ImageView) contentView.findViewById(R.id.title_menu_head_iv);
        userName = (TextView) contentView.findViewById(R.id.title_menu_account);
        View logoutTextView = contentView.findViewById(R.id.title_menu_text_logout);

        UserManager m = UserManager.getInstance();
        if(m.isLogin()){
            logoutTextView.setVisibility(View.GONE);
            AppLog.info("initAccountView head " + m.getUserPhoto());
            CommUtils.displayImage(headView, m.getUserPhoto(), SolteTroApplication.getDjOption());
            userName.setText(m.getNickName());
        }else{
            userName.setText("");
            CommUtils.setImage(headView, R.drawable.mine_user_photo_default);
            headView.setTag("");
            logoutTextView.setVisibility(View.VISIBLE);
        }


    }


    /**
     * The download-album and album-info rows appear only when play type 2 is playing on a screen
     * whose mCurActivityResId is R.id.menu_defualt_radio; otherwise both are hidden.
     */
    private void setPlayAlbumMenu(View contentView) {
        PlayManager pm = PlayManager.getInstance();
        RelativeLayout RLdownalbum = (RelativeLayout) contentView.findViewById(R.id.menu_download_album);
        RelativeLayout RLalbuminfo = (RelativeLayout) contentView.findViewById(R.id.menu_album_info);
        if (pm.getPlayType() == 2) {//aod播放
            if(mCurActivityResId==R.id.menu_defualt_radio) {
                RLdownalbum.setVisibility(View.VISIBLE);
                RLalbuminfo.setVisibility(View.VISIBLE);
            } else {
                RLdownalbum.setVisibility(View.GONE);
                RLalbuminfo.setVisibility(View.GONE);
            }
        } else {
            RLdownalbum.setVisibility(View.GONE);
            RLalbuminfo.setVisibility(View.GONE);
        }
    }
    /**
     * For play types 1 and 5, labels the default-radio row as cancel or set by comparing the saved
     * default with the playing item. That row and the download-program row show only when
     * mCurActivityResId is R.id.menu_defualt_radio. Any other play type hides both.
     */
    private void setPlayRadioMenu(View contentView) {
        PlayManager pm = PlayManager.getInstance();
        RadioListData data = CommUtils.getDefaultRadio();
        RelativeLayout RLdef = (RelativeLayout) contentView.findViewById(R.id.menu_defualt_radio);
        RelativeLayout RLdown = (RelativeLayout) contentView.findViewById(R.id.menu_download_program);
        if (pm.getPlayType() == 1 || pm.getPlayType() == 5) {
            if(data != null && data.getCurPlayData() != null && data.getCurPlayData().equals(pm.getCurrentData())){
                ((TextView)RLdef.findViewById(R.id.menu_tv)).setText("取消默认电台");
            }else{
                ((TextView)RLdef.findViewById(R.id.menu_tv)).setText("设置默认电台");
            }
            if(mCurActivityResId==R.id.menu_defualt_radio) {
                RLdef.setVisibility(View.VISIBLE);
                RLdown.setVisibility(View.VISIBLE);
            } else {
                RLdef.setVisibility(View.GONE);
                RLdown.setVisibility(View.GONE);
            }
        } else {
            RLdef.setVisibility(View.GONE);
            RLdown.setVisibility(View.GONE);
        }
    }


    public void showPlayAnim(View view) {
        // Flies an icon from the tapped view to the bottom-right corner, over a reused popup the
        // size of the root view. It runs only once the window has gained focus. The translate goes
        // from the view's screen position plus off/2 to (width-off, height-off-off/4). With off at
        // 80 px, a view at (100, 500) and a 720x1280 root, the icon moves from (140, 540) to (640,
        // 1180) in 800 ms, and PLAY_ANIM_OK closes the popup at 1000 ms.
        if (isWindowShow) {
            int[] location = new int[2];
            View rootView = view.getRootView();
            view.getLocationOnScreen(location);
            int width = rootView.getWidth();
            int height = rootView.getHeight();
            AppLog.debug("PLAYANIM", "showPlayAnim x:" + location[0] + " y:" + location[1] + " w: " + view.getRootView().getWidth() + " h: " + view.getRootView().getHeight());
            ImageView play_anim_logo = null;
            if (mPlayAnimPopWindow == null) {
                View vContent = LayoutInflater.from(this).inflate(R.layout.pop_play_anim, null);
                play_anim_logo = (ImageView) vContent.findViewById(R.id.anim_image);
                mPlayAnimPopWindow = new PopupWindow(vContent, width, height, false);
                mPlayAnimPopWindow.setBackgroundDrawable(new BitmapDrawable());
                mPlayAnimPopWindow.setOutsideTouchable(true);
            } else {
                mPlayAnimPopWindow.setWidth(width);
                mPlayAnimPopWindow.setHeight(height);

                play_anim_logo = (ImageView) mPlayAnimPopWindow.getContentView().findViewById(R.id.anim_image);

            }
            mPlayAnimPopWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM | Gravity.RIGHT, 0, 0);
            int off = CommUtils.dip2px(view.getContext(), 40);
            AppLog.debug("PLAYANIM", "showPlayAnim w:" + width + " h:" + height + " off:" + off);

            AnimationSet set = new AnimationSet(true);

            Animation alpha_scale_translate = AnimationUtils.loadAnimation(view.getContext(), R.anim.alpha_scale_translate);
            set.addAnimation(alpha_scale_translate);

            TranslateAnimation translate_animation = new TranslateAnimation(location[0] + off / 2, width - off, location[1] + off / 2, height - off - off / 4);
            translate_animation.setDuration(800);
            translate_animation.setInterpolator(new AccelerateDecelerateInterpolator());
            set.addAnimation(translate_animation);

            translate_animation.setFillAfter(true);
            play_anim_logo.setAnimation(set);

            fHandler.sendEmptyMessageDelayed(PLAY_ANIM_OK, 1000);

        }

    }

    /**
     * Shows the row only when its id is in mCurActivityShowMenu; otherwise the row is set to GONE.
     */
    public void refreshMenu(View vContent, int id) {
        RelativeLayout rl_topic = (RelativeLayout) vContent.findViewById(id);
        if (!mCurActivityShowMenu.contains(id)) {
            rl_topic.setVisibility(View.GONE);
        } else {
            rl_topic.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fills one row when the menu is first built: its icon, its text and its click routing to
     * onClick. The DJ row reads djname at that moment, so later changes to djname do not reach a
     * menu that is already built. Rows without a fixed description are described as 进入 followed by
     * their label.
     */
    private void initMenuData(View vContent, int layoutId, int resString, int resImg) {
        RelativeLayout rl_topic = (RelativeLayout) vContent.findViewById(layoutId);
        ImageView ivImage = (ImageView) rl_topic.findViewById(R.id.menu_img);
        TextView textView = (TextView) rl_topic.findViewById(R.id.menu_tv);

        ImageLoader.getInstance().displayImage("", ivImage);
        CommUtils.setImage(ivImage, resImg);
        if(resString == R.string.title_menu_dj){
            if(TextUtils.isEmpty(djname)){
                textView.setText("主播："+"暂无信息");
            }else {
                textView.setText("主播："+djname);
            }

        }else

            textView.setText(resString);
        textView.setContentDescription("\u00A0");
        rl_topic.setOnClickListener(this);
        if(R.id.menu_exit == layoutId){
            rl_topic.setContentDescription("退出示例客户端");
        }else if(R.id.menu_back_home == layoutId){
            rl_topic.setContentDescription("返回首页");
        }else if(R.id.menu_defualt_radio == layoutId){
            rl_topic.setContentDescription("设置默认电台");
        }else if(R.id.menu_download_program == layoutId){
            rl_topic.setContentDescription("添加回播下载");
        }else if(R.id.menu_alarm == layoutId){
            rl_topic.setContentDescription("设置睡眠时间");
        }else if(R.id.menu_download_album == layoutId){
            rl_topic.setContentDescription("添加专辑下载");
        }else if(R.id.menu_set == layoutId){
            rl_topic.setContentDescription("进入设置页面");
        }else if(R.id.menu_album_info == layoutId){
            rl_topic.setContentDescription("进入专辑详情页");
        }else if(R.id.menu_my_integral == layoutId){
            rl_topic.setContentDescription("进入我的积分");
        }else{
            rl_topic.setContentDescription("进入" + getResources().getString(resString));
        }
    }

    /**
     * 设置标题
     */
    public void setTitle(int resIdTitle) {
        // Overrides Activity.setTitle(int), so it changes only mTitleView. Unlike setTitle(String)
        // it has no null check, so initTitleBar must have found the title view first.
        mTitleView.setText(resIdTitle);
    }

    /**
     * 设置编辑按钮图片
     */
    public void setEditBtnImage(int resIdno) {
        // 显示编辑
        if (mRight1Btn != null) {
            // Makes the first right button visible with the given image.
            mRight1Btn.setVisibility(View.VISIBLE);
            CommUtils.setImage(((ImageView) mRight1Btn), resIdno);
        }
    }

    /**
     * 设置编辑按钮的点击事件
     */
    public void setEditBtnClickListenser(OnClickListener listener) {
        if (mRight1Btn != null) {
            mRight1Btn.setVisibility(View.VISIBLE);
            mRight1Btn.setOnClickListener(listener);
        }
    }

    /**
     * Sets the description on the first right button, not on the activity.
     */
    public void setContentDescription(String des) {
        if (mRight1Btn != null) {
            mRight1Btn.setContentDescription(des);
        }
    }

    /**
     * 设置标题背景色
     */
    public void setTitleBackgoundColor(int resIdno) {
        // setBackgroundColor expects a color value, so pass a resolved color rather than a
        // resource id.
        if (sec_title_layout != null) {
            sec_title_layout.setBackgroundColor(resIdno);

        }
    }

    /**
     * Replaces the system options panel with the title menu popup, anchored on mRight2Btn or,
     * failing that, on the view with that id. Returning false keeps the system panel from opening.
     */
    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        if (mRight2Btn != null) {
            showOrHideMenu(mRight2Btn);// 弹出popwindow
        } else {
            View v = this.findViewById(R.id.title_right_img_2);
            if (v != null) {

                showOrHideMenu(v);
            }
        }
        return false;
    }


    /**
     * True while the grid's slide-out runs; cleared by the Menu_Hide message.
     */
    private boolean hideMenuWindowing = false;
    /**
     * False until the window first gains focus; it gates showPlayAnim.
     */
    private boolean isWindowShow = false;
    /**
     * Set by subclasses. When it equals R.id.menu_defualt_radio, the playback-specific rows may
     * show.
     */
    protected int mCurActivityResId = 0;

    protected ArrayList<Integer> mCurActivityHideMenu = new ArrayList<Integer>();

    /**
     * Ids of the title-menu rows this screen shows; refreshMenu hides every other row.
     */
    protected ArrayList<Integer> mCurActivityShowMenu = new ArrayList<Integer>();

    /**
     * DJ name for the title menu's DJ row, read when the menu is first built.
     */
    protected String djname = "";

    /**
     * Same as hidePopupWindow but for the options grid, with the 150 ms duration; Menu_Hide
     * dismisses the popup after the slide.
     */
    private void hideMenuWindow() {
        if (menuWindow.isShowing() && !hideMenuWindowing) {
            hideMenuWindowing = true;
            View view = menuWindow.getContentView().findViewById(R.id.listView);
            int height = view.getHeight();
            TranslateAnimation animation = new TranslateAnimation(0, 0, 0, height);
            animation.setDuration(POPWINDOW_DURATION_MENU);
            animation.setInterpolator(new AccelerateDecelerateInterpolator());
            animation.setFillAfter(true);
            view.startAnimation(animation);
            fHandler.sendEmptyMessageDelayed(Menu_Hide, POPWINDOW_DURATION_MENU);
        }
    }

    /**
     * Lays the given Menu out as a single-row grid, one column per item, inside a full-screen
     * popup with a transparent background. The grid starts INVISIBLE; the Menu_Show message makes
     * it visible and slides it up.
     */
    protected void initPopuptWindow(final Menu menu) {
        View viewList = this.getLayoutInflater().inflate(
                R.layout.menu_layout, null, false);

        GridView gridView = (GridView) viewList.findViewById(R.id.listView);
        gridView.setNumColumns(menu.size());
        MenuAdapter menuAdapter = new MenuAdapter(this, menu);
        gridView.setAdapter(menuAdapter);
        gridView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                hideMenuWindow();
                // The position is checked against the menu size before the item is read. MenuExit
                // restarts SolteTroMainActivity with CLEAR_TOP and the Exit extra instead of
                // finishing here.
                if(menu.size()>position){
                    MenuItem item = menu.getItem(position);
                    int itemId = item.getItemId();
                    PlayManager pm = PlayManager.getInstance();
                    switch (itemId) {
                        case MenuHome:
                            ActivityNavigator.openHome(BaseFragmentActivity.this,"");
                            break;
                        case MenuSetDefaultPlay:
                            RadioListData data = CommUtils.getDefaultRadio();
                            // The same set-or-cancel toggle as the title menu's default-radio row,
                            // but without a confirm dialog.
                            if(data != null && data.getCurPlayData() != null && data.getCurPlayData().equals(pm.getCurrentData())){
                                DeleteRadio();
                            }else {
                                AddedRadioToDefault();
                            }
                            break;
                        case MenuBackgroundRun:
                            CommUtils.setBackgroundRun(BaseFragmentActivity.this);
                            break;
                        case MenuExit:
                            Intent intent = new Intent(BaseFragmentActivity.this,SolteTroMainActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putExtra("Exit", true);
                            startActivity(intent);
                            break;
                        case MenuShare:
                            CommUtils.shareApp(BaseFragmentActivity.this);
                            break;
                        case MenuAlarm:
                            new AlarmDialog(BaseFragmentActivity.this).show();
                            break;
                        case MenuSet:
                            ActivityNavigator.openSettings(BaseFragmentActivity.this);
                            break;
                        default:
                            break;
                    }
                }

            }
        });

        gridView.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View arg0, int keyCode, KeyEvent event) {
                hideMenuWindow();
                return true;
            }
        });

        gridView.setVisibility(View.INVISIBLE);
        menuWindow = new PopupWindow(viewList, WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT, true);
        ColorDrawable dw = new ColorDrawable(0);
        menuWindow.setBackgroundDrawable(dw);

        menuWindow.setOutsideTouchable(true);
        viewList.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (menuWindow.isShowing()) {
                    hideMenuWindow();
                }

                return false;
            }
        });
        // 设置一个接收焦点的view，非触屏模式下，用于接收按键事件
        menuWindow.setFocusable(true);
        menuWindow.setTouchable(true);
    }

    /**
     * Hides the soft keyboard for the focused view's window. Does nothing when no view has focus
     * or the input method is not active.
     */
    public void hideKeySoft() {
        InputMethodManager imm = (InputMethodManager) this
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            if (this.getCurrentFocus() != null) {
                IBinder binder = this.getCurrentFocus().getWindowToken();
                if (imm.isActive() && binder != null) {
                    imm.hideSoftInputFromWindow(this.getCurrentFocus()
                            .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        }
    }

    /**
     * Most recent update dialog, replaced on each ShowForceInstallDialog or ShowInstallDialog.
     */
    private ConfirmDialog confirmDialog;

    /**
     * An update counts as available when the configured apk path is longer than 15 characters. A
     * force flag of "1" shows the forced dialog, and any other value the optional one. With no
     * update, a toast says the app is current unless letgo is true.
     */
    public void CheckNewVersion(boolean ManualCheck, boolean letgo) {
        //check app version
        if (SolteTroApplication.supportUpdataVersion()) {
            String fileName = GetConf.getInstance().getApkFilePath();
            String force = GetConf.getInstance().getForceUpdate();
            if (!TextUtils.isEmpty(fileName) && fileName.length() > 15) {
                if (!TextUtils.isEmpty(force) && force.equals("1")) {
                    ShowForceInstallDialog();
                }
                else {
                    ShowInstallDialog(ManualCheck);
                }
            } else if (!letgo) {
                CommUtils
                        .showToast(this,"当前已是最新版本");
            }
        }
    }

    /**
     * Forced upgrade with a single button. Confirm sets isUpApk and starts UpdateService, after
     * which the dismiss listener only resets the flag. Dismissing the dialog any other way leaves
     * isUpApk false and exits the app.
     */
    public void ShowForceInstallDialog() {
        String a = getString(R.string.Install_title1);
        String b = getString(R.string.Install_msg) + "\n\n" + SplitUpdateString();
        confirmDialog = new ConfirmDialog(BaseFragmentActivity.this, a, b,
                "升级", "",
                "", null,
                new ConfirmDialog.ClickCallback() {
                    @Override
                    public void onClick2(View view) {// 确认
                        isUpApk = true;
                        Intent updataService = new Intent(BaseFragmentActivity.this, UpdateService.class);
                        startService(updataService);
                    }
                }, null, null, null, false);
        confirmDialog.show();
        confirmDialog
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {

                        if (isUpApk) {
                            isUpApk = false;
                        } else {
                            CommUtils.exitApp(BaseFragmentActivity.this);
                        }

                    }
                });

    }

    /**
     * Set when the forced update is confirmed, so the dismissal that follows does not exit.
     * onCreate and the dismiss listener reset it.
     */
    private boolean isUpApk = false;

    /**
     * Optional upgrade: confirm starts UpdateService, and the second button only closes the
     * dialog. The check box starts checked when no-remind is off, and its state is stored
     * inverted, so unchecking it turns no-remind on.
     */
    public void ShowInstallDialog(boolean ManualCheck) {
        String a = getString(R.string.Install_title1);
        String b = getString(R.string.Install_msg) + "\n\n" + SplitUpdateString();
        Boolean Remind = !AppSettings.getInstance().isNoRemind();
        confirmDialog = new ConfirmDialog(BaseFragmentActivity.this, a, b,
                "升级", "暂不升级", "", Remind,
                new ConfirmDialog.ClickCallback() {
                    @Override
                    public void onClick2(View view) {// 确认
                        Intent updataService = new Intent(
                                BaseFragmentActivity.this,
                                UpdateService.class);

                        startService(updataService);
                    }
                }, new ConfirmDialog.ClickCallback() {

                    @Override
                    public void onClick2(View view) {

                    }
                }, null, new ConfirmDialog.CheckedCallback() {

                    @Override
                    public void onChecked(Boolean isChecked) {
                        AppSettings.getInstance()
                                .setNoRemind(!isChecked);

                    }
                }, false);

        confirmDialog.show();
        confirmDialog
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {

                    }
                });

    }

    /**
     * Puts each "|"-separated part of the update text on its own line: "a|b" becomes "a\nb\n".
     * With no update text the result is empty.
     */
    private String SplitUpdateString() {
        String info = "";
        String source = GetConf.getInstance().getUpdateContext();
        if (!TextUtils.isEmpty(source)) {
            String[] Array = source.split("\\|");
            if (Array != null && Array.length > 0) {
                for (int i = 0; i < Array.length; i++) {
                    info = info + Array[i] + "\n";
                }

            }
        }

        return info;
    }

    /**
     * Sets isWindowShow on the first focus gain; losing focus never clears it.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            isWindowShow = true;
        }
    }

    private ArrayList<Handler> mHandlerList = null;

    /**
     * Registers a handler for message cleanup in onDestroy. Null and duplicate handlers are
     * ignored, and the list is created on demand, including after onDestroy has dropped it.
     */
    public void addHandler(Handler handler) {
        if (mHandlerList == null) {
            mHandlerList = new ArrayList<Handler>();
        }
        if (handler != null && !mHandlerList.contains(handler)) {
            mHandlerList.add(handler);
        }
    }

    /**
     * True between onResume and onPause; dlanHandler reattaches the DLNA manager only while it is
     * set.
     */
    private boolean isToastQiangResume = false;

}
