package InternetRadio.all;

import InternetRadio.all.bean.CollectionBean;
import InternetRadio.all.lib.SolteTroApplication;
import InternetRadio.all.lib.BaseSecondFragmentActivity;
import InternetRadio.all.lib.FloatCallback;
import InternetRadio.all.lib.HeaderListView1;
import InternetRadio.all.downloadmanager.DownloadManager;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.soltetro.protocol.ActivityItem;
import cn.soltetro.protocol.AlbumChaptersListData;
import cn.soltetro.protocol.AlbumData;
import cn.soltetro.protocol.AlbumDetailsPage;
import cn.soltetro.protocol.AodData;
import cn.soltetro.protocol.ApraisePage;
import cn.soltetro.protocol.ChaptersData;
import cn.soltetro.protocol.CommentData;
import cn.soltetro.protocol.CommentPage;
import cn.soltetro.protocol.DjData;
import cn.soltetro.protocol.ExtraInterface;
import cn.soltetro.protocol.GeneralBaseData;
import cn.soltetro.protocol.MoreData;
import cn.soltetro.protocol.UmengData;
import cn.soltetro.protocol.UpApraiseData;
import cn.soltetro.protocol.UploadAlbumData;
import cn.soltetro.protocol.UploadCommentData;
import cn.soltetro.thirdparty.SharedData;
import cn.soltetro.thirdparty.ThirdPartyCommon;
import cn.soltetro.utils.ActivityNavigator;
import cn.soltetro.utils.AlbumChecker;
import cn.soltetro.utils.AppDatabaseHelper;
import cn.soltetro.utils.AppLog;
import cn.soltetro.utils.CollectionManager;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.GetConf;
import cn.soltetro.utils.PlayManager;
import cn.soltetro.utils.PraiseData;
import cn.soltetro.utils.PraiseManager;
import cn.soltetro.utils.UserManager;
import cn.soltetro.utils.ObjectFileUtils;
import cn.soltetro.utils.uMengShow;
import cn.soltetro.share.ShareResultTracker;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.tencent.connect.auth.QQAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import com.weibo.android.api.AppraiseApi;
import com.weibo.android.ui.AppIds;

import java.util.ArrayList;

/**
 * As a PlayManager.PlayListener it is registered in onCreate and removed in onDestroy. As an
 * IWeiboHandler.Response it receives the Weibo share results that onNewIntent passes to the share
 * API.
 */
