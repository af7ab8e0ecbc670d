/*
 * A LinearLayout that inflates the "mine" layout and drives one personal page: navigation entries,
 * counts of collected channels and subscribed albums, a count of unfinished tasks, a flow-state
 * line and up to three recent posts. The constructor does all setup: it binds views, wires clicks,
 * registers listeners with ShareResultTracker, SubscribeManager and CollectionManager plus a
 * broadcast receiver, then starts the post load. The host calls refresh() to reload posts, state,
 * tasks and the three configurable items, and release() to undo the registrations. Network replies
 * come back on postsHandler and pointsHandler, while collection and subscription changes are
 * coalesced through collectCountHandler with a 100 ms delay.
 */
package InternetRadio.all;

import InternetRadio.all.lib.SolteTroApplication;
import InternetRadio.all.lib.BaseFragmentActivity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.soltetro.alarm.AlarmClockManager;
import cn.soltetro.alarm.AlarmSettingActivity;
import cn.soltetro.protocol.GetAccountInfoPage;
import cn.soltetro.protocol.GetTaskDetailPage;
import cn.soltetro.protocol.PostsListPage;
import cn.soltetro.protocol.SubmitTaskPage;
import cn.soltetro.protocol.TastUserInfo;
import cn.soltetro.utils.ActivityNavigator;
import cn.soltetro.utils.AppDatabaseHelper;
import cn.soltetro.utils.AppLog;
import cn.soltetro.utils.AppServerUtils;
import cn.soltetro.utils.CollectionChangeListener;
import cn.soltetro.utils.CollectionManager;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.GetConf;
import cn.soltetro.utils.MineItemData;
import cn.soltetro.utils.MineItemManager;
import cn.soltetro.utils.SubscribeManager;
import cn.soltetro.utils.UnicomAccess;
import cn.soltetro.utils.UpdateManager;
import cn.soltetro.utils.UserManager;
import cn.soltetro.share.ShareResultTracker;
import cn.soltetro.task.TaskRefreshListener;

import com.baidu.mobstat.StatService;
import com.liantong.LTState;
import com.liantong.LiantongStateHolder;

import java.util.ArrayList;

/**
 * The class is itself the click handler for the settings and "more" views, and it is passed as a
 * listener to ShareResultTracker and SubscribeManager in bindViews.
 */
public class MinePageView extends LinearLayout implements View.OnClickListener, TaskRefreshListener, SubscribeManager.RefreshListener {

    private SharedPreferences prefs;
    /**
     * Built once on the first registerLoginReceiver call and unregistered in release.
     */
    private BroadcastReceiver loginReceiver;
    private SubmitTaskPage submitTaskPage;
    /**
     * Rebuilt on every logged-in refresh, and its reply goes to pointsHandler.
     */
    private GetTaskDetailPage taskDetailPage;
    private Layout_CommunityItem_1x1 communityItem1;
    /**
     * Created lazily in loadPosts and then reused. Its mData keeps the last loaded posts, which
     * decides whether the spinner or the retry icon appears.
     */
    private PostsListPage postsListPage;