@SuppressLint("ResourceAsColor")
public class AlbumInfoActivity extends BaseSecondFragmentActivity implements FloatCallback, PlayManager.PlayListener,
        IWeiboHandler.Response
{
    /**
     * These are the intent extra keys read by handleIntent. A sort value of "desc" also sets
     * sortDesc, and a tab index of 2 opens the comment tab.
     */
    public static final String EXTRA_SORTBY = "SORTBY";
    public static final String EXTRA_URL = "URL";
    public static final String EXTRA_ID = "ID";
    public static final String EXTRA_TAB_TITLE = "Tab_Title";

    /**
     * networkReceiver is registered for this action in onCreate and refetches the album's comments
     * whenever the broadcast arrives.
     */
    public static final String ACTION_FLASH = "android.demand.action.flash";
    protected static final int MSG_TAB_NONE = 0;
    protected static final int MSG_TAB_INFO = 1;
    protected static final int MSG_TAB_CHAPTERS = 2;
    protected static final int MSG_TAB_ABOUT = 3;
    protected static final int MSG_TAB_COMMENT = 4;
    protected static final int MSG_TAB_EXTRA = 5;
    public static final String EXTRA_TAB_INDEX = "Tab_Index";
    /**
     * This key is read into showPlayAnim. When it is true, the first finished load schedules
     * message 1001 so the list scrolls to the chapter that is playing, and the flag is also passed
     * on to the intro screen.
     */
    public static final String EXTRA_SHOW_PLAY_ANIM = "showPlayAnim";
    public static QQAuth qqAuth;
    /**
     * Holds the chapter range highlighted in the select window, such as "21-40". Because it is
     * static it outlives this activity, so the next album screen sees it unless onResume or
     * showSelectWindow rebuilds it first.
     */
    private static String lastNumsRange = "";
    private Thread loadThread;
    /**
     * Album metadata taken from the first non-empty page in loadAllChapters and replaced by the
     * server copy on every updateChapters(true). It is null until then, which the share, DJ and
     * select handlers check before using it.
     */
    private AlbumData album;
    private HeaderListView1 listView;
    private View headerView;
    private View footerView;
    private ChapterAdapter chapterAdapter;
    private LinearLayout moreLayout;
    private TextView addMsgView;

    private TextView albumNameView;
    private TextView listenNameView;
    private TextView playCountView;
    private TextView introView;
    private TextView booksView;
    private TextView updateTimeView;
    private TextView collectionCountView;
    private TextView collectionFlyView;
    private TextView commentCountView;
    private ImageView collectionImage;
    private ImageView shareImage;
    private ImageView playImage;
    private ImageView authorImage;
    private ImageView authorTipsImage;
    private AuthInfo authInfo;
    private Oauth2AccessToken weiboToken;
    private SsoHandler ssoHandler;
    private Tencent tencent;
    private IWXAPI wxApi;
    private Layout_CommunityItem_Enter_1x1 communityView;

    private PopupWindow selectPopup;
    private LinearLayout collectionLayout;
    private LinearLayout shareLayout;
    private LinearLayout playLayout;
    private ImageView backImage;
    private ImageView backImage01;
    private RadioGroup radioGroup;
    private CommentPage commentPage;
    private RelativeLayout commLayout;
    private RelativeLayout introLayout;
    private TextView addCommentView;
    private LinearLayout downloadLayout;
    private View linesView;
    private Tencent tencentShare;
    private PopupWindow morePopup;
    ShareDialog shareDialog;
    int lastVisiblePosition = 0;
    /**
     * 章节列表
     */
    private AlbumChaptersListData chaptersList;
    /**
     * Paged request object created in messages 1 and 4. Its replies arrive on uiHandler as 200/202
     * or 201, and the footer, the select window and message 5 reuse it by calling refresh with new
     * parameters. It is null until the first load finishes, so those paths test it.
     */
    private AlbumDetailsPage detailsPage;
    

    private String albumUrl;
    private String albumId;
    /**
     * Zero-based index of the 20-chapter block being shown. assignChapterNums uses it to number
     * chapters; the footer, message 5, the select window and message 231 move it.
     */
    private int pageOffset = 0;
    

    /**
     * Page requests in the order they were fetched. Each entry's count records how many chapters
     * it added, so countChaptersBefore can find that page's slice inside chaptersList.mList while
     * detailsPage replays the requests one by one.
     */
    private ArrayList<UploadAlbumData> uploadList = new ArrayList<UploadAlbumData>();

    private String tabTitle = "";
    private int tabIndex = -1;

    private final int pageSize = 100;
    /**
     * Index into uploadList of the request detailsPage is serving; -1 once the replay has used up
     * the list and cleared it.
     */
    private int currentPageIndex = -1;

    /**
     * The adapters are built on these lists, so filling or clearing them here shows on screen
     * after notifyDataSetChanged.
     */
    private ArrayList<CommentData> commentList = new ArrayList<CommentData>();
    private ArrayList<String> selectList = new ArrayList<String>();
    /**
     * Has-more flags for chapters (hasMoreTop, id 0) and comments (hasMoreBottom, id 1), set by
     * updateMoreLayout; the Alt pair is set by updateMoreTip. A tab switch replays them so the
     * footer matches the new mode.
     */
    private boolean hasMoreTop = false;
    private boolean hasMoreBottom = false;
    private boolean hasMoreTopAlt = false;
    private boolean hasMoreBottomAlt = false;
    /**
     * Lets the scroll-to-playing step run once, on whichever of message 1 or 200/202 comes first.
     */
    private boolean firstLoad = true;
    final private int selectDelay = 1001;
    private boolean initialLoad = true;
    private boolean needReload = true;
    private boolean isLoading = false;
    private int sortMode = 1;
    private IWeiboShareAPI weiboShareApi = null;
    private WeiboMultiMessage weiboMessage = null;
    private boolean commentsLoaded = false;
    private boolean logoLoaded = false;
    public final int refreshDelay = 300;
    private int shareIndex = 0;
    private String sortBy = "";
    /**
     * Set to true once when the intent or resolveSortOrder yields "desc" and never flipped by
     * toggleOrder; it only selects which table of footer rules toggleOrder applies.
     */
    private Boolean sortDesc = false;
    /**
     * Set when a range is picked in the select window. From then on pages are fetched ascending,
     * and assignChapterNums reverses them when the display order is descending.
     */
    private boolean reversedPaging = false;
    /**
     * Bumped by each toggleOrder. Messages 1 and 4 hand its value to detailsPage through
     * ChapterIndexProvider, and message 201 acts only when its arg2 equals the current value.
     */
    private int requestCounter = 0;
    /**
     * Collection count shown in the header. -1 means no value yet; otherwise the collect button's
     * local plus or minus one is kept until the server figure moves past it.
     */
    private int collectionCount = -1;
    
    private final int msgAddMore = 1013;
    private final int msgPraiseDone = 1014;
    
    private boolean showPlayAnim = false;
    /**
     * Handles animation and loading-state messages. All work is skipped once the activity is
     * finishing, so delayed messages from the popups cannot touch views after finish.
     */
    private Handler mainHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            if (!AlbumInfoActivity.this.isFinishing())
            {
                switch (msg.what)
                {
                // Codes 0 to 2 only toggle isLoading. They share numbers with uiHandler codes but
                // belong to this separate handler.
                case 0:
                    isLoading = true;
                    break;
                case 1:
                    isLoading = false;
                    break;
                case 2:
                    isLoading = false;
                    break;
                case 1003:
                    // slide the chapter menu in
                    View view = morePopup.getContentView().findViewById(R.id.contentLayout);
                    view.setVisibility(View.VISIBLE);
                    // The panel starts one full height below its place and slides up to it over
                    // 300 ms; fillAfter keeps the end position.
                    int layoutHeight = view.getHeight();
                    TranslateAnimation anim = new TranslateAnimation(0, 0, layoutHeight, 0);
                    anim.setDuration(300);
                    anim.setInterpolator(new AccelerateDecelerateInterpolator());
                    anim.setFillAfter(true);
                    view.startAnimation(anim);
                    break;
                case 1004:
                    // Runs 300 ms after dismissMorePopup starts its slide-out. It clears that
                    // method's guard and then removes the popup.
                    popupClosing = false;
                    if (morePopup != null && morePopup.isShowing())
                    {
                        morePopup.dismiss();
                    }
                    break;
                case msgAddMore:
                    // Posted 800 ms after showCollectionFly starts, matching its animation length.
                    // Hiding the view also re-arms showCollectionFly, which runs only while this
                    // view is not visible.
                    collectionFlyView.setVisibility(View.GONE);
                    break;
                case msgPraiseDone:
                    // Posted by playPraiseAnim when its 800 ms float ends. It gives the popup's
                    // praise button the praised look, a step the praise click handler leaves to
                    // this message.
                    if (morePopup != null)
                    {
                        TextView praiseTextView = (TextView) morePopup.getContentView().findViewById(R.id.praise_text);
                        ImageView praiseImage = (ImageView) morePopup.getContentView().findViewById(R.id.praise_image);
                        CommUtils.setImage(praiseImage, R.drawable.praise_checked);
                        praiseTextView.setTextColor(0xFFFC6137);
                        praiseTextView.setText("已赞");
                    }
                    break;
                default:
                    break;
                }

            }
        }
    };

    /**
     * Receives callbacks from ShareDialog. The only code handled is the one reporting that WeChat
     * is not installed, shown as a toast asking the user to install it first.
     */
    private Handler shareHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            switch (msg.what)
            {
            // WeChat client is not installed
            case ThirdPartyCommon.MSG_WX_NOT_INSTALLED:
                CommUtils.showToast(getApplicationContext(), "您没有安装微信客户端，请下载后使用！");
                break;
            default:
                break;
            }
        }
    };

    /**
     * Number of extra pages message 5 still loads after a details reply. loadAllChapters sets it
     * to 1 when the album has more than 40 chapters, and the footer and the select window set it
     * back to 0.
     */
    private int needRefreshNums = 0;
    /**
     * Chapters per range in the select window; showSelectWindow cuts the chapter count into blocks
     * of this size.
     */
    private int pageLimit = 20;
    /**
     * Names for the mainHandler codes of the chapter menu's slide-in and delayed dismissal; the
     * handler and its callers use the literals 1003 and 1004.
     */
    private final int msgPopupShow = 1003;
    private final int msgPopupHide = 1004;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // count is the tick counter for the tour's message 12, where count / 2 gives the seconds
        // spent on this screen, so it starts from zero on each creation.
        count = 0;
        Bundle bundle = getIntent().getExtras();
        if (bundle != null)
        {
            // A tour launch carries ClearState and the tour data. When the current step names this
            // screen, onCreate schedules the first tick and returns before any views, receivers or
            // handlers are set up.
            boolean clearState = bundle.getBoolean("ClearState", false);
            AppLog.info("Umeng newalbuminfoactivity clearState " + clearState);
            if (clearState)
            {
                UmengData umengData = (UmengData) getIntent().getSerializableExtra("ClearData");
                Message msg = new Message();
                msg.what = 12;
                // The current step is mActivityList[index]. Its showTime becomes arg1, the number
                // of seconds case 12 waits before moving on.
                ActivityItem item = umengData.mActivityList.get(umengData.index);
                if (item.activityName.toLowerCase().equals("newalbuminfoactivity"))
                {
                    msg.arg1 = item.showTime;
                    AppLog.info("Umeng newalbuminfoactivity message.arg1 " + msg.arg1);
                    Bundle bundle1 = new Bundle();
                    bundle1.putSerializable("UmengData", umengData);
                    msg.setData(bundle1);
                    // The first tick comes after 500 ms; case 12 keeps posting itself at that
                    // interval.
                    uiHandler.sendMessageDelayed(msg, 500);
                    return;
                }
            }
        }
        // Both handlers are registered with the base activity before any loading starts.
        addHandler(uiHandler);
        addHandler(mainHandler);
        // The WeChat API object is created and registered with the app id here, so ShareDialog can
        // use WeChat later.
        wxApi = WXAPIFactory.createWXAPI(AlbumInfoActivity.this, AppIds.WX_APP_ID, true);
        wxApi.registerApp(AppIds.WX_APP_ID);
        setContentView(R.layout.activity_album_info);
        // These are the menu entries for this screen. Message 200/202 adds the DJ and community
        // entries once the album details show that they exist.
        mCurActivityShowMenu.add(R.id.menu_err);
        mCurActivityShowMenu.add(R.id.menu_exit);
        setErrorType(ERRORMODEALBUM);
        commentsLoaded = false;
        PlayManager.getInstance().addListener((PlayManager.PlayListener) this);
        IntentFilter flashFilter = new IntentFilter(ACTION_FLASH);
        // The receiver is removed in onDestroy inside a try, so a missing registration does not
        // stop the rest of cleanup.
        registerReceiver(networkReceiver, flashFilter);
        // The list must exist before handleIntent, which stores the album id and URL on it and
        // hands it to the loading thread.
        chaptersList = new AlbumChaptersListData();
        // Order matters here. The list, header and footer views are inflated before initTabs
        // attaches listeners to them and before handleIntent may check the comment tab's radio
        // button.
        initTitleBar();
        setTitleLeftShow();
        initPlayState();
        initListView();
        initHeaderViews();
        initHeaderView();
        initTabs();
        handleIntent(getIntent());
        // handleIntent has stored the intent's album id on chaptersList.album, so the collect icon
        // reflects the local database before any network data arrives.
        if (chaptersList != null && !"".equals(chaptersList.album.id))
        {
            refreshCollectionState(chaptersList.album.id);
        }
        // The dialog is shared by shareAlbum and shareChapter, which toggle it between showing and
        // cancelled.
        shareDialog = new ShareDialog(this);
    }

    @Override
    public void onClick(View v)
    {
        AppLog.debug("dev:onClick");
        super.onClick(v);
        switch (v.getId())
        {
            // menu_dj_info opens the DJ the same way the author image does. menu_incommunity opens
            // the community web page with the album's community id as the mid parameter.
            case R.id.menu_dj_info:
                OpenDjActivity(v);
                break;
            case R.id.menu_incommunity:
                StringBuffer sb = new StringBuffer();
                CommUtils.appendParam(sb, "mid", "" + album.getAlbumCommunityID());
                String url = GetConf.getInstance().getAlbumCommunityUrl();
                ActivityNavigator.openWebPage(this, url, "社区", sb.toString());
                break;
            default:
                break;
        }
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        Bundle bundle = intent.getExtras();
        if (bundle != null)
        {
            // getInt returns 0 when the key is absent, so only an explicit index of 2 switches to
            // the comment tab. The radio listener then changes the adapter mode.
            tabIndex = bundle.getInt(EXTRA_TAB_INDEX);
            if (tabIndex == 2)
            {
                ((RadioButton) radioGroup.getChildAt(tabIndex)).setChecked(true);
            }
        }
        if (weiboShareApi != null)
        {
            weiboShareApi.handleWeiboResponse(intent, this); // 当前应用唤起微博分享后，返回当前应用
        }
    }

    private void initHeaderView()
    {
        // The footer holding moreLayout and addMsgView is inflated here but added to the list only
        // in setupAdapter, so listeners can be attached before the list has an adapter.
        footerView = LayoutInflater.from(this).inflate(R.layout.bottom_item_addmore2, null);
        moreLayout = (LinearLayout) footerView.findViewById(R.id.moreLayout);
        addMsgView = (TextView) footerView.findViewById(R.id.add_msg);
    }

    private void initTabs()
    {
        // Each tab sets the adapter's show mode (0 intro, 1 chapters, 2 comments), shows the
        // header block for it, then replays the stored has-more flags so the footer fits the new
        // mode. Nothing happens until chapterAdapter exists, which is set only in setupAdapter
        // from message 1.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {
            public void onCheckedChanged(RadioGroup group, int checkedId)
            {
                if (chapterAdapter != null)
                {
                    switch (checkedId)
                    {
                    case R.id.tabBtn0:
                        chapterAdapter.setShowMode(0);
                        commLayout.setVisibility(View.GONE);
                        introLayout.setVisibility(View.VISIBLE);
                        // An id of -1 matches neither flag, so in intro mode this only hides the
                        // footer and leaves both flags as they were.
                        updateMoreLayout(-1, false);
                        break;
                    case R.id.tabBtn1:
                        chapterAdapter.setShowMode(1);
                        commLayout.setVisibility(View.GONE);
                        introLayout.setVisibility(View.GONE);
                        // With hasMoreTop true, for example, moreLayout becomes visible in chapter
                        // mode; the Alt flag drives the addMsgView tip the same way.
                        updateMoreLayout(0, hasMoreTop);
                        updateMoreTip(0, hasMoreTopAlt);
                        break;
                    case R.id.tabBtn2:
                        chapterAdapter.setShowMode(2);
                        commLayout.setVisibility(View.VISIBLE);
                        introLayout.setVisibility(View.GONE);
                        updateMoreLayout(1, hasMoreBottom);
                        updateMoreTip(1, hasMoreBottomAlt);
                        break;
                    default:
                        break;
                    }
                    chapterAdapter.notifyDataSetChanged();
                }
            }
        });
        // Toggles the album in the local collection database. Nothing happens until chapters are
        // loaded, because the bean is built from chaptersList; the count changes only when the
        // update returns a positive result.
        collectionLayout.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                CollectionManager iCollectionManager = CollectionManager.getInstance();
                AppDatabaseHelper appDatabaseHelper = AppDatabaseHelper.getInstance(getApplicationContext());
                if (chaptersList != null && chaptersList.mList != null && chaptersList.mList.size() > 0)
                {
                    CollectionBean collBean = CollectionBean.convertAlbum2CollectionBean(chaptersList);
                    CollectionManager.CollType type = iCollectionManager.getCollType(appDatabaseHelper, chaptersList.album.id);
                    if (type == CollectionManager.CollType.COLL_HAVE)
                    {
                        // Removing an existing entry lowers the shown count by one.
                        // refreshAlbumInfo keeps this local value while it stays within one of the
                        // server's count.
                        int res = iCollectionManager.updateCollection(appDatabaseHelper, collBean, "delete");
                        AlbumChecker.getInstance().remove(collBean.rid);
                        if (res > 0)
                        {
                            collectionCount--;
                            collectionCountView.setText(CommUtils.formatCount(collectionCount));
                            CommUtils.showToast(AlbumInfoActivity.this, R.string.Select_Save_delete);
                            refreshCollectionState(chaptersList.album.id);
                        }
                    }
                    else
                    {
                        // Adding the album raises the shown count by one and switches the icon
                        // through refreshCollectionState.
                        int res = iCollectionManager.updateCollection(appDatabaseHelper, collBean, "add");
                        if (res > 0)
                        {
                            collectionCount++;
                            collectionCountView.setText(CommUtils.formatCount(collectionCount));
                            CommUtils.showToast(AlbumInfoActivity.this, R.string.Select_Save_Succeed);
                            refreshCollectionState(chaptersList.album.id);
                        }
                    }
                }
            }
        });
        shareLayout.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                shareAlbum();
            }
        });
        // Starts playback at position 0 of the list in its current order, so after toggleOrder
        // this is the other end of the album.
        playLayout.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                if (chaptersList != null && chaptersList.mList != null && chaptersList.mList.size() > 0)
                {
                    ActivityNavigator.startPlayActivity(AlbumInfoActivity.this, chaptersList, 0, v);
                }
            }
        });
        // In chapter mode the footer requests the next page in the current paging direction. In
        // other modes it only hides the tip and records that no further comments are offered.
        moreLayout.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                if (1 == chapterAdapter.getShowMode())
                {
                    if (detailsPage != null)
                    {
                        // After a range pick on a descending display, paging goes backwards. The
                        // page number drops by one, never below 1, and the page is asked for
                        // ascending because assignChapterNums reverses reversed-paging pages for
                        // display.
                        if (sortBy.equals("desc") && reversedPaging)
                        {
                            pageOffset--;
                            chaptersList.pageNumber--;
                            if( chaptersList.pageNumber<=1 )
                            {
                                chaptersList.pageNumber=1;
                            }
                            
                            updateMoreTip(0, false);
                            UploadAlbumData uploadAlbumData = new UploadAlbumData();
                            uploadAlbumData.amd = albumId;
                            uploadAlbumData.csb = "asc";
                            uploadAlbumData.pno = "" + chaptersList.pageNumber;
                            // The request list is reset to this one page so the 200/202 replay
                            // touches only it. Removing every pending uiHandler message also
                            // cancels a queued message 5, so the automatic next-page chain cannot
                            // fire as well.
                            currentPageIndex = 0;
                            uploadList.clear();
                            needRefreshNums = 0;
                            uiHandler.removeCallbacksAndMessages(null);
                            uploadList.add(uploadAlbumData);
                            detailsPage.refresh(uploadList.get(currentPageIndex));
                        }
                        else
                        {
                            // Otherwise the page moves forward, capped at allNumber; on page 3 of
                            // 3, for example, page 3 is asked for again.
                            pageOffset++;
                            chaptersList.pageNumber++;
                            if( chaptersList.pageNumber>=chaptersList.allNumber )
                            {
                                chaptersList.pageNumber=chaptersList.allNumber;
                            }
                            updateMoreTip(0, false);
                            UploadAlbumData uploadAlbumData = new UploadAlbumData();
                            uploadAlbumData.amd = albumId;
                            uploadAlbumData.csb = sortBy;
                            uploadAlbumData.pno = "" + chaptersList.pageNumber;
                            currentPageIndex = 0;
                            uploadList.clear();
                            needRefreshNums = 0;
                            uiHandler.removeCallbacksAndMessages(null);
                            uploadList.add(uploadAlbumData);
                            detailsPage.refresh(uploadList.get(currentPageIndex));
                        }
                    }
                }
                else
                {
                    // On the comment tab the footer only hides the tip and records that no more
                    // comments are offered.
                    addMsgView.setVisibility(View.GONE);
                    updateMoreTip(1, false);
                }

            }
        });
        addCommentView.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // Commenting needs a signed-in user. Otherwise a login prompt is shown, and when
                // signed in the editor opens for this album id with the album name as its title.
                if (!UserManager.getInstance().isLogin())
                {
                    CommUtils.showLoginTip(AlbumInfoActivity.this, AlbumInfoActivity.this.getString(R.string.send_comment_no_login));
                } else
                {
                    String aName = (album != null) ? album.name : "";
                    UploadCommentData data = new UploadCommentData();
                    data.rid = AlbumInfoActivity.this.albumId;
                    data.rtp = "album";
                    ActivityNavigator.openCommentEditor(AlbumInfoActivity.this, data, aName);
                }
            }
        });
        downloadLayout.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                 // Download runs the same checks as the adapter's download message, 996.
                 downloadAlbum();
            }
        });
        albumNameView.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // The owner name acts like the author image and opens the DJ.
                authorImage.performClick();
            }
        });
        backImage.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // The cover and the intro text both open the full intro screen for the loaded
                // album.
                ActivityNavigator.openAlbumIntro(AlbumInfoActivity.this, album, showPlayAnim);
            }
        });
        introView.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                ActivityNavigator.openAlbumIntro(AlbumInfoActivity.this, album, showPlayAnim);
            }
        });
        authorImage.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                OpenDjActivity(view);

            }
        });
    }

    protected void shareChapter(GeneralBaseData data)
    {
        // Tapping share while the dialog is showing cancels it. Otherwise the dialog is filled
        // from this chapter and shown, with shareHandler receiving its notices.
        if (data != null)
        {
            if (shareDialog.isShowing())
            {
                shareDialog.cancel();
            }
            else
            {
                SharedData sharedData = new SharedData();
                sharedData.init(data);
                shareDialog.setShareData(sharedData, shareHandler);
                shareDialog.show();
            }
        }
    }

    protected void shareAlbum()
    {
        if (shareDialog.isShowing())
        {
            shareDialog.cancel();
        }
        else
        {
            if (album != null)
            {
                // The play URL is filled only when the album has none. With ten chapters,
                // shareIndex 3 uses chapter 3's URL, while shareIndex -1 (from case 997) falls
                // back to chapter 0.
                if (TextUtils.isEmpty(album.share_play_url))
                {
                    if (chaptersList.mList.size() > shareIndex && shareIndex >= 0)
                        album.share_play_url = chaptersList.mList.get(shareIndex).share_play_url;
                    else if (chaptersList.mList.size() > 0)
                        album.share_play_url = chaptersList.mList.get(0).share_play_url;
                }
                if (chaptersList.mList.size() != 0)
                {
                    // album.url is set to the first chapter's URL in the current order each time
                    // the album is shared.
                    album.url = ((GeneralBaseData) chaptersList.mList.get(0)).url;
                }
                SharedData sharedData = new SharedData();
                sharedData.init(album);
                shareDialog.setShareData(sharedData, shareHandler);
                shareDialog.show();
            }
        }
    }

    public void OpenDjActivity(View view)
    {
        // The DJ's own click handler opens its page when the album has a DJ with an id. Otherwise
        // a toast says there is no anchor information.
        if (album != null && album.getAlbumDJData() != null)
        {
            if (!TextUtils.isEmpty(album.getAlbumDJData().id))
            {
                album.getAlbumDJData().onClick(view);
            }
            else
            {
                Toast.makeText(this, "暂无主播信息", Toast.LENGTH_SHORT).show();
            }
        }
        else
        {
            Toast.makeText(this, "暂无主播信息", Toast.LENGTH_SHORT).show();
        }
    }

    public void toggleOrder()
    {
        // Flips between ascending and descending without a new request. The footer is re-evaluated
        // for the new direction, then the loaded chapters are reversed in place, and
        // requestCounter is bumped so message 201 ignores replies carrying the older value.
        requestCounter++;
        if (sortDesc)
        {
            // With reversedPaging the footer hides at the edge the new direction heads toward: at
            // the last page (pageNumber == allNumber) when switching to ascending, or at page 1
            // when switching to descending.
            if (reversedPaging)
            {
                if (sortBy.equals("desc"))
                {
                    sortBy = "asc";
                    if (chaptersList.pageNumber == chaptersList.allNumber)
                    {
                        updateMoreLayout(0, false);
                    }
                    else
                    {
                        updateMoreLayout(0, true);
                    }
                }
                else
                {
                    sortBy = "desc";
                    if (chaptersList.pageNumber == 1)
                    {
                        updateMoreLayout(0, false);
                    }
                    else
                    {
                        updateMoreLayout(0, true);
                    }
                }
            }
            else
            {
                // For a descending album without reversed paging, switching to ascending hides the
                // footer at page 1 or when pageNumber - pageOffset is 1; switching to descending
                // hides it at the last page. For example, pageNumber 4 with pageOffset 3 gives 1,
                // so the footer hides.
                if (sortBy.equals("desc"))
                {
                    sortBy = "asc";
                    if (chaptersList.pageNumber == 1 || chaptersList.pageNumber - pageOffset == 1)
                    {
                        updateMoreLayout(0, false);
                    }
                    else
                    {
                        updateMoreLayout(0, true);
                    }
                }
                else
                {
                    sortBy = "desc";
                    if (chaptersList.pageNumber == chaptersList.allNumber)
                    {
                        updateMoreLayout(0, false);
                    }
                    else
                    {
                        updateMoreLayout(0, true);
                    }
                }
            }
        }
        else
        {
            if (reversedPaging)
            {
                if (sortBy.equals("desc"))
                {
                    sortBy = "asc";
                    if (chaptersList.pageNumber == chaptersList.allNumber)
                    {
                        updateMoreLayout(0, false);
                    }
                    else
                    {
                        updateMoreLayout(0, true);
                    }
                }
                else
                {
                    sortBy = "desc";
                    if (chaptersList.pageNumber == 1)
                    {
                        updateMoreLayout(0, false);
                    }
                    else
                    {
                        updateMoreLayout(0, true);
                    }
                }
            }
            else
            {
                // An ascending album mirrors that. Switching to ascending hides the footer at the
                // last page, and switching to descending hides it at page 1 or when pageNumber -
                // pageOffset is 1.
                if (sortBy.equals("desc"))
                {
                    sortBy = "asc";
                    if (chaptersList.pageNumber == chaptersList.allNumber)
                    {
                        updateMoreLayout(0, false);
                    }
                    else
                    {
                        updateMoreLayout(0, true);
                    }
                }
                else
                {
                    sortBy = "desc";
                    if (chaptersList.pageNumber == 1 || chaptersList.pageNumber - pageOffset == 1)
                    {
                        updateMoreLayout(0, false);
                    }
                    else
                    {
                        updateMoreLayout(0, true);
                    }
                }
            }

        }
        AppLog.debug("orderLayout csb " + sortBy);
        AlbumChaptersListData newlist = new AlbumChaptersListData();
        // The list is reversed by copying it backwards into a new list and then refilling the same
        // list object the adapter holds; [1,2,3] becomes [3,2,1]. The adapter is told the new
        // order so it can label the chapters.
        for (int i = chaptersList.mList.size() - 1; i >= 0; i--)
        {
            newlist.mList.add(chaptersList.mList.get(i));
        }
        chaptersList.mList.clear();
        chaptersList.mList.addAll(newlist.mList);
        chapterAdapter.setSortBy(sortBy);
        chapterAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // A tour launch returned from onCreate before chaptersList and the views existed, so the
        // refresh is skipped here as well.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null)
        {
            boolean clearState = bundle.getBoolean("ClearState", false);
            if (clearState)
            {
                return;
            }
        }
        // The collect icon is read again from the database on every resume, so it matches the
        // stored state after other screens.
        if (chaptersList != null && !"".equals(chaptersList.album.id))
        {
            refreshCollectionState(chaptersList.album.id);
        }
        // lastNumsRange is rebuilt from the first chapter's number so the select window highlights
        // the range now shown. A first chapter numbered 1 clears it and lets showSelectWindow
        // choose a default.
        if (chaptersList != null && chaptersList.mList.size() >= 1)
        {
            ChaptersData data = (ChaptersData) chaptersList.mList.get(0);
            if (data.nums.equals("1"))
            {
                lastNumsRange = "";
            }
            else
            {
                // The number must parse as an int. For example, first chapter 25 gives "6-25" when
                // descending and "25-44" when ascending; descending numbers of 19 or less start at
                // 1, such as "1-15".
                int selectIndex = Integer.parseInt(data.nums);
                if (sortBy.equals("desc"))
                {
                    int max = (selectIndex > 19) ? (selectIndex - 19) : 1;
                    lastNumsRange = max + "-" + selectIndex;
                }
                else
                {
                    lastNumsRange = selectIndex + "-" + (selectIndex + 19);
                }
            }
        }
        else
        {
            lastNumsRange = "";
        }
    }

    private void downloadAlbum()
    {
        // This needs external storage. It then opens the download screen only if some loaded
        // chapter has a download point other than the 99999 that getDownloadPoint returns when it
        // finds none; otherwise a toast says the resource can't be downloaded yet.
        if (CommUtils.hasSdcard())
        {
            if (hasDownloadableChapter())
            {
                ActivityNavigator.openAlbumDownload(this, albumId, albumUrl);
            }
            else
            {
                Toast.makeText(AlbumInfoActivity.this,
                        "此资源暂不支持下载。",
                        Toast.LENGTH_LONG).show();
            }
        }
        else
        {
            CommUtils.showToast(this, "请插入SD卡");
        }
    }

    private boolean hasDownloadableChapter()
    {
        boolean hasDownloadableChapter = false;
        // Stops at the first chapter whose point differs from 99999; an empty chapter list gives
        // false.
        for (int i = 0; i < chaptersList.mList.size(); i++)
        {
            if (getDownloadPoint(chaptersList.mList.get(i)) != 99999)
            {
                hasDownloadableChapter = true;
                break;
            }
        }
        return hasDownloadableChapter;
    }

    private int getDownloadPoint(GeneralBaseData baseData)
    {
        // AodData and ChaptersData carry download_point. Any other type, or null, returns the
        // 99999 default.
        int downloadPoint = 99999;
        if (baseData != null)
        {
            if (baseData instanceof AodData)
            {
                downloadPoint = ((AodData) baseData).download_point;
            }
            else if (baseData instanceof ChaptersData)
            {
                downloadPoint = ((ChaptersData) baseData).download_point;
            }
        }
        return downloadPoint;
    }

    private void setupAdapter()
    {
        // The header and footer are added only when missing, so calling this again does not stack
        // duplicates. The new adapter shares chaptersList, commentList and selectList by
        // reference.
        if (listView.getHeaderViewsCount() == 0)
        {
            listView.addHeader(headerView);
        }
        if (listView.getFooterViewsCount() == 0)
        {
            listView.addFooter(footerView);
        }
        chapterAdapter = new ChapterAdapter(this, chaptersList, commentList, selectList, uiHandler);
        // An intent tab index of 2 starts the adapter in comment mode, matching the tab
        // handleIntent has already checked.
        if (tabIndex == 2)
        {
            chapterAdapter.setShowMode(tabIndex);
        }
        listView.setAdapter(chapterAdapter);
    }

    private void initHeaderViews()
    {
        headerView = LayoutInflater.from(this).inflate(R.layout.album_list_info_header2, null);

        communityView = (Layout_CommunityItem_Enter_1x1) headerView.findViewById(R.id.community);
        communityView.setTextColor(0xFFFFFFFF);

        albumNameView = (TextView) headerView.findViewById(R.id.album_name);
        listenNameView = (TextView) headerView.findViewById(R.id.listen_name);
        playCountView = (TextView) headerView.findViewById(R.id.play_count);
        introView = (TextView) headerView.findViewById(R.id.intro_album);
        booksView = (TextView) headerView.findViewById(R.id.books);
        updateTimeView = (TextView) headerView.findViewById(R.id.update);
        collectionCountView = (TextView) headerView.findViewById(R.id.collection_count);
        collectionFlyView = (TextView) headerView.findViewById(R.id.collection_fly);
        authorImage = (ImageView) headerView.findViewById(R.id.authorImage);
        authorTipsImage = (ImageView) headerView.findViewById(R.id.authorTips);
        collectionImage = (ImageView) headerView.findViewById(R.id.collection);
        shareImage = (ImageView) headerView.findViewById(R.id.share);
        playImage = (ImageView) headerView.findViewById(R.id.play);
        collectionLayout = (LinearLayout) headerView.findViewById(R.id.collectionLayout);
        shareLayout = (LinearLayout) headerView.findViewById(R.id.shareLayout);
        playLayout = (LinearLayout) headerView.findViewById(R.id.playLayout);
        backImage01 = (ImageView) headerView.findViewById(R.id.backImage01);
        backImage = (ImageView) headerView.findViewById(R.id.backImage);
        ImageLoader.getInstance().displayImage("", backImage, SolteTroApplication.getAlbumHeadOption());
        // The decorative header background can exceed the available memory. On OutOfMemoryError
        // both header images fall back to the default play background colour.
        try
        {
            backImage01.setBackgroundResource(R.drawable.list_header_image_1);
        }
        catch(OutOfMemoryError e)
        {
            backImage.setBackgroundColor(getResources().getColor(R.color.play_bg_default));
            backImage01.setBackgroundColor(getResources().getColor(R.color.play_bg_default));
        }
        radioGroup = (RadioGroup) headerView.findViewById(R.id.radioGroup);
        commLayout = (RelativeLayout) headerView.findViewById(R.id.commLayout);
        introLayout = (RelativeLayout) headerView.findViewById(R.id.introLayout);
        addCommentView = (TextView) headerView.findViewById(R.id.addComment);
        downloadLayout = (LinearLayout) headerView.findViewById(R.id.downloadLayout);
        commentCountView = (TextView) headerView.findViewById(R.id.commentCount);
        // The community card stays hidden until case 1500/1502 receives posts. The subscriber and
        // update labels show placeholders until refreshAlbumInfo fills them.
        communityView.setVisibility(View.GONE);
        booksView.setText("0人订阅");

        updateTimeView.setText("刚刚更新");
    }

    private void initListView()
    {
        listView = (HeaderListView1) findViewById(R.id.listView);
        listView.setFooterDividersEnabled(true);
        linesView = findViewById(R.id.lines);
        listView.setTitleBackInterface(this);
        // When scrolling stops with the last row visible, the chapter footer is clicked
        // automatically, so reaching the bottom loads the next page. It fires only while
        // hasMoreTop is set and the tip is not gone, so the rules in updateMoreLayout and
        // updateMoreTip decide it.
        listView.setOnScrollListener(new AbsListView.OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {
                switch (scrollState)
                {
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                    if (view.getLastVisiblePosition() == (view.getCount() - 1))
                    {
                        if (hasMoreTop)
                        {
                            if (addMsgView.getVisibility() != View.GONE)
                                moreLayout.performClick();
                        }
                    }
                    lastVisiblePosition = view.getLastVisiblePosition();
                    if (view.getFirstVisiblePosition() == 0)
                    {
                    }
                    break;
                default:
                    break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
            {
            }
        });
    }

    private void scrollToPosition(int position)
    {
        listView.setSelection(position);
    }

    private void handleIntent(Intent intent)
    {
        Bundle bundle = intent.getExtras();
        if (bundle != null)
        {
            // Every parameter comes from the extras. Without extras nothing loads and only a log
            // line is written.
            albumUrl = bundle.getString(EXTRA_URL);
            albumId = bundle.getString(EXTRA_ID);
            tabTitle = bundle.getString(EXTRA_TAB_TITLE);
            showPlayAnim = bundle.getBoolean(EXTRA_SHOW_PLAY_ANIM);
            // sortBy may be null here, and TextUtils.equals accepts null. loadAllChapters later
            // replaces it with the album's own sort_by.
            sortBy = bundle.getString(EXTRA_SORTBY);
            if (TextUtils.equals(sortBy, "desc"))
            {
                sortDesc = true;
            }
            if (showPlayAnim)
            {
            }
            if (!"".equals(tabTitle))
            {
                setTitle(tabTitle);
            }
            // Tab index 2 checks the comment radio button and shows the comment header block
            // before any data loads.
            tabIndex = bundle.getInt(EXTRA_TAB_INDEX);
            if (tabIndex == 2)
            {
                ((RadioButton) radioGroup.getChildAt(tabIndex)).setChecked(true);
                commLayout.setVisibility(View.VISIBLE);
                introLayout.setVisibility(View.GONE);
            }

            // The id and URL are stored before the thread starts because loadAllChapters and
            // refreshCollectionState read them.
            chaptersList.album.id = albumId;
            chaptersList.refreshUrl = albumUrl;
            AppLog.debug("请传入正确的参数：" + albumUrl + " " + albumId + "tab_title " + tabTitle);
            // The thread is built once. handleIntent is called only from onCreate, so the thread
            // is started once per activity.
            if (loadThread == null)
            {
                loadThread = new Thread()
                {
                    @Override
                    public void run()
                    {
                        loadAllChapters();
                    }
                };
            }
            loadThread.start();
        }
        else
        {
            AppLog.debug("请传入正确的参数：" + albumUrl + " " + albumId);
        }
    }

    private void loadComments()
    {
        // The guard makes the album's comments be requested once, however many load messages
        // arrive. The reply comes back to uiHandler, where case 230 fills commentList;
        // networkReceiver sends the same request when it refreshes.
        if (!commentsLoaded)
        {
            commentsLoaded = true;
            UploadCommentData uploadCommentData = new UploadCommentData();
            uploadCommentData.rtp = "album";
            uploadCommentData.rid = albumId;
            uploadCommentData.mcd = "-1";
            commentPage = new CommentPage(null, uploadCommentData, uiHandler, this);
            commentPage.setShowWaitDialogState(false);
            commentPage.refresh(uploadCommentData);
        }
    }

    private AlbumChaptersListData assignChapterNums(AlbumChaptersListData servers)
    {
        AppLog.debug(sortBy + " indexForNums " + pageOffset);

        // Numbers each chapter of one fetched page by its place in the whole album and returns the
        // page in display order. The same objects are renumbered, not copies, and the chapter
        // footer is updated for whether more pages remain.
        AlbumChaptersListData serverNums = new AlbumChaptersListData();

        // An empty sort falls back to the album's sort_by, or to "desc".
        if (TextUtils.isEmpty(sortBy))
            resolveSortOrder();
        if (chapterAdapter != null)
            chapterAdapter.setSortBy(sortBy);
        if (sortBy.equals("desc"))
        {
            // Pages picked in the select window arrive ascending, so the page is reversed and
            // counted down from the end of its block: startIndex is (pageOffset + 1) * 20, capped
            // at the chapter count. With 45 chapters and pageOffset 2 this is min(60, 45) = 45, so
            // the chapters read 45, 44, and so on down to 41.
            if (reversedPaging)
            {
                int startIndex = ((pageOffset + 1) * 20) > CommUtils.parseInt(album.chapters_count) ? CommUtils.parseInt(album.chapters_count) : (pageOffset + 1)
                        * 20;
                for (int i = servers.mList.size() - 1; i >= 0; i--)
                {
                    serverNums.mList.add(servers.mList.get(i));
                }
                for (int i = 0; i < serverNums.mList.size(); i++)
                {
                    ChaptersData oldData = (ChaptersData) serverNums.mList.get(i);
                    oldData.nums = (startIndex - i) + "";
                    AppLog.debug(sortBy + " ((ChaptersData)data.mList.get(i)).nums " + oldData.nums + " mChaptersListData.pageNumber " + chaptersList.pageNumber);
                }
                // When paging backwards, more remains unless page 1 is showing.
                if (chaptersList.pageNumber == 1)
                {
                    updateMoreLayout(0, false);
                }
                else
                {
                    updateMoreLayout(0, true);
                }
            }
            else
            {
                // Ordinary descending pages arrive newest first. The first page starts at the
                // chapter count, later ones at count - 20 * pageOffset, or at count % 20 once
                // fewer than 20 remain; with 45 chapters, offsets 0, 1 and 2 start at 45, 25 and
                // 5.
                int startIndex = 0;
                if (album != null)
                {
                    int size = CommUtils.parseInt(album.chapters_count);
                    if (pageOffset == 0)
                    {
                        startIndex = size;
                    }
                    else
                    {
                        startIndex = ((size - (20 * pageOffset) >= 20) ? (size - (20 * pageOffset)) : (size
                                % 20));
                    }
                }
                for (int i = 0; i < servers.mList.size(); i++)
                {
                    ChaptersData oldData = (ChaptersData) servers.mList.get(i);
                    oldData.nums = (startIndex - i) + "";
                    serverNums.mList.add(servers.mList.get(i));
                }

                // More remains until pageNumber reaches allNumber.
                if (chaptersList.pageNumber >= chaptersList.allNumber)
                {
                    updateMoreLayout(0, false);
                }
                else
                {
                    updateMoreLayout(0, true);
                }
            }
        }
        else
        {
            // Ascending pages count up from pageOffset * 20 + 1, so with pageOffset 2 the chapters
            // read 41, 42, and so on.
            int startIndex = pageOffset * 20;
            for (int i = 0; i < servers.mList.size(); i++)
            {
                ChaptersData oldData = (ChaptersData) servers.mList.get(i);
                oldData.nums = (startIndex + i + 1) + "";
                AppLog.debug(sortBy + " ((ChaptersData)data.mList.get(i)).nums " + oldData.nums + " mChaptersListData.pageNumber " + chaptersList.pageNumber);
                serverNums.mList.add(servers.mList.get(i));
            }

            if (chaptersList.pageNumber == chaptersList.allNumber)
            {
                updateMoreLayout(0, false);
            }
            else
            {
                updateMoreLayout(0, true);
            }
        }
        return serverNums;
    }

    private void loadAllChapters()
    {
        // Runs on loadThread. Each AlbumDetailsPage is built without a handler and its mData is
        // read at once; the loop follows each page's moreData id until the id is missing, not past
        // the current page, or a page comes back empty. Each page's request is added to uploadList
        // with its chapter count, and message 1 is sent at the end whatever happened.
        try
        {
            UploadAlbumData uploadAlbumData = new UploadAlbumData();
            uploadAlbumData.pno = "1";
            uploadAlbumData.amd = albumId;
            // The first page is always asked for ascending; later pages use the album's sort.
            uploadAlbumData.csb = "asc";
            chaptersList.pageNumber = CommUtils.parseInt(uploadAlbumData.pno);
            while (true)
            {
                AlbumDetailsPage detailsPage = new AlbumDetailsPage(albumUrl, uploadAlbumData, null, null, true);
                if (detailsPage.mData.size() > 0 && detailsPage.mData.get(0).mData.mList.size() > 0)
                {
                    AlbumChaptersListData servers = detailsPage.mData.get(0).mData;
                    // The album metadata and sort order are taken from the first page that has
                    // chapters, and this overwrites the sortBy read from the intent.
                    if (album == null)
                    {
                        album = (AlbumData) servers.album;
                        album.uptime = detailsPage.uptime;
                        sortBy = album.sort_by;
                        chaptersList.album = album;
                    }
                    AlbumChaptersListData serverNums = assignChapterNums(servers);
                    int chaptersCount = CommUtils.parseInt(album.chapters_count);
                    // Albums with more than 40 chapters get one extra page through message 5 after
                    // the details reply.
                    if (chaptersCount > 40)
                    {
                        needRefreshNums = 1;
                    }
                    else
                    {
                        needRefreshNums = 0;
                    }
                    chaptersList.pageNumber = CommUtils.parseInt(uploadAlbumData.pno);
                    // allNumber is the chapter count divided by 20, rounded up: 40 chapters give 2
                    // pages and 45 give 3.
                    if (chaptersCount % 20 == 0)
                    {
                        chaptersList.allNumber = CommUtils.parseInt(album.chapters_count) / 20;
                    }
                    else
                    {
                        chaptersList.allNumber = CommUtils.parseInt(album.chapters_count) / 20 + 1;
                    }
                    AppLog.debug("第" + uploadAlbumData.pno + "页: " + serverNums.mList.size() + " uploadAlbumData.csb " + uploadAlbumData.csb + " mChaptersListData.allNumber "
                            + chaptersList.allNumber + " needRefreshNums " + needRefreshNums + " mChaptersListData.pageNumber " + chaptersList.pageNumber);
                    // The stored count lets updateChapters find and replace this page's slice
                    // later.
                    uploadAlbumData.count = serverNums.mList.size();
                    chaptersList.mList.addAll(serverNums.mList);
                    chaptersList.moreData = serverNums.moreData;
                    uploadList.add(uploadAlbumData);
                    if (serverNums.moreData == null)
                        break;
                    // A next-page id that is not past the current one would repeat pages without
                    // end, so the loop stops.
                    if (CommUtils.parseInt(((MoreData) serverNums.moreData).id) <= CommUtils.parseInt(uploadAlbumData.pno))
                    {
                        AppLog.debug("albumInfo", "更多的页码小于当前页面，退出循环 moreData: " + ((MoreData) serverNums.moreData).id + " "
                                + uploadAlbumData.pno);
                        break;
                    }
                    uploadAlbumData = new UploadAlbumData();
                    uploadAlbumData.amd = albumId;

                    uploadAlbumData.pno = ((MoreData) serverNums.moreData).id;
                    uploadAlbumData.csb = sortBy;
                }
                else
                {
                    break;
                }
            }
        }
        catch (Exception e)
        {
            AppLog.error(e);
        }
        // Message 1 is sent even after an exception, so the screen always leaves its loading stage
        // with whatever chapters were fetched.
        if (uiHandler != null)
        {
            uiHandler.sendEmptyMessage(1);
        }
    }

    private String pendingPno = "";

    private void loadChaptersFromPage()
    {
        // Same loop as loadAllChapters, but it starts at pendingPno (page 1 when empty), uses
        // sortBy for the first request as well, and posts message 4 when done.
        try
        {
            UploadAlbumData uploadAlbumData = new UploadAlbumData();
            if (TextUtils.isEmpty(pendingPno))
                uploadAlbumData.pno = "1";
            else
                uploadAlbumData.pno = pendingPno;
            AppLog.debug("uploadAlbumData.pno  " + uploadAlbumData.pno + " csb " + sortBy);
            uploadAlbumData.amd = albumId;
            uploadAlbumData.csb = sortBy;

            while (true)
            {
                AlbumDetailsPage detailsPage = new AlbumDetailsPage(albumUrl, uploadAlbumData, null, null, true);
                if (detailsPage.mData.size() > 0 && detailsPage.mData.get(0).mData.mList.size() > 0)
                {
                    AlbumChaptersListData servers = detailsPage.mData.get(0).mData;
                    AppLog.debug("第" + uploadAlbumData.pno + "页: " + servers.mList.size() + " moreData: " + servers.moreData);
                    if (album == null)
                    {
                        album = (AlbumData) servers.album;
                        album.uptime = detailsPage.uptime;
                        chaptersList.album = album;
                    }
                    AlbumChaptersListData serverNums = assignChapterNums(servers);
                    uploadAlbumData.count = serverNums.mList.size();

                    chaptersList.mList.addAll(serverNums.mList);

                    chaptersList.moreData = serverNums.moreData;
                    uploadList.add(uploadAlbumData);
                    if (serverNums.moreData == null)
                        break;
                    if (CommUtils.parseInt(((MoreData) serverNums.moreData).id) <= CommUtils.parseInt(uploadAlbumData.pno))
                    {
                        AppLog.debug("albumInfo", "更多的页码小于当前页面，退出循环 moreData: " + ((MoreData) serverNums.moreData).id + " "
                                + uploadAlbumData.pno);
                        break;
                    }

                    uploadAlbumData = new UploadAlbumData();
                    uploadAlbumData.amd = albumId;
                    uploadAlbumData.pno = ((MoreData) serverNums.moreData).id;
                    uploadAlbumData.csb = sortBy;
                }
                else
                {
                    break;
                }
            }
        }
        catch (Exception e)
        {
            AppLog.error(e);
        }
        if (uiHandler != null)
        {
            uiHandler.sendEmptyMessage(4);
        }
    }

    public void updateChapters(boolean refresh)
    {
        // With refresh false this only redraws, which messages 1 and 4 use after the thread has
        // filled chaptersList. With refresh true it takes detailsPage's current result, removes
        // the slice the current request filled before, and merges the new chapters into that
        // place.
        if (refresh && detailsPage.mData.size() > 0)
        {
            AlbumChaptersListData servers = detailsPage.mData.get(0).mData;
            // Only the last request of the replay may set the list's next-page marker.
            if (currentPageIndex == uploadList.size() - 1)
            {
                chaptersList.moreData = servers.moreData;
            }
            // The album object is replaced by the server copy on each reply, and the header data
            // is refreshed from it.
            album = (AlbumData) servers.album;
            setAlubmData(album);
            chaptersList.album = album;
            album.uptime = this.detailsPage.uptime;
            int chaptersCount = 0;
            if (album != null)
            {
                chaptersCount = CommUtils.parseInt(album.chapters_count);
            }
            // allNumber is set before assignChapterNums runs, because the footer rules there
            // compare pageNumber with it.
            if (chaptersCount % 20 == 0)
            {
                chaptersList.allNumber = CommUtils.parseInt(album.chapters_count) / 20;
            }
            else
            {
                chaptersList.allNumber = CommUtils.parseInt(album.chapters_count) / 20 + 1;
            }
            AlbumChaptersListData serverNums = assignChapterNums(servers);
            AppLog.debug(" mChaptersListData.allNumber " + chaptersList.allNumber + " needRefreshNums " + needRefreshNums
                    + " mChaptersListData.pageNumber " + chaptersList.pageNumber);

            if (currentPageIndex >= 0 && currentPageIndex < uploadList.size())
            {
                // The slice for request i starts after the chapters of requests 0 to i-1; counts
                // of 20 and 20, for example, place request 2 at index 40.
                UploadAlbumData lastPageInfo = uploadList.get(currentPageIndex);
                int chaptersBefore = countChaptersBefore();

                if (chaptersBefore >= 0 && lastPageInfo.count > 0)
                {
                    AppLog.debug("albumInfo", "remove begin: start: " + chaptersBefore + " count: " + lastPageInfo.count + " size: " + chaptersList.mList.size());
                    // Removes count items at the same index, stopping early if the list runs
                    // short, so the old slice is gone before the merge fills it again.
                    for (int i = 0; i < lastPageInfo.count; i++)
                    {
                        if (chaptersList.mList.size()>chaptersBefore)
                            chaptersList.mList.remove(chaptersBefore);
                    }
                    AppLog.debug("albumInfo", "remove end: start: " + chaptersBefore + " count: " + lastPageInfo.count + " size: " + chaptersList.mList.size());
                    mergeChapterList(serverNums, chaptersList, chaptersBefore);
                    lastPageInfo.count = serverNums.mList.size();
                }
                else
                {
                    // countChaptersBefore is never negative, so this branch runs when the request
                    // had no recorded chapters; the new ones are then added at the end.
                    mergeChapterList(serverNums, chaptersList, -1);
                    lastPageInfo.count = serverNums.mList.size();
                }
            }
            else
            {
                // With no valid current request, for example after the replay cleared uploadList,
                // new chapters are added at the end.
                mergeChapterList(serverNums, chaptersList, -1);
            }
        }
        chapterAdapter.notifyDataSetChanged();
    }

    private void mergeChapterList(AlbumChaptersListData servers, AlbumChaptersListData localChapters, int startIndex)
    {
        // Adds each server chapter that is not already in the local list, comparing with equals.
        // When startIndex is inside the list, additions go in one after another from there;
        // otherwise they go at the end. For example, local [A,B,E,F], startIndex 2 and server
        // [C,D,A] give [A,B,C,D,E,F].
        int insertCount = 0;
        for (int i = 0; i < servers.mList.size(); i++)
        {
            boolean find = false;
            for (int j = 0; j < localChapters.mList.size(); j++)
            {
                if (servers.mList.get(i).equals(localChapters.mList.get(j)))
                {
                    find = true;
                    break;
                }
            }
            if (!find)
            {
                if (startIndex >= 0 && startIndex + insertCount <= localChapters.mList.size())
                    localChapters.mList.add(startIndex + insertCount++, servers.mList.get(i));
                else
                    localChapters.mList.add(servers.mList.get(i));
            }
        }
    }

    private int countChaptersBefore()
    {
        // Sums the counts of the requests before currentPageIndex; 0 when the index is past the
        // list.
        int chaptersBeforeCount = 0;
        if (currentPageIndex < uploadList.size())
        {
            for (int i = 0; i < currentPageIndex; i++)
            {
                chaptersBeforeCount += uploadList.get(i).count;
            }
        }
        return chaptersBeforeCount;
    }

    private void resolveSortOrder()
    {
        // Only an empty sortBy is replaced, by the album's sort_by or else "desc". sortDesc is set
        // when the result is "desc" and is never cleared here.
        if (TextUtils.isEmpty(sortBy))
        {
            if (album == null || TextUtils.isEmpty(album.sort_by))
            {
                sortBy = "desc";
            }
            else
            {
                if (album != null)
                    sortBy = album.sort_by;
            }
        }
        if (sortBy.equals("desc"))
        {
            sortDesc = true;
        }
    }

    private void refreshAlbumInfo()
    {
        if (album != null)
        {
            // The cover logo is loaded into the header once per screen, on the first pass that has
            // a logo.
            if (!TextUtils.isEmpty(album.logo) && !logoLoaded)
            {
                logoLoaded = true;
                CommUtils.displayImage(backImage, album.logo, SolteTroApplication.getAlbumHeadOption());
            }
            int topWidth = CommUtils.dip2px(AlbumInfoActivity.this, 156);
            int livBottomHeight = CommUtils.getScreenWidth() - topWidth;
            new AppraiseApi(null).fetch(album.logo, mainHandler);
            // The first owner's nickname and photo head the album when owners exist; otherwise the
            // album name is shown.
            if (album.ownerList.size() > 0)
            {
                albumNameView.setText(album.ownerList.get(0).nickname.trim());
                if (!TextUtils.isEmpty(album.ownerList.get(0).user_photo))
                {
                    authorImage.setVisibility(View.VISIBLE);
                    CommUtils.displayImage(authorImage, album.ownerList.get(0).user_photo, SolteTroApplication.getDjOption());
                }
            }
            else
            {
                albumNameView.setText(album.name.trim());
            }
            // The album name becomes the title only when the intent gave no tab title.
            if (TextUtils.isEmpty(tabTitle))
            {
                setTitle(album.name);
            }
            listenNameView.setText(album.listened_count);
            // An empty intro is made INVISIBLE rather than GONE, so the header keeps its height.
            if (TextUtils.isEmpty(album.intro))
            {
                introView.setVisibility(View.INVISIBLE);
                introView.setText(album.intro);
            }
            else
            {
                introView.setVisibility(View.VISIBLE);
                introView.setText(album.intro);
            }
            booksView.setText(album.collectionCount + "人订阅");

            updateTimeView.setText(CommUtils.formatUpdateTime(album.uptime) + "更新");
            collectionLayout.setContentDescription("点击收藏专辑" + album.name);
            shareLayout.setContentDescription("点击分享专辑" + album.name);
            playLayout.setContentDescription("点击播放专辑" + album.name);
            collectionLayout.setContentDescription("收藏专辑" + album.name);
            shareLayout.setContentDescription("分享专辑" + album.name);
            playLayout.setContentDescription("播放专辑" + album.name);
            albumNameView.setContentDescription("专辑名称" + album.name);
            commentCountView.setText("共" + album.comment_count + "条评论");
            commentCountView.setContentDescription("专辑评论共" + album.comment_count + "条评论");
            playCountView.setText(album.listened_count);
            playCountView.setContentDescription("专辑收听量" + CommUtils.formatCount(album.listened_count_));
            // The server count is taken when none is set yet, or when the local value is not
            // exactly one above or below it. For example, a server count of 10 and a local 11
            // after collecting stays 11; once the server reports 11 the local value becomes 11.
            if (collectionCount == -1 ||(collectionCount != album.collectionCount + 1 && collectionCount != album.collectionCount - 1))
            {
                collectionCount = album.collectionCount;
            }
            collectionCountView.setText(CommUtils.formatCount(collectionCount));
            collectionCountView.setContentDescription("专辑收藏量" + CommUtils.formatCount(collectionCount));
            refreshCollectionState(chaptersList.album.id);
            
            // A linked community triggers the posts request whose reply arrives as message
            // 1500/1502.
            if (album.communityInfoList.size() > 0){
                refreshMycommnity(uiHandler,album.communityInfoList.get(0).id);
            }
        }
    }

    private void refreshCollectionState(String id)
    {
        // Reads this id's collected state from the local database and picks the selected or the
        // plain collect icon.
        CollectionManager manager = CollectionManager.getInstance();
        AppDatabaseHelper appDatabaseHelper = AppDatabaseHelper.getInstance(getApplicationContext());
        CollectionManager.CollType type = manager.getCollType(appDatabaseHelper,id);
        if (type == CollectionManager.CollType.COLL_HAVE)
        {
            CommUtils.setImage(AlbumInfoActivity.this, collectionImage, R.drawable.album_collection_select);
        }
        else
        {
            CommUtils.setImage(AlbumInfoActivity.this, collectionImage, R.drawable.album_collection);
        }
    }

    private void refreshCommentsBadge()
    {
        // Adds every entry except the "more" marker to commentList, which the adapter shows. It
        // does not clear first, so networkReceiver clears the list before refetching; the comment
        // footer shows only when the page ends with a "more" entry.
        for (int i = 0; i < commentPage.mData.size(); i++)
        {
            if (!commentPage.mData.get(i).moryType.equals("more"))
                commentList.add(commentPage.mData.get(i));
        }
        if (commentList.size() > 0)
        {
            if (commentPage.mData.size() > 0 && commentPage.mData.get(commentPage.mData.size() - 1).moryType.equals("more"))
                updateMoreLayout(1, true);
            else
                updateMoreLayout(1, false);
        }
        else
        {
            updateMoreLayout(1, false);
        }
    }

    private void updateMoreTip(int id, boolean hasMore)
    {
        // Twin of updateMoreLayout for the addMsgView tip and the hasMore Alt flags. Intro mode
        // only records the value, chapter mode shows or hides the tip for id 0, and comment mode
        // does so for id 1.
        if (chapterAdapter != null)
        {
            switch (chapterAdapter.getShowMode())
            {
            case 0:

                if (id == 0)
                {
                    hasMoreTopAlt = hasMore;
                }
                else if (id == 1)
                {
                    hasMoreBottomAlt = hasMore;
                }
                break;
            case 1:

                if (hasMore && (id == 0))
                {
                    addMsgView.setVisibility(View.VISIBLE);
                }
                else if (!hasMore && (id == 0))
                {
                    addMsgView.setVisibility(View.GONE);
                }

                if (id == 0)
                {
                    hasMoreTopAlt = hasMore;
                }
                else if (id == 1)
                {
                    hasMoreBottomAlt = hasMore;
                }
                break;
            case 2:

                if (hasMore && id == 1)
                {
                    addMsgView.setVisibility(View.VISIBLE);
                }
                else if (!hasMore && id == 1)
                {
                    addMsgView.setVisibility(View.GONE);
                }
                if (id == 0)
                {
                    hasMoreTopAlt = hasMore;
                }
                else if (id == 1)
                {
                    hasMoreBottomAlt = hasMore;
                }
                break;
            default:
                break;
            }
        }
    }

    /**
     * Records whether chapters (id 0) or comments (id 1) have more. The footer is shown only for
     * the tab in view. Mode 0 (intro) always hides it. Does nothing while chapterAdapter is null.
     */
    private void updateMoreLayout(int id, boolean hasMore)
    {
        if (chapterAdapter == null)
            return;
        switch (chapterAdapter.getShowMode())
        {
        case 0:
            moreLayout.setVisibility(View.GONE);
            if (id == 0)
            {
                hasMoreTop = hasMore;
            }
            else if (id == 1)
            {
                hasMoreBottom = hasMore;
            }
            break;
        // In chapter mode only id 0 changes the footer; a comment-side call just records
        // hasMoreBottom for the next tab switch.
        case 1:
            if (hasMore && (id == 0))
            {
                moreLayout.setVisibility(View.VISIBLE);
            }
            else if (!hasMore && (id == 0))
            {
                moreLayout.setVisibility(View.GONE);
            }

            if (id == 0)
            {
                hasMoreTop = hasMore;
            }
            else if (id == 1)
            {
                hasMoreBottom = hasMore;
            }
            break;
        case 2:
            if (hasMore && id == 1)
            {
                moreLayout.setVisibility(View.VISIBLE);
            }
            else if (!hasMore && id == 1)
            {
                moreLayout.setVisibility(View.GONE);
            }
            if (id == 0)
            {
                hasMoreTop = hasMore;
            }
            else if (id == 1)
            {
                hasMoreBottom = hasMore;
            }
            break;
        default:
            break;
        }
    }

    // reloads the comments when an ACTION_FLASH broadcast arrives
    private BroadcastReceiver networkReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // The old comments are dropped first. While the comment tab is showing, the adapter
            // gets comment state -1 and redraws before the new request, which builds a new
            // CommentPage and bypasses the one-time guard in loadComments.
            commentList.clear();
            if (chapterAdapter != null)
            {
                if (2 == chapterAdapter.getShowMode())
                {
                    chapterAdapter.setCommentState(-1);
                    chapterAdapter.notifyDataSetChanged();
                }
            }
            UploadCommentData uploadCommentData = new UploadCommentData();
            uploadCommentData.rtp = "album";
            uploadCommentData.rid = albumId;
            uploadCommentData.mcd = "-1";
            commentPage = new CommentPage(null, uploadCommentData, uiHandler, AlbumInfoActivity.this);
            commentPage.setShowWaitDialogState(false);
            commentPage.refresh(uploadCommentData);
        }
    };

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // needClear is set when the tour reaches its last step in case 12; the app then exits
        // instead of running the normal cleanup.
        if (needClear)
        {
            needClear = false;
            CommUtils.exitApp(this);
        }
        else
        {
            try
            {
                if (listView != null)
                {
                    listView.setAdapter(null);
                }
                if (chapterAdapter != null)
                {
                    chapterAdapter = null;
                }
                // unregisterReceiver throws IllegalArgumentException for a receiver that was never
                // registered, which happens when onCreate returned early for a tour step; the
                // catch absorbs it.
                try
                {
                    if (networkReceiver != null)
                        unregisterReceiver(networkReceiver);
                    PlayManager.getInstance().removeListener((PlayManager.PlayListener) this);
                }
                catch (Exception e)
                {
                }

                // The cover bitmap from ImageLoader is recycled here, and the field is cleared so
                // no later message uses it.
                if (coverBitmap != null)
                {
                    coverBitmap.recycle();
                    coverBitmap = null;
                }
            }
            catch (Exception e)
            {
            }
        }
    }

    public void scrollToPlaying()
    {
        // Finds the row of the chapter PlayManager is playing by equals, and returns when nothing
        // plays or the playing item is not a chapter. With no match the index stays 0, and indexes
        // of 5 or less leave the list where it is.
        int playingIndex = 0;
        if (chaptersList != null)
        {
            GeneralBaseData baseData = PlayManager.getInstance().getPlayingData();
            if (baseData != null)
            {
                if (baseData instanceof ChaptersData)
                {
                    ChaptersData playingData = (ChaptersData) baseData;
                    for (int i = 0; i < chaptersList.mList.size(); i++)
                    {
                        if (playingData.equals((ChaptersData) chaptersList.mList.get(i)))
                        {
                            playingIndex = i;
                            break;
                        }
                    }
                }
                else
                {
                    return;
                }
            }
            else
            {
                return;
            }
        }
        if (playingIndex > 5)
        {
            listView.scrollToItem(playingIndex);
        }
    }

    @Override
    public void onValueChanged(float value)
    {
    }

    public void setTitleWithBackground(final String title)
    {
        // Switches the title bar to a light background, shows the divider line and fits the title
        // text to the title view's current width.
        setTitleBackgoundColor(0xFFF8F8F8);
        linesView.setVisibility(View.VISIBLE);
        CommUtils.setFitText(mTitleView, title, mTitleView.getWidth());
    }

    @Override
    public void onResponse(BaseResponse baseResp)
    {
        // Weibo share result codes 0, 1 and 2 each show a toast (published, cancelled, failed) and
        // close this screen; success is also reported to ShareResultTracker. Other codes are
        // ignored.
        switch (baseResp.errCode)
        {
        case 0:
            CommUtils.showToast(this, "发布成功");
            ShareResultTracker.onShareSuccess(AlbumInfoActivity.this);
            finish();
            break;
        case 1:
            CommUtils.showToast(this, "发布取消");
            finish();
            break;
        case 2:
            CommUtils.showToast(this, "发布失败");
            finish();
            break;
        default:
            break;
        }
    }

    protected String truncateTitle(String title)
    {
        // Titles longer than 61 characters are cut to 57 and given "...", so a 70-character title
        // becomes 60 characters.
        int limitLength = 61;
        String result = title;
        if (title.length() > limitLength)
        {
            result = title.substring(0, limitLength - 4);
            result += "...";
        }
        return result;
    }

    private void dismissSelectPopup()
    {
        // Clearing the reference makes the next showSelectWindow build a new popup and range list.
        // If dismiss throws, the error is swallowed and the reference is kept.
        if (selectPopup != null && selectPopup.isShowing())
        {
            try
            {
                selectPopup.dismiss();
                selectPopup = null;
            }
            catch (Exception e)
            {
            }
        }
    }

    private void createSelectPopup()
    {
        // A full-screen popup; any key or touch on its root closes it, and both listeners return
        // false so the event is not consumed.
        View root = getLayoutInflater().inflate(R.layout.activity_album_select, null, false);
        selectPopup = new PopupWindow(root, CommUtils.getScreenWidth(), CommUtils.getScreenHeight());
        selectPopup.setOutsideTouchable(true);
        root.setFocusableInTouchMode(true);
        root.setOnKeyListener(new View.OnKeyListener()
        {
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {
                dismissSelectPopup();
                return false;
            }
        });
        root.setOnTouchListener(new View.OnTouchListener()
        {
            public boolean onTouch(View v, MotionEvent event)
            {
                dismissSelectPopup();
                return false;
            }
        });
        selectPopup.setTouchable(true);
    }

    private void refreshSelectNums(String refreshNums)
    {
        // Acts only in chapter mode with an existing details page. The request list becomes one
        // request for page refreshNums, and pending uiHandler messages are dropped before the
        // refresh.
        AppLog.debug("select refreshSelectNums num " + refreshNums);
        if (1 == chapterAdapter.getShowMode())
        {
            // Reversed paging always asks for the page ascending, and assignChapterNums reverses
            // it for display; otherwise sortBy is used and the page number is kept in pendingPno.
            if (reversedPaging)
            {
                if (detailsPage != null)
                {
                    updateMoreTip(0, false);
                    UploadAlbumData uploadAlbumData = new UploadAlbumData();
                    uploadAlbumData.amd = albumId;
                    uploadAlbumData.csb = "asc";
                    uploadAlbumData.pno = "" + refreshNums;
                    currentPageIndex = 0;
                    uploadList.clear();
                    uiHandler.removeCallbacksAndMessages(null);
                    uploadList.add(uploadAlbumData);
                    detailsPage.refresh(uploadList.get(currentPageIndex));
                }
            }
            else
            {
                if (detailsPage != null)
                {
                    updateMoreTip(0, false);
                    UploadAlbumData uploadAlbumData = new UploadAlbumData();
                    uploadAlbumData.amd = albumId;
                    uploadAlbumData.csb = sortBy;
                    pendingPno = refreshNums;
                    uploadAlbumData.pno = "" + pendingPno;
                    currentPageIndex = 0;
                    uploadList.clear();
                    uiHandler.removeCallbacksAndMessages(null);
                    uploadList.add(uploadAlbumData);
                    detailsPage.refresh(uploadList.get(currentPageIndex));
                }
            }
        }
    }

    private void showSelectWindow()
    {
        // Opening the picker stops the automatic page chain of message 5.
        needRefreshNums = 0;
        if (album == null)
        {
            CommUtils.showToast(this, "正在更新选集，请稍候");
        }
        else
        {
            int selectCount = CommUtils.parseInt(album.chapters_count);
            if (selectCount <= 0)
            {
                CommUtils.showToast(this, "正在更新选集，请稍候");
                return;
            }
            // The range list is rebuilt only together with a new popup; 45 chapters give "1-20",
            // "21-40" and "41-45".
            if (selectPopup == null)
            {
                createSelectPopup();
                selectList.clear();
                int i = 0;
                for (i = 0; i < (selectCount / pageLimit); i++)
                {
                    String nums = ((pageLimit * i) + 1) + "-" + ((i + 1) * pageLimit);
                    selectList.add(nums);
                }
                if (selectCount % pageLimit != 0)
                {
                    String nums = ((pageLimit * i) + 1) + "-" + ((i * pageLimit) + (selectCount % pageLimit));
                    selectList.add(nums);
                }
                AppLog.debug("showSelectWindow csb " + sortBy);
            }
            // pad the grid to full rows of three, at least nine cells
            final int realSize = selectList.size();
            // For example, 3 ranges get 6 blank cells and 10 ranges get 2, making 12.
            if (realSize < 9)
            {
                for (int i = 0; i < 9 - realSize; i++)
                {
                    selectList.add("");
                }
            }
            else
            {
                if (realSize % 3 > 0)
                {
                    for (int i = 0; i < 3 - (realSize % 3); i++)
                    {
                        selectList.add("");
                    }
                }
            }
            AppLog.debug("realSize " + realSize + " selectData.size() " + selectList.size());

            GridView gridView = (GridView) selectPopup.getContentView().findViewById(R.id.gridselectView);
            // A second adapter in mode 3 draws the range grid from selectList and highlights
            // lastNumsRange.
            final ChapterAdapter selectAdapter = new ChapterAdapter(this, chaptersList, commentList, selectList, uiHandler);
            selectAdapter.setShowMode(3);
            // The default range is the newest block when descending and the first block when
            // ascending. With 45 chapters these are "26-45" and "1-20"; with 15 chapters both are
            // "1-15".
            if (TextUtils.isEmpty(lastNumsRange))
            {
                if (sortBy.equals("desc"))
                {
                    if (selectCount > 20)
                    {
                        int max = selectCount - 19;
                        lastNumsRange = max + "-" + album.chapters_count;
                    }
                    else
                    {
                        lastNumsRange = "1-" + album.chapters_count;
                    }
                }
                else
                {
                    if (selectCount > 20)
                    {
                        lastNumsRange = "1" + "-" + "20";
                    }
                    else
                    {
                        lastNumsRange = "1" + "-" + album.chapters_count;
                    }
                }
            }
            selectAdapter.setSelectedRange(lastNumsRange);
            gridView.setAdapter(selectAdapter);
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                @Override
                public void onItemClick(AdapterView<?> arg0, View selectedView, final int arg2, long arg3)
                {
                    AppLog.debug("arg2 " + arg2);

                    // Blank padding cells and empty labels do nothing.
                    if (arg2 <= realSize - 1)
                    {
                        if (!TextUtils.isEmpty(selectList.get(arg2)))
                        {
                            // From here on paging follows the picked block, and moreLayout,
                            // toggleOrder, refreshSelectNums and assignChapterNums take their
                            // reversed-paging branches.
                            reversedPaging = true;
                            new Thread()
                            {
                                @Override
                                public void run()
                                {
                                    // Both branches set pageOffset to the cell index and request
                                    // page index + 1: cell 1, "21-40", gives pageOffset 1 and page
                                    // 2. The work runs on a new thread and posts msgAlbumDetail,
                                    // so the list is cleared and the request made on the main
                                    // thread.
                                    if (sortBy.equals("asc"))
                                    {
                                        int selectIndex = arg2;
                                        lastNumsRange = selectList.get(arg2);
                                        AppLog.debug("csb " + sortBy + " selectIndex " + lastNumsRange);
                                        pageOffset = selectIndex;
                                        if (arg2 == selectList.size())
                                        {
                                            needRefreshNums = 0;
                                        }
                                        else
                                        {
                                            selectIndex++;
                                        }
                                        selectIndex = (selectIndex == 0) ? 1 : selectIndex;
                                        AppLog.debug("select item" + pageOffset + " num " + selectIndex + "selectData.size() " + selectList.size() + " arg2 " + arg2);
                                        chaptersList.pageNumber = selectIndex;
                                        Message msg = new Message();
                                        msg.what = msgAlbumDetail;
                                        msg.arg1 = selectIndex;
                                        uiHandler.sendMessage(msg);
                                    }
                                    else
                                    {
                                        int selectIndex = arg2;
                                        lastNumsRange = selectList.get(arg2);
                                        AppLog.debug("csb " + sortBy + " selectIndex " + lastNumsRange);
                                        pageOffset = selectIndex;
                                        pageOffset = arg2;
                                        if (arg2 == selectList.size())
                                        {
                                            needRefreshNums = 0;
                                        }
                                        else
                                        {
                                            selectIndex++;
                                        }
                                        selectIndex = (selectIndex == 0) ? 1 : selectIndex;
                                        chaptersList.pageNumber = selectIndex;
                                        Message msg = new Message();
                                        msg.what = msgAlbumDetail;
                                        msg.arg1 = selectIndex;
                                        uiHandler.sendMessage(msg);
                                    }
                                }
                            }.start();
                        }
                    }
                }
            });
            // The window behind the picker is dimmed to 25% alpha while it shows, and the dismiss
            // listener restores full alpha.
            selectPopup.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.alpha = 0.25f;
            getWindow().setAttributes(lp);
            selectPopup.setOnDismissListener(new PopupWindow.OnDismissListener()
            {
                @Override
                public void onDismiss()
                {
                    WindowManager.LayoutParams lp = getWindow().getAttributes();
                    lp.alpha = 1f;// 设置本身透明度
                    getWindow().setAttributes(lp);
                }
            });
        }
    }

    public void showChapterMenu(final ChaptersData data, int position)
    {
        // The popup is created once and reused. Its listeners are set again on each call, so they
        // act on this chapter.
        if (morePopup == null)
        {
            createMorePopup();
        }
        TextView title = (TextView) morePopup.getContentView().findViewById(R.id.title);
        RelativeLayout share = (RelativeLayout) morePopup.getContentView().findViewById(R.id.share);
        RelativeLayout download = (RelativeLayout) morePopup.getContentView().findViewById(R.id.download);
        RelativeLayout praise = (RelativeLayout) morePopup.getContentView().findViewById(R.id.praise);
        final TextView praiseTextView = (TextView) morePopup.getContentView().findViewById(R.id.praise_text);
        final ImageView praiseImage = (ImageView) morePopup.getContentView().findViewById(R.id.praise_image);
        final ImageView animImage = (ImageView) morePopup.getContentView().findViewById(R.id.anim_image);
        PraiseManager praiseManager = PraiseManager.getInstance();
        PraiseData praiseData = new PraiseData();
        praiseData.albumID = data.id;
        // The button's starting look comes from the local praise record for this chapter id.
        if (praiseManager.isPraised(praiseData))
        {
            CommUtils.setImage(praiseImage, R.drawable.praise_checked);
            praiseTextView.setTextColor(0xFFFC6137);
            praiseTextView.setText("已赞");
        }
        else
        {
            CommUtils.setImage(praiseImage, R.drawable.praise);
            praiseTextView.setTextColor(0xFF565656);
            praiseTextView.setText("点赞");
        }
        share.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // Share in this menu shares the album, not the chapter.
                shareAlbum();
            }
        });
        download.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                if (data != null)
                {
                    DownloadManager.getInstance().addTask(data, AlbumInfoActivity.this);
                    dismissMorePopup();
                }
            }
        });
        praise.setOnClickListener(new View.OnClickListener()
        {
            // Unpraising updates the button at once. Praising plays the float animation and leaves
            // the checked look to msgPraiseDone after 800 ms; both paths change the local
            // PraiseManager record and the chapter's count, and praising also sends an
            // UpApraiseData with aro "chapter" and arv "1".
            public void onClick(View v)
            {
                PraiseManager praiseManager = PraiseManager.getInstance();
                PraiseData praiseData = new PraiseData();
                praiseData.albumID = data.id;
                if (praiseManager.isPraised(praiseData))
                {
                    praiseManager.cancelPraise(praiseData);
                    CommUtils.setImage(praiseImage, R.drawable.praise);
                    praiseTextView.setTextColor(0xFF565656);
                    praiseTextView.setText("点赞");
                    data.deleteApraise();
                    if (chapterAdapter != null)
                    {
                        chapterAdapter.notifyDataSetChanged();
                    }
                }
                else
                {
                    playPraiseAnim(praiseImage, animImage);
                    praiseManager.addPraise(praiseData);
                    UpApraiseData upApraiseData = new UpApraiseData();
                    upApraiseData.ari = data.id;
                    upApraiseData.aro = "chapter";
                    upApraiseData.arv = "1";
                    ApraisePage apraiseData = new ApraisePage("", upApraiseData, null, null, false);
                    apraiseData.setShowWaitDialogState(false);
                    apraiseData.refresh(upApraiseData);
                    data.addApraise();
                    if (chapterAdapter != null)
                    {
                        chapterAdapter.notifyDataSetChanged();
                    }
                }
            }
        });
        title.setText(data.name);
        // The content starts invisible, so nothing shows until case 1003 makes it visible and
        // slides it up from its own height.
        morePopup.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        morePopup.getContentView().findViewById(R.id.contentLayout).setVisibility(View.INVISIBLE);
        mainHandler.sendEmptyMessageDelayed(1003, 0);
    }

    private void createMorePopup()
    {
        View root = getLayoutInflater().inflate(R.layout.album_more_layout, null, false);
        // The popup is focusable so it receives key events. Any key while it shows starts the
        // slide-out and is consumed; a touch starts it too but is not consumed.
        morePopup = new PopupWindow(root, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        morePopup.setOutsideTouchable(true);
        root.setFocusableInTouchMode(true);
        root.setOnKeyListener(new View.OnKeyListener()
        {
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {
                boolean isBackKey = false;
                if (morePopup.isShowing())
                {
                    dismissMorePopup();
                    isBackKey = true;
                }
                return isBackKey;
            }
        });
        root.setOnTouchListener(new View.OnTouchListener()
        {
            public boolean onTouch(View v, MotionEvent event)
            {
                if (morePopup.isShowing())
                {
                    dismissMorePopup();
                }
                return false;
            }
        });
        morePopup.setFocusable(true);
        morePopup.setTouchable(true);
    }

    /**
     * Set while the slide-out runs and cleared by message 1004, so repeated taps or keys start
     * only one animation and one delayed dismissal.
     */
    private boolean popupClosing = false;

    public void dismissMorePopup()
    {
        // Slides the panel down by its height over 300 ms and posts 1004 for the same delay, so
        // the popup is removed once the animation ends.
        if (!popupClosing)
        {
            popupClosing = true;
            View view = morePopup.getContentView().findViewById(R.id.contentLayout);
            int layoutHeight = view.getHeight();
            TranslateAnimation anim = new TranslateAnimation(0, 0, 0, layoutHeight);
            anim.setDuration(300);
            anim.setInterpolator(new AccelerateDecelerateInterpolator());
            anim.setFillAfter(true);
            view.startAnimation(anim);
            mainHandler.sendEmptyMessageDelayed(1004, 300);
        }
    }

    @Override
    public void onCommentsChanged()
    {
        // These listener callbacks redraw the list. They are guarded because the adapter exists
        // only after the first load and is dropped in onDestroy.
        if (chapterAdapter != null)
        {
            chapterAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPraiseChanged()
    {
        if (chapterAdapter != null)
        {
            chapterAdapter.notifyDataSetChanged();
        }
    }

    public void playPraiseAnim(View view, View animView)
    {
        // animView floats from the praise button's screen position up by three button heights over
        // 800 ms, combined with the shared alpha-and-scale animation; msgPraiseDone is timed to
        // its end.
        int[] gps = new int[2];
        view.getLocationOnScreen(gps);
        int animMargin = view.getHeight();
        AnimationSet animation = new AnimationSet(true);
        Animation animationTemp = AnimationUtils.loadAnimation(view.getContext(), R.anim.alpha_scale_translate_paise);
        animation.addAnimation(animationTemp);
        TranslateAnimation translate = new TranslateAnimation(gps[0], gps[0], gps[1], gps[1] - (animMargin * 3));
        translate.setDuration(800);
        translate.setInterpolator(new AccelerateDecelerateInterpolator());
        animation.addAnimation(translate);
        translate.setFillAfter(true);
        animView.setAnimation(animation);
        mainHandler.sendEmptyMessageDelayed(msgPraiseDone, 800);
    }

    public void showCollectionFly(final View view, final View animView)
    {
        // Runs only while the fly label is not visible, so overlapping taps start one animation.
        // The label rises from two to four heights above the view over 800 ms, and msgAddMore
        // hides it again.
        if (collectionFlyView.getVisibility() != View.VISIBLE)
        {
            collectionFlyView.setVisibility(View.VISIBLE);
            int[] gps = new int[2];
            view.getLocationOnScreen(gps);
            int animMargin = view.getHeight();
            AnimationSet animation = new AnimationSet(true);
            Animation animationTemp = AnimationUtils.loadAnimation(view.getContext(), R.anim.alpha_scale_translate_paise);
            animation.addAnimation(animationTemp);
            TranslateAnimation translate = new TranslateAnimation(gps[0], gps[0], gps[1] - (animMargin * 2), gps[1] - (animMargin * 4));
            translate.setDuration(800);
            translate.setInterpolator(new AccelerateDecelerateInterpolator());
            animation.addAnimation(translate);
            translate.setFillAfter(true);
            animView.setAnimation(animation);
            mainHandler.sendEmptyMessageDelayed(msgAddMore, 800);
        }
    }

    /**
     * Passes a fixed number to AlbumDetailsPage through ExtraInterface; messages 1 and 4 pass the
     * current requestCounter.
     */
    private class ChapterIndexProvider implements ExtraInterface
    {
        private int chapterIndex;

        public ChapterIndexProvider(int i)
        {
            chapterIndex = i;
        }

        @Override
        public int getExtra()
        {
            return chapterIndex;
        }
    }

    private String makeUniqueKey(String key)
    {
        // Appends the current time in milliseconds to the key; a null key gives the time alone.
        return (key == null) ? String.valueOf(System.currentTimeMillis()) : key + System.currentTimeMillis();
    }

    @Override
    public String getCreateCommunityAlbumId()
    {
        // Empty until the album has loaded.
        return (album != null) ? album.id : "";
    }

    /**
     * Cover image from the ImageLoader callback in case 200/202. It is used to build the header
     * background in cases 0 and 1500/1502 and is recycled in onDestroy.
     */
    private Bitmap coverBitmap = null;
    /**
     * Set while the community card shows, so case 0 builds the header background in refresh mode
     * to match.
     */
    private boolean needsRefresh = false;
    /**
     * Code posted by the select window's thread once a range is picked.
     */
    private final int msgAlbumDetail = 101;
    /**
     * Main dispatcher for this screen: loader completions, details and comment replies, adapter
     * actions and tour ticks all arrive here, and nothing runs once the activity is finishing.
     */
    public Handler uiHandler = new Handler() 
    {
        public void handleMessage(Message msg)
        {
            if (!isFinishing())
            {
                switch (msg.what)
                {
                // page tour: wait showTime seconds (a tick every 500 ms), then open the next page
                case 12:
                {
                    count++;
                    UmengData data = (UmengData) msg.getData().getSerializable("UmengData");
                    // A tour step whose screen is no longer in front stops: the activity finishes
                    // and the tour data is saved as interrupted.
                    if (!CommUtils.isForeground(AlbumInfoActivity.this))
                    {
                        finish();
                        uMengShow.getInstance(AlbumInfoActivity.this).saveInterruptedData(AlbumInfoActivity.this, data);
                        break;
                    }
                    // Until count / 2 reaches showTime the tick is reposted every 500 ms; showTime
                    // 3 lets it run until count reaches 6, about three seconds.
                    if (count / 2 < msg.arg1)
                    {
                        Message next = new Message();
                        next.what = 12;
                        next.arg1 = msg.arg1;
                        next.setData(msg.getData());
                        sendMessageDelayed(next, 500);
                        break;
                    }
                    // The tour then moves to the next step and opens the screen that step names
                    // before this one finishes.
                    data.index++;
                    if (data.index < data.mActivityList.size())
                    {
                        String name = data.mActivityList.get(data.index).activityName.toLowerCase();
                        if (name.equals("anyradiomainactivity"))
                        {
                            ActivityNavigator.startClearMainActivity(AlbumInfoActivity.this, data);
                        }
                        if (name.equals("welcome"))
                        {
                            ActivityNavigator.startClearWelcome(AlbumInfoActivity.this, data);
                        }
                        if (name.equals("newplayactivity"))
                        {
                            ActivityNavigator.startClearPlayActivity(AlbumInfoActivity.this, data);
                        }
                        if (name.equals("classifymain"))
                        {
                            ActivityNavigator.startClearClassifyMainActivity(AlbumInfoActivity.this, data);
                        }
                    }
                    else
                    {
                        // Past the last page the saved tour is shown again from the start.
                        uMengShow show = uMengShow.getInstance(AlbumInfoActivity.this);
                        show.show(AlbumInfoActivity.this, (UmengData) ObjectFileUtils.readObjectFromFile(show.getSavePath()));
                        // needClear makes onDestroy exit the app instead of running the normal
                        // cleanup.
                        needClear = true;
                    }
                    finish();
                    break;
                }
                // cover image loaded
                case 0:
                    // The header background is built once, from the loaded cover and the adapter's
                    // header info; running out of memory simply leaves it unset.
                    if (coverBitmap != null && chapterAdapter.getHeaderBackground() == null)
                    {
                        try
                        {
                            chapterAdapter.setHeaderBackground(BackgroundMaker.make(backImage01, chapterAdapter.getHeaderInfo(),
                                    BitmapHelper.prepare(coverBitmap), needsRefresh));
                        }
                        catch (OutOfMemoryError e)
                        {
                        }
                    }
                    break;
                // all chapters loaded by loadAllChapters()
                case 1:
                {
                    AppLog.debug("MsgWhatLoadCacheCompleted cacheList.size() " + uploadList.size());
                    // An empty uploadList means the thread fetched nothing, so a page-1 request is
                    // queued for the details page. Otherwise the thread's data counts as loaded
                    // and comments are requested.
                    if (uploadList.size() == 0)
                    {
                        UploadAlbumData uploadAlbumData = new UploadAlbumData();
                        uploadAlbumData.pno = "1";
                        uploadAlbumData.amd = albumId;
                        uploadAlbumData.csb = sortBy;
                        uploadList.add(uploadAlbumData);
                    }
                    else
                    {
                        needReload = false;
                        loadComments();
                    }
                    // The adapter is set up only now, after the thread has filled chaptersList;
                    // the other cases reach chapterAdapter after this point.
                    setupAdapter();
                    updateChapters(false);
                    refreshAlbumInfo();
                    if (firstLoad && showPlayAnim)
                    {
                        firstLoad = false;
                        uiHandler.sendEmptyMessageDelayed(1001, 500);
                    }
                    // The same requests are then replayed through a detailsPage that reports to
                    // this handler, starting at index 0; each 200/202 reply moves currentPageIndex
                    // on until the list is used up.
                    currentPageIndex = 0;
                    detailsPage = new AlbumDetailsPage(albumUrl, uploadList.get(currentPageIndex), uiHandler, AlbumInfoActivity.this, true);
                    ChapterIndexProvider chapterIndexProvider = new ChapterIndexProvider(requestCounter);
                    detailsPage.setExtraInterface(chapterIndexProvider);
                    detailsPage.setShowWaitDialogState(false);
                    UploadAlbumData uploadAlbumData = uploadList.get(currentPageIndex);
                    AppLog.debug("MsgWhatLoadCacheCompleted data.csb " + uploadAlbumData.csb + " data.pno " + uploadAlbumData.pno);
                    detailsPage.refresh(uploadAlbumData);
                    break;
                }
                case 3:
                    if (playImage != null)
                    {
                        showPlayAnim(playImage);
                    }
                    break;
                // chapters loaded by loadChaptersFromPage()
                case 4:
                {
                    // Same as case 1 for the page-based loader, except that the adapter is not
                    // created here and comments are not requested.
                    if (uploadList.size() == 0)
                    {
                        UploadAlbumData uploadAlbumData = new UploadAlbumData();
                        uploadAlbumData.pno = "1";
                        uploadAlbumData.amd = albumId;
                        uploadAlbumData.csb = sortBy;
                        uploadList.add(uploadAlbumData);
                    }
                    else
                    {
                        needReload = false;
                    }
                    updateChapters(false);
                    refreshAlbumInfo();
                    currentPageIndex = 0;
                    detailsPage = new AlbumDetailsPage(albumUrl, uploadList.get(currentPageIndex), uiHandler, AlbumInfoActivity.this, true);
                    detailsPage.setExtraInterface(new ChapterIndexProvider(requestCounter));
                    detailsPage.setShowWaitDialogState(false);
                    detailsPage.refresh(uploadList.get(currentPageIndex));
                    if (chaptersList.mList.size() > 0)
                    {
                    }
                    break;
                }
                // load the next page while pages remain to be renumbered
                case 5:
                    // Runs 500 ms after each 200/202 reply. With needRefreshNums 1, the first run
                    // drops it to 0 and requests the next page (capped at allNumber); the reply to
                    // that request posts this again, it drops to -1, and the chain stops.
                    needRefreshNums--;
                    if (needRefreshNums >= 0)
                    {
                        chaptersList.pageNumber++;

                        if (chaptersList.pageNumber >= chaptersList.allNumber)
                        {
                            chaptersList.pageNumber = chaptersList.allNumber;
                        }

                        pageOffset++;
                        refreshSelectNums("" + chaptersList.pageNumber);
                    }
                    break;
                case 100:
                    CommUtils.showToast(AlbumInfoActivity.this, "全部添加到下载任务");
                    break;
                // a range was picked in the select window
                case msgAlbumDetail:
                    // The list is cleared and redrawn before the picked page is requested, so only
                    // that page's chapters show when the reply arrives.
                    chaptersList.mList.clear();
                    chapterAdapter.notifyDataSetChanged();
                    refreshSelectNums("" + msg.arg1);
                    dismissSelectPopup();
                    break;
                // album details page loaded
                case 200:
                case 202:
                {
                    AppLog.debug("AlbumDetailsPage OK");
                    // Each details reply merges its page, refreshes the header and requests
                    // comments once, then adds the community and DJ menu entries when the album
                    // provides them.
                    chapterAdapter.setChapterState(1);
                    needReload = false;
                    updateChapters(true);
                    refreshAlbumInfo();
                    updateMoreTip(0, true);
                    loadComments();
                    if (album != null && !TextUtils.isEmpty(album.getAlbumCommunityID())){
                        mCurActivityShowMenu.remove((Integer)R.id.menu_forum);
                        mCurActivityShowMenu.add((Integer)R.id.menu_incommunity);
                    }
                    // A DJ with an id adds the DJ menu entry, and its name and logo replace the
                    // owner's in the header; without DJ data the author image and its tip are
                    // hidden.
                    if (album != null && album.getAlbumDJData() != null)
                    {
                        if (!TextUtils.isEmpty(album.getAlbumDJData().id))
                        {
                            mCurActivityShowMenu.add((Integer) R.id.menu_dj_info);
                            if (!TextUtils.isEmpty(album.getAlbumDJData().name))
                            {
                                djname = album.getAlbumDJData().name;
                                albumNameView.setText(album.getAlbumDJData().name.trim());
                            }
                            AppLog.debug("album.getAlbumDJData().logo " + album.getAlbumDJData().logo);
                            if (!TextUtils.isEmpty(album.getAlbumDJData().logo))
                            {
                                authorImage.setVisibility(View.VISIBLE);
                                CommUtils.displayImage(authorImage, album.getAlbumDJData().logo, SolteTroApplication.getDjOption());
                            }
                        }
                    }
                    else
                    {
                        authorImage.setVisibility(View.GONE);
                        authorTipsImage.setVisibility(View.GONE);
                    }
                    if ( album!=null && !TextUtils.isEmpty(album.logo))
                    {
                        // The cover is loaded as a bitmap and handed to case 0 to build the header
                        // background; a failed load leaves the background as it was.
                        ImageLoader.getInstance().loadImage(album.logo, new SimpleImageLoadingListener()
                        {
                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason)
                            {
                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
                            {
                                coverBitmap = loadedImage;
                                uiHandler.sendEmptyMessage(0);
                            }
                        });
                    }
                    if (firstLoad && showPlayAnim)
                    {
                        firstLoad = false;
                        uiHandler.sendEmptyMessageDelayed(1001, 500);
                    }
                    // The next stored request is replayed while any remain; after the last one the
                    // list is cleared and currentPageIndex set to -1.
                    if (currentPageIndex < uploadList.size() - 1)
                    {
                        currentPageIndex++;
                        detailsPage.refresh(uploadList.get(currentPageIndex));
                    }
                    else
                    {
                        currentPageIndex = -1;
                        uploadList.clear();
                    }
                    uiHandler.sendEmptyMessageDelayed(5, 500);
                    break;
                }
                case 201:
                    // Acts only when arg2 matches requestCounter, so a reply sent before the last
                    // toggleOrder is ignored; it marks the data ready with both chapter and
                    // comment states set to 0.
                    if (msg.arg2 == requestCounter)
                    {
                        needReload = false;
                        initialLoad = false;
                        chapterAdapter.setDataReady(true);
                        chapterAdapter.setCommentState(0);
                        chapterAdapter.setChapterState(0);
                        chapterAdapter.notifyDataSetChanged();
                        if (chaptersList != null && chaptersList.mList.size() == 0)
                        {
                        }
                        updateMoreTip(0, true);
                    }
                    break;
                // comments loaded
                case 230:
                    AppLog.info("刷新章节信息界面数据");
                    // Comments have arrived: refreshCommentsBadge adds them and sets the comment
                    // footer, and the adapter is switched to its loaded comment state.
                    initialLoad = false;
                    if (chapterAdapter != null && chapterAdapter.getShowMode() == 2)
                    {
                    }
                    updateMoreTip(1, true);
                    refreshCommentsBadge();
                    chapterAdapter.setDataReady(true);
                    chapterAdapter.setCommentState(1);
                    chapterAdapter.notifyDataSetChanged();
                    break;
                case 231:
                    initialLoad = false;
                    if (chapterAdapter != null && chapterAdapter.getShowMode() == 2)
                    {
                    }
                    // Unless reversedPaging is set, the page number and offset step back by one:
                    // pageNumber 3 and pageOffset 2 become 2 and 1. The comment footer follows
                    // whether any comments are held.
                    if (!reversedPaging)
                    {
                        pageOffset--;
                        chaptersList.pageNumber--;
                    }
                    chapterAdapter.setDataReady(true);
                    chapterAdapter.setCommentState(0);
                    if (commentList.size() > 0)
                    {
                        updateMoreLayout(1, true);
                    }
                    else
                    {
                        updateMoreLayout(1, false);
                    }
                    updateMoreTip(1, true);
                    break;
                case 992:
                    // Scrolls the list to the row given in arg1.
                    scrollToPosition(msg.arg1);
                    break;
                // praise toggled from the adapter
                case 993:
                {
                    // Praise toggle sent by the adapter for a chapter row. It works like the
                    // menu's praise button but without the animation, sending the same praise
                    // request when adding.
                    final ChaptersData data = (ChaptersData) msg.obj;
                    if (data != null)
                    {
                        PraiseManager praiseManager = PraiseManager.getInstance();
                        PraiseData praiseData = new PraiseData();
                        praiseData.albumID = data.id;
                        if (praiseManager.isPraised(praiseData))
                        {
                            praiseManager.cancelPraise(praiseData);
                            data.deleteApraise();
                            if (chapterAdapter != null)
                            {
                                chapterAdapter.notifyDataSetChanged();
                            }
                        }
                        else
                        {
                            praiseManager.addPraise(praiseData);

                            UpApraiseData upApraiseData = new UpApraiseData();
                            upApraiseData.ari = data.id;
                            upApraiseData.aro = "chapter";
                            upApraiseData.arv = "1";
                            ApraisePage apraiseData = new ApraisePage("", upApraiseData, null, null, false);
                            apraiseData.setShowWaitDialogState(false);
                            apraiseData.refresh(upApraiseData);
                            data.addApraise();
                            if (chapterAdapter != null)
                            {
                                chapterAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                }
                case 994:
                {
                    // Download request from the adapter for a single chapter, handed to
                    // DownloadManager.
                    ChaptersData downData = (ChaptersData) msg.obj;
                    if (downData != null)
                    {
                        DownloadManager.getInstance().addTask(downData, AlbumInfoActivity.this);
                    }
                    break;
                }
                case 995:
                    // arg1 indexes chaptersList.mList directly and is kept as shareIndex, which
                    // shareAlbum also uses for the play URL.
                    shareIndex = msg.arg1;
                    AppLog.debug("albuminfoactivity shared by AlbumInfoAdapter2.MSG_SHARE_ITEM");
                    shareChapter(chaptersList.mList.get(shareIndex));
                    break;
                case 996:
                    downloadAlbum();
                    break;
                case 997:
                    // A shareIndex of -1 makes shareAlbum take its play URL from the first
                    // chapter.
                    shareIndex = -1;
                    shareAlbum();
                    AppLog.debug("albuminfoactivity shared by AlbumInfoAdapter2.MSG_SHARE");
                    break;
                case 998:
                    toggleOrder();
                    break;
                case 999:
                    showSelectWindow();
                    break;
                case 1001:
                    scrollToPlaying();
                    break;
                // community posts loaded
                case 1500:
                case 1502:
                    // Posts arrived: the community card shows the album's first community and its
                    // posts, and when the cover is already loaded the header background is rebuilt
                    // in refresh mode. Without posts the card is hidden.
                    if (mPostsListPage != null && mPostsListPage.mData != null && mPostsListPage.mData.size() > 0){
                        communityView.setCommunity(album.communityInfoList.get(0));
                        communityView.setPosts(mPostsListPage.mData);
                        communityView.setVisibility(View.VISIBLE);
                        needsRefresh = true;
                        if (coverBitmap != null)
                        {
                            try
                            {
                                chapterAdapter.setHeaderBackground(BackgroundMaker.make(backImage01, chapterAdapter.getHeaderInfo(),
                                        BitmapHelper.prepare(coverBitmap), true));
                            }
                            catch (OutOfMemoryError e)
                            {
                            }
                        }
                    }else{
                        communityView.setVisibility(View.GONE);
                        needsRefresh = false;
                    }
                    break;
                case 1501:
                    AppLog.debug("PostsListPage.MSG_WHAT_FAIL");
                    break;
                default:
                    break;
                }
            }
        }
    };
}