    private Layout_CommunityItem_1x1 communityItem2;
    private Layout_CommunityItem_1x1 communityItem3;
    private LinearLayout orderAlbumLayout;
    private TextView jfMallText;
    private LinearLayout collectLayout;
    private TextView item1Text;
    private TextView item0Text;
    private LinearLayout historyLayout;
    private LinearLayout communityContainer;
    private TextView moreItemText;
    private LinearLayout flowLayout;
    private TextView item2Text;
    private LinearLayout settingLayout;
    private TextView moreText;
    private TextView liantongStateText;
    private TextView channelCountText;
    private TextView albumCountText;
    private TextView clockStarText;
    private TextView taskCountText;
    private FrameLayout communityLoadView;
    private ImageView communityRefreshView;
    private ImageView selfFmImage;
    private LinearLayout communityLayout;
    private RelativeLayout selfFmLayout;
    private String extraA = "";
    private String extraB = "";
    private String extraC = "";
    public String publicExtraA = "";
    public String publicExtraB = "";
    public String publicExtraC = "";
    private String userProfileImageUrl = "";
    private String userScreenName = "";
    private String userSex = "";
    /**
     * Declared final with a literal, so it is a constant expression. That is what lets
     * postsHandler use it as a case label.
     */
    private final int msgCodeUserInfo = 105;
    private final int msgCode106 = 106;
    private final int msgCode102 = 102;
    private Context context;
    private boolean loaded = false;
    static final String ACTION_LOGIN_STATE = "android.login.action.state";
    static final String ACTION_LOGIN_ALL_POINTS = "android.login.action.allpoints";
    /**
     * Public so that other components can broadcast it. The receiver reacts by repainting the
     * flow-state text.
     */
    public static final String ACTION_LIANTONG_ORDER_CHANGE = "action.liantong.order.change";
    /**
     * Stays null until the first logged-in refresh. Case 6810 in pointsHandler reads its mData, so
     * that reply must only follow such a refresh.
     */
    private GetAccountInfoPage accountInfoPage = null;

    /**
     * Only a Context constructor exists, so the view is built in code rather than inflated from
     * XML, and all wiring happens here.
     */
    public MinePageView(Context context) {
        super(context);
        setup(context);
    }

    /**
     * Shows up to three recent posts. With 0 posts the whole block is hidden. With 1 post, items 2
     * and 3 and both divider lines are hidden. With 2 posts, only item 3 and the second line are
     * hidden. Items hidden earlier show again through setData, which makes an item visible.
     */
    protected void refreshCommunityItems() {
        // The null checks cover both a page that was never created and one whose load has not yet
        // filled mData.
        if (postsListPage != null && postsListPage.mData != null && postsListPage.mData.size() > 0) {
            communityContainer.setVisibility(View.VISIBLE);
            communityItem1.setData(postsListPage.mData.get(0));
            if (postsListPage.mData.size() > 1) {
                communityItem2.setData(postsListPage.mData.get(1));
                findViewById(R.id.commuity_line1).setVisibility(View.VISIBLE);
                if (postsListPage.mData.size() > 2) {
                    communityItem3.setData(postsListPage.mData.get(2));
                    findViewById(R.id.commuity_line2).setVisibility(View.VISIBLE);
                } else {
                    communityItem3.setVisibility(View.GONE);
                    findViewById(R.id.commuity_line2).setVisibility(View.GONE);
                }
            } else {
                findViewById(R.id.commuity_line1).setVisibility(View.GONE);
                findViewById(R.id.commuity_line2).setVisibility(View.GONE);
                communityItem2.setVisibility(View.GONE);
                communityItem3.setVisibility(View.GONE);
            }
        } else {
            communityContainer.setVisibility(View.GONE);
        }
    }

    private int cachedIndex = -1;

    /**
     * The order matters. bindClickListeners and loadPosts dereference the view fields that
     * bindViews assigns, so calling them earlier would throw NullPointerException.
     */
    private void setup(Context context) {

        this.context = context;

        LayoutInflater layoutInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this as the parent attaches the inflated children directly to this LinearLayout,
        // and the returned root is this view.
        View root = layoutInflater.inflate(R.layout.mine, this);

        prefs = this.context.getSharedPreferences("SolteTro", Context.MODE_PRIVATE);

        bindViews(root);
        bindClickListeners();

        // Each call registers the receiver again, so it runs once here and is paired with
        // unregisterLoginReceiver in release.
        registerLoginReceiver();

        loadPosts();
    }

    /**
     * On every call this hides the retry icon and shows the section. It shows the spinner only
     * when no posts are cached, then requests a reload whose reply arrives on postsHandler.
     */
    private void loadPosts() {
        // 近期评论
        if (postsListPage == null) {
            // The cast requires the host context to be a BaseFragmentActivity; any other context
            // throws ClassCastException here.
            postsListPage = new PostsListPage(null, postsHandler, (BaseFragmentActivity) context);
            postsListPage.setShowWaitDialogState(false);
        }
        communityRefreshView.setVisibility(View.GONE);
        communityLayout.setVisibility(View.VISIBLE);
        // With posts already cached, the old items stay on screen during the reload instead of
        // being covered by the spinner.
        if (postsListPage.mData == null || postsListPage.mData.size() <= 0) {
            communityLoadView.setVisibility(View.VISIBLE);
        }

        postsListPage.refresh("");
    }

    /**
     * Each listener records a StatService event where present and then starts a page. The settings
     * and "more" views are handled by this class's onClick instead.
     */
    private void bindClickListeners() {
        // 流量订购点击事件

        flowLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //百度统计,订购联通流量包点击量
                StatService.onEvent(context, "clk_my_liantong", "点击订购联通无限流量包", 1);
                // A nonzero allow state opens the manage page and zero opens the order page. The
                // same test picks the release-build text in updateLiantongState.
                if (UnicomAccess.getAllowState() != 0) {
                    ActivityNavigator.openFlowManagePage(context);
                } else {
                    ActivityNavigator.openFlowOrderPage(context);
                }
            }
        });

        // 兑换商城
        jfMallText.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(context, CreditActivity.class);
                intent.putExtra("navColor", "#fc6137");
                intent.putExtra("titleColor", "#ffffff");
                StringBuffer sb = new StringBuffer();
                sb.append("http://").append(AppServerUtils.getInstance().getServerHost(false)).append(
                        "/api/ServiceCenter.do?action=getDuibaPage&format=json&").append(CommUtils.getCommonParams());
                intent.putExtra("url", sb.toString());
                context.startActivity(intent);
            }
        });

        orderAlbumLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                //百度统计
                StatService.onEvent(context, "clk_my_favorite", "点击我的收藏", 1);
                ActivityNavigator.openAlbumSubscriptions(context);
            }
        });

        collectLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                //百度统计
                StatService.onEvent(context, "clk_my_favorite", "点击我的收藏", 1);
                ActivityNavigator.openCollections(context);
            }
        });

        moreItemText.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                ActivityNavigator.openActivity(context, MineMoreActivity.class);
            }
        });


        // 明星闹钟
        clockStarText.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                ActivityNavigator.openActivity(context, AlarmSettingActivity.class);
            }
        });

        historyLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                //百度统计 点击收听历史
                StatService.onEvent(context, "clk_my_history", "点击收听历史", 1);
                ActivityNavigator.openHistory(context);
            }
        });
    }

    /**
     * Besides looking up views, this registers three singleton listeners, which release removes,
     * and fills in the collection counts right away.
     */
    private void bindViews(View root) {

        selfFmImage = (ImageView) root.findViewById(R.id.mine_selffm_iv);

        selfFmLayout = (RelativeLayout) root.findViewById(R.id.mine_selffm_layout);
        selfFmLayout.setOnClickListener(this);

        orderAlbumLayout = (LinearLayout) root.findViewById(R.id.mine_orderAlbum_layout);

        // Kept local because only its click listener needs it.
        LinearLayout jfTaskLayout = (LinearLayout) root.findViewById(R.id.mine_jfTask_layout);
        communityLayout = (LinearLayout) root.findViewById(R.id.mine_commuity_layout);
        communityLoadView = (FrameLayout) root.findViewById(R.id.mine_commuity_load);
        communityRefreshView = (ImageView) root.findViewById(R.id.mine_commuity_refresh);
        communityRefreshView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                loadPosts();
            }
        });

        // 积分任务
        jfTaskLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // A logged-out user is sent to login instead of the task page.
                if (!UserManager.getInstance().isLogin()) {
                    CommUtils.openLogin(context, "");
                } else {
                    ActivityNavigator.openTaskPage(context);
                }
            }
        });

        jfMallText = (TextView) root.findViewById(R.id.mine_jfMall_tv);

        // 任务个数
        taskCountText = (TextView) root.findViewById(R.id.mine_task_count);
        // Both registrations are undone in release.
        ShareResultTracker.getInstance().addListener(this);
        SubscribeManager.getInstance().addListener(this);
        // 电台收藏
        collectLayout = (LinearLayout) root.findViewById(R.id.mine_collect_layout);

        flowLayout = (LinearLayout) root.findViewById(R.id.mine_flow_layout);
        item1Text = (TextView) root.findViewById(R.id.mine_item_1);
        item0Text = (TextView) root.findViewById(R.id.mine_item_0);

        clockStarText = (TextView) root.findViewById(R.id.mine_clockStar_tv);
        // When AlarmClockManager.enabled is false, the whole mine_jfMall_layout container is
        // hidden.
        if(!AlarmClockManager.enabled){
            root.findViewById(R.id.mine_jfMall_layout).setVisibility(GONE);
        }
        // 收听历史

        historyLayout = (LinearLayout) root.findViewById(R.id.mine_history_layout);

        moreItemText = (TextView) root.findViewById(R.id.mine_item_more);
        item2Text = (TextView) root.findViewById(R.id.mine_item_2);


        settingLayout = (LinearLayout) root.findViewById(R.id.mine_setting_layout);

        communityContainer = (LinearLayout) root.findViewById(R.id.mine_commuity);
        communityItem1 = (Layout_CommunityItem_1x1) root.findViewById(R.id.mine_commuity_item_1);
        communityItem2 = (Layout_CommunityItem_1x1) root.findViewById(R.id.mine_commuity_item_2);
        communityItem3 = (Layout_CommunityItem_1x1) root.findViewById(R.id.mine_commuity_item_3);

        settingLayout.setOnClickListener(this);

        // 联通套餐说明
        liantongStateText = (TextView) root.findViewById(R.id.mine_liantong_state);

        moreText = (TextView) root.findViewById(R.id.mine_more);
        channelCountText = (TextView) root.findViewById(R.id.mine_channel_count);
        albumCountText = (TextView) root.findViewById(R.id.mine_collection_album_count);
        moreText.setOnClickListener(this);
        orderAlbumLayout.setContentDescription("进入专辑订阅");
        collectLayout.setContentDescription("进入电台收藏");
        historyLayout.setContentDescription("进入收听历史");
        flowLayout.setContentDescription("进入联通流量订阅");
        clockStarText.setContentDescription("进入明星闹钟设置");
        // The listener is registered before the first count, so any later change reaches the
        // screen through collectCountHandler.
        CollectionManager.getInstance().addListener(collectionChangeListener);
        updateCollectCount();
        // Visibility is decided only here. updateMineItems later sets item2Text's text, listener
        // and icon, but never its visibility.
        if (GetConf.getInstance().isChatRoomOpen()) {
            item2Text.setVisibility(View.VISIBLE);
        } else {
            item2Text.setVisibility(View.GONE);
        }

    }

    /**
     * The receiver object is created at most once, but each call registers it again with the
     * current context.
     */
    private void registerLoginReceiver() {
        if (loginReceiver == null) {
            loginReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {

                    String action = intent.getAction();

                    if (action.equals(ACTION_LOGIN_STATE)) {
                    } else if (action.equals(ACTION_LOGIN_ALL_POINTS)) {
                        String pointsStr = intent.getStringExtra("all_points");
                    } else if (action.equals(ACTION_LIANTONG_ORDER_CHANGE)) {
                        AppLog.debug("minepageview receiver ReFresh_LT_FLOW");
                        // This repaints the flow-state text whenever ACTION_LIANTONG_ORDER_CHANGE
                        // is broadcast.
                        updateLiantongState();
                    }
                }
            };
        }
        // Registration is skipped when no context is set.
        if (loginReceiver != null && context != null) {
            IntentFilter filter = new IntentFilter(ACTION_LOGIN_STATE);
            filter.addAction(ACTION_LOGIN_ALL_POINTS);
            filter.addAction(ACTION_LIANTONG_ORDER_CHANGE);
            context.registerReceiver(loginReceiver, filter);
        }
    }

    /**
     * Android throws IllegalArgumentException when unregistering a receiver that is not
     * registered, so this must run once per registration.
     */
    private void unregisterLoginReceiver() {
        if (loginReceiver != null && context != null) {
            context.unregisterReceiver(loginReceiver);
        }
    }

    /**
     * When an update is known, the host is notified and the else-if skips album pruning even for a
     * logged-in user. Posts and the flow text then reload in every case. Task and account queries
     * run only when logged in, and both reply on pointsHandler. Task count and items are redrawn
     * from local singletons last.
     */
    public void refresh() {
        if (UpdateManager.getInstance().hasUpdate()) {
            refreshHostActivity();
        } else if (UserManager.getInstance().isLogin()) {
            SubscribeManager.getInstance().pruneUncollectedAlbums(pointsHandler, context);
        }
        loadPosts();
        updateLiantongState();
        if (UserManager.getInstance().isLogin()) {
            // A fresh page object on each refresh means pointsHandler always reads the most recent
            // accountInfoPage.
            taskDetailPage = new GetTaskDetailPage(null, null, pointsHandler, null);
            taskDetailPage.setShowWaitDialogState(false);
            taskDetailPage.refresh("1001");

            accountInfoPage = new GetAccountInfoPage("", "", pointsHandler, null);
            accountInfoPage.setShowWaitDialogState(false);
            accountInfoPage.refresh("");
        }
        updateTaskCount();
        updateMineItems();
    }

    /**
     * The list must hold at least three entries; fewer make get throw IndexOutOfBoundsException.
     * Entries 0, 1 and 2 map to item0Text, item1Text and item2Text, each getting text, click
     * listener and a top icon.
     */
    private void updateMineItems() {
        ArrayList<MineItemData> list = MineItemManager.getInstance().getItems();
        item0Text.setText(list.get(0).getText());
        item0Text.setOnClickListener(list.get(0).getClickListener());
        Drawable draw = context.getResources().getDrawable(list.get(0).getDrawableId());
        // setCompoundDrawables draws nothing for a drawable without bounds. For example, a 48x48
        // minimum size gives bounds (0, 0, 48, 48).
        draw.setBounds(0, 0, draw.getMinimumWidth(), draw.getMinimumHeight());
        item0Text.setCompoundDrawables(null, draw, null, null);
        item1Text.setText(list.get(1).getText());
        item1Text.setOnClickListener(list.get(1).getClickListener());
        Drawable draw1 = context.getResources().getDrawable(list.get(1).getDrawableId());
        draw1.setBounds(0, 0, draw1.getMinimumWidth(), draw1.getMinimumHeight());
        item1Text.setCompoundDrawables(null, draw1, null, null);
        item2Text.setText(list.get(2).getText());
        item2Text.setOnClickListener(list.get(2).getClickListener());
        Drawable draw2 = context.getResources().getDrawable(list.get(2).getDrawableId());
        draw2.setBounds(0, 0, draw2.getMinimumWidth(), draw2.getMinimumHeight());
        item2Text.setCompoundDrawables(null, draw2, null, null);
    }

    /**
     * The count of "radio" rows is prefixed to the mine_collect_des string, so 3 rows give "3"
     * followed by that text. The album line is then refreshed as well.
     */
    private void updateCollectCount() {
        int channelCount = CollectionManager.getInstance().getCount(
                AppDatabaseHelper.getInstance(context.getApplicationContext()), "radio");
        channelCountText.setText(channelCount
                + context.getResources().getString(R.string.mine_collect_des));
        updateAlbumCount();
    }

    /**
     * The in-memory refreshList wins when it is non-empty. For example, 5 entries give "5" plus
     * mine_collect_album_des. When it is empty, the "album" row count from the database is shown
     * with a literal suffix instead.
     */
    private void updateAlbumCount() {
        int count = SubscribeManager.getInstance().refreshList.size();
        if (count > 0) {
            albumCountText.setText(count + context.getResources().getString(R.string.mine_collect_album_des));
        } else {
            count = CollectionManager.getInstance().getCount(
                    AppDatabaseHelper.getInstance(context), "album");
            albumCountText.setText(count + "个订阅专辑");
        }
    }

    /**
     * Debug builds show the raw allow state, the order state, the operator type and the IMSI,
     * separated by spaces. Release builds show one of two fixed strings, chosen by whether the
     * allow state is zero.
     */
    private void updateLiantongState() {

        if(AppLog.isDebug){
            int mode = UnicomAccess.getAllowState();
            LTState state = LiantongStateHolder.getState();
            liantongStateText.setText(mode + " " + state.orderState + " "
                    + SolteTroApplication.getOperatorsType()
                    + " " + SolteTroApplication.getImsi());
        }else{
            if (UnicomAccess.getAllowState() != 0) {
                liantongStateText
                        .setText(context.getResources().getString(R.string.mine_liantong_str_1));
            } else {
                liantongStateText
                        .setText(context.getResources().getString(R.string.mine_liantong_str_2));
            }
        }

    }

    /**
     * This removes the three singleton listeners added in bindViews and the receiver registered in
     * setup. Calling it twice throws from unregisterReceiver.
     */
    public void release() {
        ShareResultTracker.getInstance().removeListener(this);
        CollectionManager.getInstance().removeListener(collectionChangeListener);
        SubscribeManager.getInstance().removeListener(this);
        unregisterLoginReceiver();
    }

    /**
     * This does nothing unless the context is a SolteTroMainActivity.
     */
    public void refreshHostActivity() {
        if (context instanceof SolteTroMainActivity) {
            ((SolteTroMainActivity) context).onFragmentReady();
        }
    }

    /**
     * Same guard as refreshHostActivity: only a SolteTroMainActivity host is told.
     */
    public void notifyHostActivity() {
        if (context instanceof SolteTroMainActivity) {
            ((SolteTroMainActivity) context).onFragmentPaused();
        }
    }

    public void onShown() {

    }

    /**
     * Only the settings layout and mine_more use this handler; any other id falls through with no
     * effect.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.mine_setting_layout:
                ActivityNavigator.openSettings(context);
                break;
            case R.id.mine_more:
                ActivityNavigator.openWebPage(context, GetConf
                        .getInstance().getCommunityUrl(), "我的社区", "");
                break;
        }
    }

    /**
     * The no-argument Handler binds to the looper of the thread that builds this view. It receives
     * the account, task detail and album pruning replies. Message 5 notifies the host, just as
     * refresh does when an update is known.
     */
    private Handler pointsHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // 获取用户积分成功
                case 6810:
                    // The first record is read only when the list is non-empty, so an empty reply
                    // changes nothing.
                    if (accountInfoPage.mData != null && accountInfoPage.mData.size() > 0) {
                        TastUserInfo taskInfo = accountInfoPage.mData.get(0);
                    }
                    break;
                // 获取用户积分失败
                case 6811:
                    Log.d("", "dev:获取用户积分失败:");
                    break;

                case 5:
                    Log.d("*", "有更新");
                    refreshHostActivity();
                    break;
            }
        }
    };
    /**
     * Replies from PostsListPage. 1500 and 1502 are treated as success and 1501 as failure. On
     * success, posts are repainted and the spinner hidden. On failure, the retry icon appears only
     * if nothing is cached. The casts assume the host context is an SolteTroMainActivity.
     */
    private Handler postsHandler = new Handler() {
        public void handleMessage(Message msg) {
            // Messages that arrive while context is null are dropped.
            if (context != null) {
                switch (msg.what) {
                    case 331:
                        ((SolteTroMainActivity) context).hideWaitDialog();
                        break;

                    // Keeps the profile image URL, screen name and sex from the message Bundle.
                    // Any key that is absent leaves the field null.
                    case msgCodeUserInfo:
                        ((SolteTroMainActivity) context).hideWaitDialog();
                        Bundle data = msg.getData();
                        userProfileImageUrl = data.getString("profile_image_url");
                        userScreenName = data.getString("screen_name");
                        userSex = data.getString("sex");
                        break;
                    case 1500:
                    case 1502:
                        AppLog.debug("PostsListPage.MSG_WHAT_OK " + msg.what);
                        refreshCommunityItems();
                        // Shown again here in case the section was hidden before this reply
                        // arrived.
                        communityLayout.setVisibility(View.VISIBLE);
                        communityLoadView.setVisibility(View.GONE);
                        break;
                    case 1501:
                        AppLog.debug("PostsListPage.MSG_WHAT_FAIL");
                        // When earlier posts are cached, a failed reload keeps them on screen and
                        // does not offer the retry icon.
                        if (postsListPage == null || postsListPage.mData == null || postsListPage.mData.size() <= 0) {
                            communityRefreshView.setVisibility(View.VISIBLE);
                        }
                        communityLoadView.setVisibility(View.GONE);
                        break;
                    case 1001:
                        break;
                    default:
                        break;
                }
            }
        }
    };

    /**
     * Called back by ShareResultTracker; the count is read again rather than passed in.
     */
    @Override
    public void onTaskRefresh() {
        AppLog.debug("TaskManager onRefresh count" + ShareResultTracker.getInstance().getUnfinishedTaskCount());
        updateTaskCount();
    }

    private void updateTaskCount() {
        // The null check guards any callback that runs before bindViews assigns the field. For
        // example, a count of 2 is placed between the two fixed phrases.
        if (taskCountText != null) {
            taskCountText.setText("还有" + ShareResultTracker.getInstance().getUnfinishedTaskCount() + "个任务未完成");
        }
    }

    /**
     * This and MSG_UPDATE_ALBUM_COUNT are the what-codes of collectCountHandler. removeMessages
     * uses them to keep at most one pending message of each kind.
     */
    private static final int MSG_UPDATE_COLLECT_COUNT = 0;

    private static final int MSG_UPDATE_ALBUM_COUNT = 1;

    /**
     * The radio count is read at once, any pending repaint is removed, and a new one is posted 100
     * ms later. For example, changes at 0, 30 and 60 ms produce one repaint at about 160 ms,
     * showing the count read at 60 ms.
     */
    private CollectionChangeListener collectionChangeListener = new CollectionChangeListener() {
        @Override
        public void onCollectionChanged() {
            int channelCount = CollectionManager.getInstance().getCount(
                    AppDatabaseHelper.getInstance(context.getApplicationContext()), "radio");
            AppLog.debug("CollectionManager CollectChange listenered count " + channelCount);
            collectCountHandler.removeMessages(MSG_UPDATE_COLLECT_COUNT);
            Message msg = new Message();
            msg.what = MSG_UPDATE_COLLECT_COUNT;
            msg.obj = channelCount;
            collectCountHandler.sendMessageDelayed(msg, 100);
        }
    };
    /**
     * This overrides dispatchMessage. super runs the default handleMessage, which does nothing
     * here, before the switch does the work. The channel case prints the count carried in msg.obj,
     * while the album case recomputes via updateAlbumCount, including its database fallback.
     */
    private Handler collectCountHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            switch (msg.what) {
                case MSG_UPDATE_COLLECT_COUNT:
                    channelCountText.setText(msg.obj
                            + context.getResources().getString(R.string.mine_collect_des));
                    break;
                case MSG_UPDATE_ALBUM_COUNT:
                    updateAlbumCount();
                    break;
            }

        }
    };

    /**
     * Applies the same 100 ms coalescing to subscription changes, so a burst of SubscribeManager
     * callbacks repaints the album line once.
     */
    @Override
    public void onDataChanged() {
        int albumCount = SubscribeManager.getInstance().refreshList.size();
        AppLog.debug("SubscribeManager listenered " + albumCount);
        collectCountHandler.removeMessages(MSG_UPDATE_ALBUM_COUNT);
        Message msg = new Message();
        msg.what = MSG_UPDATE_ALBUM_COUNT;
        msg.obj = albumCount;
        collectCountHandler.sendMessageDelayed(msg, 100);
    }

}
