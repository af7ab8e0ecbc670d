/*
 * Chat-room screen for the station being played: it logs the user into an Easemob group chat,
 * loads past messages page by page, and sends text and shared-station messages. Work is driven by
 * mainHandler as a chain: onCreate posts MSG_LOGIN, and checkLoginAndJoin may first fetch chat
 * credentials, then log in. Login success leads to joinGroupAsync, whose MSG_CHAT_ENTER builds the
 * list, registers receivers and announces the user. Each sent message is added to the local
 * conversation, delivered through the SDK and copied to the app server. Three handlers split the
 * work: stateHandler follows playback state, introHandler times the join and failure banners, and
 * mainHandler handles network results and SDK callbacks.
 */
package InternetRadio.all;

import InternetRadio.all.bean.CollectionBean;
import InternetRadio.all.lib.BaseFragmentActivity;
import InternetRadio.all.lib.PullDownListView;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.soltetro.adapter.ChatMessageAdapter;
import cn.soltetro.adapter.ExpressionAdapter;
import cn.soltetro.adapter.ExpressionPagerAdapter;
import cn.soltetro.share.ShareResultTracker;
import cn.soltetro.protocol.AlbumChaptersListData;
import cn.soltetro.protocol.AlbumData;
import cn.soltetro.protocol.BaseListData;
import cn.soltetro.protocol.ChatHistoryListData;
import cn.soltetro.protocol.ChatHistoryPageData;
import cn.soltetro.protocol.ChatRoomMemberPage;
import cn.soltetro.protocol.ChatUserInfoPage;
import cn.soltetro.protocol.GeneralBaseData;
import cn.soltetro.protocol.GetChatHistoryPage;
import cn.soltetro.protocol.ProgramData;
import cn.soltetro.protocol.RadioData;
import cn.soltetro.protocol.RadioDetailsPageData;
import cn.soltetro.protocol.RadioProgramSchedulePage;
import cn.soltetro.protocol.SendChatGroupMessagePage;
import cn.soltetro.protocol.UpChatGroupMessageParam;
import cn.soltetro.protocol.UpChatHistoryData;
import cn.soltetro.protocol.UpChatRoomMemberData;
import cn.soltetro.protocol.UpChatUserInfoData;
import cn.soltetro.protocol.UserInfoData;
import cn.soltetro.thirdparty.SharedData;
import cn.soltetro.utils.ActivityNavigator;
import cn.soltetro.utils.AlbumChecker;
import cn.soltetro.utils.AppDatabaseHelper;
import cn.soltetro.utils.AppLog;
import cn.soltetro.utils.ChatUserData;
import cn.soltetro.utils.CollectionManager;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.PlayManager;
import cn.soltetro.utils.UserManager;
import cn.soltetro.utils.bx;
import cn.soltetro.widget.ExpandGridView;
import cn.soltetro.widget.PasteEditText;

import com.baidu.mobstat.StatService;
import com.easemob.EMCallBack;
import com.easemob.chat.CmdMessageBody;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.exceptions.EaseMobException;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.constant.WBConstants;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.weibo.android.ui.AppIds;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 聊天室界面
 */
public class ChatActivity extends BaseFragmentActivity implements PullDownListView.OnRefreshListener, View.OnClickListener, IWeiboHandler.Response {
    public static final int MSG_HANDLER_SIX = 6;
    public static final int MSG_HANDLER_SEVEN = 7;
    public static final int MSG_HANDLER_ONE = 1;
    public static final int MSG_HANDLER_TWO = 2;
    
    /**
     * Keys of the custom string attributes carried on chat messages. Sending code, history
     * conversion and getMessageAttribute must all use these exact keys, or avatars, names and sex
     * icons come back empty on the receiving side.
     */
    public static final String ATTR_RADIO_NAME = "RadioName";
    public static final String ATTR_USERNAME = "username";
    public static final String ATTR_USER_HEAD = "userhead";

    public static final String ATTR_USER_SEX = "usersex";
    /**
     * Station attributes are set only on messages that share a station (sendCollectionMessage) and
     * on history entries built by convertHistoryToMessage; plain text messages do not carry them.
     */
    public static final String ATTR_RADIO_URL = "RadioURL";
    public static final String ATTR_RADIO_LOGO = "RadioLogo";
    public static final String ATTR_RADIO_ID = "RadioID";

    /** 开始加入聊天室 */
    protected static final int MSG_CHAT_ENTER = 30;
    
    /** 加入聊天室失败 */
    protected static final int MSG_JOIN_FAILED = 31;

    private static final int EMOTICON_PAGE_SIZE = 2;

    private static final int EMOTICON_COLUMNS = 4;
    public static final int MSG_HANDLER_THREE = 3;

    public static final int MSG_HANDLER_FIVE = 5;
    public static final int MSG_HANDLER_SIX_ALT = 6;
    public static final int MSG_HANDLER_SEVEN_ALT = 7;
    public static final int MSG_HANDLER_EIGHT = 8;

    /** 请求群组列表 */
    private final int REQ_GROUP_LIST = 12;
    public static final int MSG_HANDLER_FOURTEEN = 14;

    /**
     * Request code for SelectCollectionRadioActivity, matched in onActivityResult. It has the same
     * value as MSG_USER_POPUP, which is harmless because request codes and handler message codes
     * are never compared with each other.
     */
    private final int REQ_COLLECTION = 1003;
    public static final int MSG_HANDLER_NINE = 9;

    /** 表情总数 */
    private final int EMOTICON_TOTAL = 100;

    private final int EMOTICON_LIMIT = 101;

    private final int CHAT_NONE = 0;

    public static final int MSG_HANDLER_TEN = 10;

    /**
     * introHandler message codes: TEN shows the join banner and schedules ELEVEN after 10 s,
     * TWELVE shows the failure banner and schedules ELEVEN after 3 s, and ELEVEN hides both
     * banners.
     */
    private final int MSG_ROUND_TEN = 10;
    public static final int MSG_HANDLER_ELEVEN = 11;

    private final int MSG_ROUND_ELEVEN = 11;
    public static final int MSG_HANDLER_TWELVE = 12;

    private final int MSG_ROUND_TWELVE = 12;
    
    public static final int MSG_HANDLER_THIRTEEN = 13;
    /**
     * Starts the login-and-join chain; onCreate posts it with a 100 ms delay.
     */
    private final static int MSG_LOGIN = 10000;

    public static final int MSG_HANDLER_FIFTEEN = 15;
    
    /**
     * Anchor message id sent with each history request. "0" means none is known yet: it is then
     * seeded by the first message received or sent, and replaced by the first entry of each
     * history page. Once it is not "0", loadChatHistory sends page number "0" with this id.
     */
    private String lastMsgId = "0";

    /** 弹出聊天室用户信息框 */
    private final int MSG_USER_POPUP = 1003;

    /** 刷新历史记录消息 */
    private final int MSG_REFRESH_HISTORY = 10021;

    /** 滚动到底部消息 */
    private final int MSG_SCROLL_BOTTOM = 10022;

    public static final int MSG_HANDLER_SIXTEEN = 16;
    public static final int MSG_HANDLER_SEVENTEEN = 17;
    public static final int MSG_HANDLER_EIGHTEEN = 18;
    private final int MSG_JOIN_OK = 10001;
    public static final int MSG_HANDLER_NINETEEN = 19;

    /** 登陆环信成功 */
    private final int MSG_LOGIN_OK = 10002;
    public static final int MSG_HANDLER_TWENTY = 20;

    /** 登陆环信失败 */
    private final int MSG_LOGIN_FAIL = 10003;
    private RelativeLayout rootLayout;

    private RelativeLayout secTitleLayout;

    private ImageButton leftImgBtn;

    /**
     * Receiver for new chat messages. initChatList recreates it each time it runs, unregistering
     * the previous one first, and releaseResources or onDestroy unregisters it.
     */
    private ChatMessageReceiver msgReceiver;

    public static final int MSG_HANDLER_TWENTY_ONE = 21;
    /**
     * Receiver for command messages, used for the "IntoGroup" join announcements; see
     * registerCmdReceiver.
     */
    private BroadcastReceiver cmdReceiver;

    private View sendCollectLine;

    private LinearLayout sendCollectLayout;

    private LinearLayout sendLocationLayout;

    private LinearLayout sendSongLayout;
    private LinearLayout sendMyCollectionLayout;

    private Button shareModeBtn;

    private IWXAPI wxApi;
    private RelativeLayout intoLayout;
    private RelativeLayout failLayout;
    private ImageView intoUserHead;

    private TextView intoUserText;
    private TextView sayHelloText;
    private ImageButton rightEnterGroupBtn;
    public static final int MSG_HANDLER_TWENTY_THREE = 23;
    public static final int MSG_HANDLER_TWENTY_FOUR = 24;
    public static final int MSG_HANDLER_TWENTY_FIVE = 25;
    public static final String ATTR_EMOB_IMG = "EASEMOBIMG";
    private Tencent tencentApi;
    private View emptyView;
    private ImageView titleIcon;
    private TextView titleText;
    /** 聊天内容列表 */
    private ListView chatList;

    /** 输入框 */
    private PasteEditText editText;

    /** 键盘模式按钮 */
    private View keyboardModeBtn;

    /** 语音模式按钮 */
    private View voiceModeBtn;

    /** 发送按钮 */
    private View sendBtn;

    /** 录音按钮 */
    private View pressToSpeakBtn;

    /** 编辑模块 */
    private RelativeLayout editLayout;
    private ImageView emoticonNormalIcon;

    private ImageView emoticonCheckedIcon;

    /** 软键盘管理 */
    private InputMethodManager inputMethodManager;

    /** 更多面板 */
    private View morePanel;

    /** 更多按钮 */
    private Button moreBtn;

    /** 表情容器 */
    private LinearLayout faceContainer;

    /** 功能按钮容器 */
    private LinearLayout btnContainer;
    private ChatMessageAdapter chatAdapter;

    /** 当前状态 */
    private int chatState;
    /**
     * Local Easemob conversation for chatRoomId. It is set in initChatList and again on the
     * joinGroupAsync worker thread. The send methods do nothing but retry login while it is null.
     */
    private EMConversation conversation;
    private ViewPager emoticonPager;

    /** 徽标群组 */
    private ViewGroup indicatorGroup;
    private ImageView tempIndicator;
    /**
     * One indicator dot per emoticon page; initViews highlights index 0 and the pager listener
     * moves the highlight.
     */
    private ImageView[] indicators;

    private PullDownListView pullDownList;
    private LinearLayout refreshLayout;
    private List<String> emoticonNames;
    
    private ImageView collectionIcon;
    private String radioName;
    private String programName;
    /**
     * Station id used to look up favourite state in initChatList; initViews sets it only for play
     * types 1 and 5.
     */
    private String radioId;

    private ShareDialog shareDialog;
    
    private int chatStatus = 1;

    private PopupWindow userPopup;

    public static final int STATE_ONE = 1;

    public static final int STATE_TWO = 2;

    public static final int STATE_THREE = 3;

    public static final int STATE_FOUR = 4;

    public static final int STATE_FIVE = 5;

    /** 最新的播放状态 */
    private int lastRadioState = -101010;

    /**
     * 播放状态监听
     */
    private Handler stateHandler = new Handler() {
        // Registered with PlayManager in onCreate and removed in releaseResources or onDestroy,
        // which also set the field to null so removal happens once.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Messages can still arrive while the activity is finishing and its adapter and views
            // are being released, so they are dropped here.
            if (isFinishing()) {
                return;
            }
            switch (msg.what) {
            case -3:
            // Reads the current playback state and refreshes the adapter only when the state
            // differs from the last one seen, so rows that depend on playback state redraw once
            // per change rather than on every poll.
            case 1000: {// 查询播放状态
                int newState = PlayManager.getInstance().getState();
                if (lastRadioState != newState) {
                    lastRadioState = newState;
                    if (chatAdapter != null) {
                        chatAdapter.notifyDataSetChanged();
                    }
                }
                break;
            }
            default:
                break;
            }
        };
    };

    /** 用户进入聊天室提示和连接失败提示 */
    private Handler introHandler = new Handler() {
        // Callers clear this handler's queue with removeCallbacksAndMessages before showing a new
        // banner, so a pending hide from an older banner cannot close the new one early.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (isFinishing()) {
                return;
            }
            switch (msg.what) {
            case MSG_ROUND_TEN:
                failLayout.setVisibility(View.GONE);
                intoLayout.setVisibility(View.VISIBLE);
                sendEmptyMessageDelayed(MSG_ROUND_ELEVEN, 10000);
                break;
            case MSG_ROUND_ELEVEN:
                failLayout.setVisibility(View.GONE);
                intoLayout.setVisibility(View.GONE);
                break;
            case MSG_ROUND_TWELVE:
                intoLayout.setVisibility(View.GONE);
                failLayout.setVisibility(View.VISIBLE);
                sendEmptyMessageDelayed(MSG_ROUND_ELEVEN, 3000);
                break;
            default:
                break;
            }
        };
    };

    /** 数据处理器 */
    private Handler mainHandler = new Handler() {
        // Every SDK and network callback is routed through this handler, so views are touched only
        // on the main thread. It receives page results, login results posted from SDK threads, and
        // steps this class posts to itself.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (isFinishing()) {
                return;
            }
            if (isFinishing()) {
                return;
            }
            switch (msg.what) {
            // Posted by the send callbacks on success or error, so each message row can redraw its
            // delivery state.
            case 0: {
                if (chatAdapter != null) {
                    chatAdapter.notifyDataSetChanged();
                }
                break;
            }
            // Posted by joinGroupAsync before the join call finishes. Order matters: initChatList
            // sets conversation, adapter and receivers, and starts the first history fetch. Group
            // info is then loaded, the join announcement is broadcast, and the server is told the
            // user entered.
            case MSG_CHAT_ENTER:
                if (pullDownList != null) {
                    pullDownList.setVisibility(View.VISIBLE);
                }
                initChatList();
                loadGroupInfo();
                sendJoinGroupCmd();
                enterChatRoom();
                break;
            case MSG_JOIN_FAILED:
                showFailLayout();
                break;
            // 获取历史记录成功
            case 720:
            // History page arrived. Transcript mode is set to NORMAL so that inserting older rows
            // at the top does not jump the list to the bottom; sendTextMessage switches it back to
            // ALWAYS_SCROLL. The rest runs only while the SDK is connected.
            case 722: {
                if (chatList.getTranscriptMode() != ListView.TRANSCRIPT_MODE_NORMAL) {
                    chatList.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
                }
                refreshLayout.setVisibility(View.GONE);
                if (EMChatManager.getInstance().isConnected()) {
                    // The page counter advances once per accepted page; it is sent as the page
                    // number only while lastMsgId is still "0".
                    HistoryPageNo++;
                    pullDownList.finishRefresh();
                    if (chatHistoryPage != null && chatHistoryPage.mData != null && chatHistoryPage.mData.size() > 0) {
                        ChatHistoryListData chatHis = chatHistoryPage.mData.get(0);
                        int msgCount;
                        if (chatHis != null && chatHis.mData != null && chatHis.mData.size() > 0) {
                            lastMsgId = chatHis.mData.get(0).msg_id;
                            msgCount = chatHis.mData.size();
                            // Each server record is converted and imported into the SDK's local
                            // store. Records whose time cannot be parsed come back null and are
                            // skipped, but they still count in msgCount.
                            for (int i = 0; i < chatHis.mData.size(); i++) {
                                ChatHistoryPageData cd = chatHis.mData.get(i);

                                EMMessage historyMsg = convertHistoryToMessage(cd);
                                if (historyMsg != null) {
                                    EMChatManager.getInstance().importMessage(historyMsg, false);
                                }
                            }
                        } else {
                            msgCount = 0;
                        }
                        // A count of rows, not a message id. Zero means nothing is displayed yet,
                        // so this is treated as the first load.
                        int startMsgId = chatAdapter != null ? chatAdapter.getCount() : 0;
                        boolean isFirst = false;
                        List<EMMessage> listStartNew = null;
                        // First load takes the latest 20 stored messages. Later loads take up to
                        // msgCount messages older than the conversation's current first message.
                        // For example, a 15-record page with 20 rows shown loads 15 older
                        // messages, and MSG_REFRESH_HISTORY with arg1 = 15 selects row 15, the row
                        // that was first before the load.
                        if (startMsgId == 0) {
                            listStartNew = conversation.loadMoreGroupMsgFromDB(null, 20);
                            isFirst = true;
                        } else {
                            listStartNew = conversation.loadMoreGroupMsgFromDB(conversation.getMessage(0).getMsgId(), msgCount);
                        }
                        // The server's "next" flag is the string "true" when more pages exist; any
                        // other value turns pull-to-refresh off.
                        if (chatHis.next.equals("true")) {
                            pullDownList.setRefresh(true);
                        } else {
                            pullDownList.setRefresh(false);
                        }
                        if (isFirst) {// 第一次获取历史
                            Message refreshMsg = new Message();
                            refreshMsg.arg1 = listStartNew.size();
                            refreshMsg.what = MSG_REFRESH_HISTORY;
                            // The refresh is posted 10 ms later rather than done inline, so the
                            // adapter refresh and repositioning run after this message finishes.
                            sendMessageDelayed(refreshMsg, 10);
                        } else {
                            if (listStartNew != null) {
                                Message refreshMsg = new Message();
                                refreshMsg.arg1 = listStartNew.size();
                                refreshMsg.what = MSG_REFRESH_HISTORY;
                                sendMessageDelayed(refreshMsg, 10);
                            }

                        }
                    }
                }

                break;
            }
            // 获取历史记录失败
            case 721:
                // History failed: pending banners are cancelled and the failure banner is shown 50
                // ms later. Pull-to-refresh stays enabled so the user can pull again to retry.
                introHandler.removeCallbacksAndMessages(null);
                intoLayout.setVisibility(View.GONE);
                failLayout.setVisibility(View.GONE);
                introHandler.sendEmptyMessageDelayed(MSG_ROUND_TWELVE, 50);
                refreshLayout.setVisibility(View.GONE);
                pullDownList.finishRefresh();
                pullDownList.setRefresh(true);
                break;
            case 730:
            case 732:
                // These results are only logged; the UI does not change.
                Log.d("", "dev:记录发送成功:");
                break;
            case 731:
                Log.d("", "dev:记录发送失败:");
                break;
            case MSG_USER_POPUP : {
                // 延时弹出对话框
                View contentLayout = userPopup.getContentView().findViewById(R.id.contentLayout);
                contentLayout.setVisibility(View.VISIBLE);
                int dialogHeight = contentLayout.getHeight();
                TranslateAnimation ta = new TranslateAnimation(0, 0, dialogHeight, 0);
                ta.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        popupAnimating = false;
                    }
                });
                ta.setDuration(ANIM_DURATION_MS);
                ta.setInterpolator(new AccelerateDecelerateInterpolator());
                ta.setFillAfter(true);
                contentLayout.startAnimation(ta);
                break;
            }
            // 获取聊天室用户信息返回
            case ChatUserInfoPage.MSG_WHAT_OK:
            case ChatUserInfoPage.MSG_WHAT_DATA_NOT_CHANGE: {
                // Credentials response: the first record's chat user name and password are stored
                // through CommUtils.saveChatAccount and then used to log in. An empty list is
                // treated as a failure.
                hideWaitDialog();
                if (chatUserInfoPage != null && chatUserInfoPage.mData != null && chatUserInfoPage.mData.size() > 0) { 
                    UserInfoData userinfoData = chatUserInfoPage.mData.get(0);
                    CommUtils.saveChatAccount(userinfoData.chatroom_username, userinfoData.chatroom_password, "0", "0", "1");
                    // 登陆环信
                    loginEasemob(ChatActivity.this);
                } else {
                    showFailLayout();
                }
                break;
            }
            case ChatUserInfoPage.MSG_WHAT_FAIL:
                showFailLayout();
                break;
            // 启动登陆环信
            case MSG_LOGIN:
                checkLoginAndJoin();
                break;
            case MSG_LOGIN_OK:
                joinGroupAsync();
                break;
            case MSG_LOGIN_FAIL:
                showFailLayout();
                break;
            // 刷新数据，滑动后回到上一次滑动位置
            case MSG_REFRESH_HISTORY:
                // The row is selected only when the list has more rows than arg1. For example, a
                // first load of 20 with 20 rows fails the check and keeps the default position.
                if (chatAdapter != null) {
                    chatAdapter.notifyDataSetChanged();
                }
                if (chatList.getCount() > msg.arg1) {
                    chatList.setSelection(msg.arg1);
                }
                break;
            case MSG_SCROLL_BOTTOM:
                chatList.setSelection(chatList.getCount() - 1);
                break;
            default:
                break;
            }
        }
    };
    
    /** 分享微博API */
    private IWeiboShareAPI weiboApi = null;

    /** 分享Data */
    private WeiboMultiMessage weiboMessage = null;

    /** 分享主题 */
    private String shareTitle = "";

    /** 分享内容 */
    private String shareContent = "";

    private String shareImageUrl = "";

    /** 分享的超媒体链接 */
    private String shareLink = "";

    private String shareExtra = "";
    /**
     * Taken from the "rd" RadioData extra in onCreate and empty without it. chatRoomId is the
     * group id for every SDK call and server request; leaveGroupAsync resets it to "" after
     * leaving.
     */
    String radioIdStr = "";
    String chatRoomId = "";
    String chatRoomEnable = "";
    private int emoticonPageCount = 0;

    /**
     * Cached PlayManager singleton; the collect action fetches it again before use.
     */
    private PlayManager radioManager = PlayManager.getInstance();

    /** 聊天室用户信息 */
    private ChatUserInfoPage chatUserInfoPage;

    /**
     * Duration of both the slide-in and the slide-out of the user popup.
     */
    public final int ANIM_DURATION_MS = 300;

    private final int MSG_POPUP_SHOW = 1003;

    /** 用户信息框动画进行中 */
    private boolean popupAnimating = false;

    private void registerCmdReceiver() {
        // Handles command broadcasts from the SDK. Only the "IntoGroup" action is acted on: the
        // banner is filled with the joiner's avatar and nickname from the message attributes and
        // shown one second later through MSG_ROUND_TEN.
        cmdReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                EMMessage message = intent.getParcelableExtra("message");
                CmdMessageBody cmdMsgBody = (CmdMessageBody) message.getBody();
                String action1 = cmdMsgBody.action;// 获取自定义action
                if (action1.equals("IntoGroup")) {
                    // Clearing introHandler first cancels a pending hide or show, so each new
                    // arrival restarts the banner timing.
                    introHandler.removeCallbacksAndMessages(null);
                    intoLayout.setVisibility(View.GONE);
                    String muserhead = getMessageAttribute(message, ATTR_USER_HEAD);
                    final String musername = getMessageAttribute(message, ATTR_USERNAME);
                    intoUserText.setText("用户(" + musername + ")进入聊天室啦！");
                    CommUtils.loadImage(intoUserHead, muserhead, 2);

                    // The listener is replaced on every arrival, so the greeting always names the
                    // most recent joiner.
                    sayHelloText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            sendTextMessage("嗨，@" + musername + ",你好啊");
                            intoLayout.setVisibility(View.GONE);
                        }
                    });
                    introHandler.sendEmptyMessageDelayed(MSG_ROUND_TEN, 1000);

                }
            }
        };
        IntentFilter cmdIntentFilter = new IntentFilter(EMChatManager.getInstance().getCmdMessageBroadcastAction());
        registerReceiver(cmdReceiver, cmdIntentFilter);
        cmdIntentFilter.setPriority(5);
        EMChat.getInstance().setAppInited();
    }

    private void unregisterCmdReceiver() {
        // Clearing the field after unregistering lets this run repeatedly; only the first call
        // after registration actually unregisters.
        if (cmdReceiver != null) {
            unregisterReceiver(cmdReceiver);
            cmdReceiver = null;
        }
    }
    private void sendJoinGroupCmd() {

        // Broadcasts a command message with action "IntoGroup" to the room, carrying the user's
        // photo and nickname, or empty strings when they are null. Other members' cmdReceiver
        // turns it into the join banner. The send result is ignored.
        final EMMessage cmdMessage = EMMessage.createSendMessage(EMMessage.Type.CMD);

        cmdMessage.setChatType(EMMessage.ChatType.GroupChat);

        String action = "IntoGroup";// action可以自定义

        CmdMessageBody cmdBody = new CmdMessageBody(action);

        UserManager userManager = UserManager.getInstance();
        if (userManager.getUserPhoto() != null) {
            cmdMessage.setAttribute(ATTR_USER_HEAD, userManager.getUserPhoto());
        } else {
            cmdMessage.setAttribute(ATTR_USER_HEAD, "");
        }

        if (userManager.getNickName() != null) {
            cmdMessage.setAttribute(ATTR_USERNAME, userManager.getNickName());
        } else {
            cmdMessage.setAttribute(ATTR_USERNAME, "");
        }
        cmdMessage.setReceipt(chatRoomId);

        cmdMessage.addBody(cmdBody);

        EMChatManager.getInstance().sendMessage(cmdMessage, new EMCallBack() {

            @Override
            public void onSuccess() {

            }

            @Override
            public void onProgress(int arg0, String arg1) {
            }

            @Override
            public void onError(int code, String error) {
            }
        });
    }
    /** 聊天室接收消息监听 */
    private class ChatMessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The receiver is registered as an ordered broadcast with priority 5, so
            // abortBroadcast stops receivers of lower priority from getting this message at all,
            // including messages for other rooms.
            abortBroadcast();
            String from = intent.getStringExtra("from");// 消息的发送者
            String msgId = intent.getStringExtra("msgid");
            EMMessage message = EMChatManager.getInstance().getMessage(msgId);
            if (lastMsgId.equals("0")) {
                lastMsgId = message.getMsgId();
            }
            String to = null;
            // Group messages are addressed to the group id, and one-to-one messages are matched by
            // sender. Only a match with chatRoomId refreshes the list and scrolls it to the last
            // row.
            if (message.getChatType() == EMMessage.ChatType.GroupChat) {// 群聊消息取接收群，单聊消息取发送人
                to = message.getTo();
            } else {
                to = from;
            }
            if (to.equals(chatRoomId)) {
                chatAdapter.notifyDataSetChanged();
                chatList.setSelection(chatList.getCount() - 1);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: the "rd" extra must be read before initViews, which checks radioIdStr.
        // Login is posted last with a delay, so views and listeners exist before any result comes
        // back.
        super.onCreate(savedInstanceState);
        addHandler(introHandler);// 聊天室状态监听
        addHandler(mainHandler);
        mCurActivityShowMenu.add(R.id.menu_set);
        mCurActivityShowMenu.add(R.id.menu_exit);

        setContentView(R.layout.activity_chatroom_layout);
        // 获取电台信息
        RadioData mRadioData = (RadioData) getIntent().getSerializableExtra("rd");
        if (mRadioData != null) {
            radioIdStr = mRadioData.id;
            chatRoomId = mRadioData.chat_room_id;
            chatRoomEnable = mRadioData.chat_room_enable;
            AppLog.debug(getClass(), "chat_room_id " + chatRoomId + "-- radioId " + radioIdStr);
        }
        new ChatConfigLoader(getApplicationContext(), mainHandler).load();
        // 注册到微信平台
        wxApi = WXAPIFactory.createWXAPI(this, AppIds.WX_APP_ID, true);
        wxApi.registerApp(AppIds.WX_APP_ID);
        initViews();// 初始化控件
        bindClickListeners();
        hideKeyboard();
        // 登陆环信，加入聊天室
        mainHandler.sendEmptyMessageDelayed(MSG_LOGIN, 100);
        // 注册监听播放状态
        PlayManager.getInstance().setHandler(stateHandler, false);
    }

    /** 构建表情名 */
    public List<String> buildEmoticonNames(int limit) {
        // Produces "ee_1" to "ee_limit"; a limit below 1 gives an empty list. createExpressionPage
        // later looks these names up as field names by reflection, so the prefix must match those
        // fields.
        List<String> list = new ArrayList<String>();
        for (int i = 1; i <= limit; i++) {
            String name = "ee_" + i;
            list.add(name);
        }
        return list;
    }

    /**
     * 初始化组件
     */
    private void initViews() {
        // For this particular radioIdStr the collect entry is hidden and a fixed title is used.
        // Otherwise the station and program names come from PlayManager by play type: type 1 reads
        // the current data and today's schedule, and type 5 reads the radio of the details list
        // data.
        initTitleBar();
        mRight2Btn.setVisibility(View.GONE);
        sendSongLayout = (LinearLayout) findViewById(R.id.send_song_layout);
        sendMyCollectionLayout = (LinearLayout) findViewById(R.id.send_my_collection);
        sendLocationLayout = (LinearLayout) findViewById(R.id.send_location_layout);

        sendCollectLayout = (LinearLayout) findViewById(R.id.send_collect_layout);
        sendCollectLine = (View) findViewById(R.id.send_collect_line);
        if(radioIdStr.equals("-987654321")){
            sendCollectLayout.setVisibility(View.GONE);
            sendCollectLine.setVisibility(View.GONE);
        }
        collectionIcon = (ImageView) findViewById(R.id.btn_collection);
        rootLayout = (RelativeLayout) findViewById(R.id.root_layout);
        secTitleLayout = (RelativeLayout) findViewById(R.id.sec_title_layout);
        if(radioIdStr.equals("-987654321")){
            setTitle("爱上聊天室");
        }else{
            PlayManager playManager = PlayManager.getInstance();
            if (playManager.getPlayType() == 1) {// 电台
                radioName = ((GeneralBaseData) playManager.getCurData()).name;
                radioId = ((GeneralBaseData) playManager.getCurData()).id;
                // 获得当前节目
                int curIndex = CommUtils.getCurrentProgramIndex(playManager.getSchedulePage(0).getProgramList());
                // Only an index above 0 sets programName; otherwise it stays null.
                if (curIndex > 0) {
                    programName = ((ProgramData) playManager.getSchedulePage(0).getProgramList().get(curIndex)).name;
                }
            } else if (playManager.getPlayType() == 5) {// 电台点播
                radioId = ((RadioData) ((RadioDetailsPageData) playManager.getListData()).radio).id;
                radioName = ((RadioData) ((RadioDetailsPageData) playManager.getListData()).radio).name;

                programName = ((ProgramData) playManager.getCurData()).name;
            }
            setTitle(radioName+"聊天室");
        }
       leftImgBtn = (ImageButton) findViewById(R.id.title_left_img);
        rightEnterGroupBtn = (ImageButton) findViewById(R.id.title_right_enter_group);

        editText = (PasteEditText) findViewById(R.id.et_sendmessage);

        keyboardModeBtn = findViewById(R.id.btn_set_mode_keyboard);
        voiceModeBtn = findViewById(R.id.btn_set_mode_voice);
        editLayout = (RelativeLayout) findViewById(R.id.edittext_layout);
        morePanel = findViewById(R.id.more);
        moreBtn = (Button) findViewById(R.id.btn_more);
        sendBtn = findViewById(R.id.btn_send);
        pressToSpeakBtn = findViewById(R.id.btn_press_to_speak);
        emoticonPager = (ViewPager) findViewById(R.id.vPager);
        indicatorGroup = (ViewGroup) findViewById(R.id.viewGroupIndicator);
        emoticonNormalIcon = (ImageView) findViewById(R.id.iv_emoticons_normal);
        emoticonCheckedIcon = (ImageView) findViewById(R.id.iv_emoticons_checked);
        faceContainer = (LinearLayout) findViewById(R.id.ll_face_container);
        btnContainer = (LinearLayout) findViewById(R.id.ll_btn_container);
        editLayout.setBackgroundResource(R.drawable.input_bar_bg_normal);
        editLayout.requestFocus();

        // 聊天列表
        chatList = (ListView) findViewById(R.id.list);
        shareModeBtn = (Button) findViewById(R.id.btn_set_mode_share);
        intoLayout = (RelativeLayout) findViewById(R.id.intoLayout);
        failLayout = (RelativeLayout) findViewById(R.id.failLayout);
        intoUserHead = (ImageView) findViewById(R.id.intoUserHead);
        intoUserText = (TextView) findViewById(R.id.intoUserText);
        sayHelloText = (TextView) findViewById(R.id.sayHello);
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        pullDownList = (PullDownListView) findViewById(R.id.pullDownList);
        refreshLayout = (LinearLayout) findViewById(R.id.refreshLayout);
        // The refresh spinner stays visible and the list hidden until MSG_CHAT_ENTER shows the
        // list, or a failure hides the spinner.
        refreshLayout.setVisibility(View.VISIBLE);
        pullDownList.setRefreshListioner(this);
        pullDownList.setMore(false);
        pullDownList.setVisibility(View.GONE);
        shareDialog = new ShareDialog(this);

        // 准备表情数据
        emoticonNames = buildEmoticonNames(EMOTICON_TOTAL);

        // 构造表情页面
        List<View> pagers = new ArrayList<View>();
        View expressLayout1 = createExpressionPage(1);
        View expressLayout2 = createExpressionPage(2);
        View expressLayout3 = createExpressionPage(3);
        View expressLayout4 = createExpressionPage(4);
        View expressLayout5 = createExpressionPage(5);
        pagers.add(expressLayout1);
        pagers.add(expressLayout2);
        pagers.add(expressLayout3);
        pagers.add(expressLayout4);
        pagers.add(expressLayout5);
        emoticonPageCount = pagers.size();

        // 清除面板上的点点，增加新的点点
        indicatorGroup.removeAllViews();
        indicators = new ImageView[emoticonPageCount];
        for (int i = 0; i < emoticonPageCount; i++) {
            tempIndicator = new ImageView(this);
            tempIndicator.setPadding(CommUtils.dip2px(getApplicationContext(), 5), 0,
                    CommUtils.dip2px(getApplicationContext(), 5), 0);
            indicators[i] = tempIndicator;
            if (i == 0) {
                CommUtils.setImage(indicators[i], R.drawable.main_badge_draft);
            } else {
                CommUtils.setImage(indicators[i], R.drawable.main_badge);

            }
            indicatorGroup.addView(indicators[i]);
        }
        emoticonPager.setAdapter(new ExpressionPagerAdapter(pagers));
        CommUtils.setupViewPager(emoticonPager);
        emoticonPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int arg0) {
                // Positions outside the dot array are ignored. The loop highlights the selected
                // dot and resets every other one, so exactly one dot is highlighted.
                if (indicators != null && arg0 < indicators.length) {
                    for (int i = 0, len = indicators.length; i < len; i++) {
                        CommUtils.setImage(indicators[arg0], R.drawable.main_badge_draft);
                        if (arg0 != i) {
                            CommUtils.setImage(indicators[i], R.drawable.main_badge);
                        }
                    }

                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });

        // 监听文字框
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Gaining focus closes the more panel and emoticon grid, restores the emoticon
                // icon and scrolls to the last message, so the newest message stays visible above
                // the keyboard.
                if (hasFocus) {
                    editLayout.setBackgroundResource(R.drawable.input_bar_bg_active);
                    morePanel.setVisibility(View.GONE);
                    emoticonNormalIcon.setVisibility(View.VISIBLE);
                    emoticonCheckedIcon.setVisibility(View.GONE);
                    faceContainer.setVisibility(View.GONE);
                    btnContainer.setVisibility(View.GONE);
                    if (chatList.getCount() > 0) {
                        chatList.setSelection(chatList.getCount() - 1);
                    }
                } else {
                    editLayout.setBackgroundResource(R.drawable.input_bar_bg_normal);
                }

            }
        });

        // The click handler repeats the panel closing because tapping a field that already has
        // focus fires no focus change.
        editText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editLayout.setBackgroundResource(R.drawable.input_bar_bg_active);
                morePanel.setVisibility(View.GONE);
                emoticonNormalIcon.setVisibility(View.VISIBLE);
                emoticonCheckedIcon.setVisibility(View.GONE);
                faceContainer.setVisibility(View.GONE);
                btnContainer.setVisibility(View.GONE);
            }
        });
        // 监听文字框变化
        editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // All whitespace is removed before the emptiness check, so "   " still shows the
                // more button and hides the send button.
                if (!TextUtils.isEmpty(s.toString().replaceAll("\\s*", ""))) {
                    moreBtn.setVisibility(View.GONE);
                    sendBtn.setVisibility(View.VISIBLE);
                } else {
                    moreBtn.setVisibility(View.VISIBLE);
                    sendBtn.setVisibility(View.GONE);
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // At 200 characters or more this only shows a toast; the text is not cut here.
                if (editText.getText().toString().length() >= 200) {
                    CommUtils.showToast(getApplicationContext(), "最多只能输入200字哦");
                }
            }
        });

    }
    
  

    private void initChatList() {

        // The collection icon reflects whether radioId is already stored as a favourite.
        if (CollectionManager.getInstance().getCollType(
                AppDatabaseHelper.getInstance(getApplicationContext()), radioId) == CollectionManager.CollType.COLL_HAVE) {
            CommUtils.setImage(collectionIcon, R.drawable.chat_collection_icon_yet);
        } else {
            CommUtils.setImage(collectionIcon, R.drawable.chat_collection_icon);
        }

        // The history result comes back later through mainHandler, after the conversation and
        // adapter below have been set.
        loadChatHistory();

        conversation = EMChatManager.getInstance().getConversation(chatRoomId);

        conversation.resetUnsetMsgCount();

        // 初始化adapter
        chatAdapter = new ChatMessageAdapter(this, chatRoomId, conversation);
        chatList.setAdapter(chatAdapter);
        // 设置ListView的事件监听
        chatList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 隐藏键盘
                hideKeyboard();
                morePanel.setVisibility(View.GONE);
                emoticonNormalIcon.setVisibility(View.VISIBLE);
                emoticonCheckedIcon.setVisibility(View.GONE);
                faceContainer.setVisibility(View.GONE);
                btnContainer.setVisibility(View.GONE);
                return false;
            }
        });

        chatState = STATE_TWO;
        // 注册一个接收消息的BroadcastReceiver
        if (msgReceiver != null) {
            unregisterReceiver(msgReceiver);
        }
        msgReceiver = new ChatMessageReceiver();
        IntentFilter intentFilter = new IntentFilter(EMChatManager.getInstance().getNewMessageBroadcastAction());
        intentFilter.setPriority(5);
        registerReceiver(msgReceiver, intentFilter);

        // 注册一个透传消息的BroadcastReceiver
        unregisterCmdReceiver();
        registerCmdReceiver();

    }

    // 检测环信是否登陆，并加入聊天室
    private void checkLoginAndJoin() {
        // Also called by the send methods when the SDK is disconnected or no conversation exists.
        // With stored credentials it logs in if disconnected, or else joins the group right away.
        UserManager userManager = UserManager.getInstance();
        // Without stored chat credentials, the credentials are fetched from the server first.
        // Guests are identified by device id with an empty platform. Users who are not logged in
        // get no request and see the failure banner.
        if (TextUtils.isEmpty(userManager.getChatUserName()) || TextUtils.isEmpty(userManager.getChatPassword())) {
            if (userManager.isLogin()) {
                if(!userManager.isGuest()){
                UpChatUserInfoData requestData = new UpChatUserInfoData();
                requestData.tpf = userManager.getThirdPartyName();
                requestData.uid = userManager.getUserId();
                showWaitDialog("连接中,请稍后...");
                chatUserInfoPage = new ChatUserInfoPage("" , mainHandler, null);
                chatUserInfoPage.refresh(requestData);
                }else{
                    UpChatUserInfoData requestData = new UpChatUserInfoData();
                    requestData.tpf = "";
                    requestData.uid = CommUtils.getDeviceId();
                    showWaitDialog("连接中,请稍后...");
                    chatUserInfoPage = new ChatUserInfoPage("" , mainHandler, null);
                    chatUserInfoPage.refresh(requestData);
                }
            } else {
                showFailLayout();
            }
        } else {
            if (!EMChatManager.getInstance().isConnected()) {
                CommUtils.showToast(getApplicationContext(), "连接中,请稍后");
                loginEasemob(ChatActivity.this);
            } else {
                joinGroupAsync();
            }
        }}
    /** 历史记录页号 */
    private int HistoryPageNo = 0;
    /**
     * Created once and reused. The 720/722 case reads its mData after each refresh.
     */
    private GetChatHistoryPage chatHistoryPage;
    private void loadChatHistory() {
        // On the first call lastMsgId is "0" and the page number is sent. Once an anchor exists
        // the page number is forced to "0". For example, HistoryPageNo = 2 and lastMsgId = "abc"
        // send pno "0" and cmd "abc".
        UpChatHistoryData requestData = new UpChatHistoryData();
        requestData.crd = chatRoomId;
        requestData.pno = HistoryPageNo + "";
        requestData.cmd = lastMsgId;

        if (!lastMsgId.equals("0")) {
            requestData.pno = "0";
        }
        if (chatHistoryPage == null) {
            chatHistoryPage = new GetChatHistoryPage(null, requestData, mainHandler, ChatActivity.this);
            chatHistoryPage.setShowWaitDialogState(false);
            chatHistoryPage.refresh(requestData);
        } else {
            chatHistoryPage.refresh(requestData);
        }
    }
    /**
     * 创建表情页面
     *
     * @param pagerNo 页编号
     */
    private View createExpressionPage(int pagerNo) {
        // Page n shows names 20(n-1) to 20n, and page 5 runs to the end of the list. Any other
        // pagerNo gets only the delete key.
        View view = View.inflate(this, R.layout.expression_gridview, null);
        ExpandGridView gv = (ExpandGridView) view.findViewById(R.id.gridview);
        // 构造所有数据
        List<String> list = new ArrayList<String>();
        // 当前页的数据
        if (pagerNo == 1) {
            list.addAll(emoticonNames.subList(0, 20));
        } else if (pagerNo == 2) {
            list.addAll(emoticonNames.subList(20, 40));
        } else if (pagerNo == 3) {
            list.addAll(emoticonNames.subList(40, 60));
        } else if (pagerNo == 4) {
            list.addAll(emoticonNames.subList(60, 80));
        } else if (pagerNo == 5) {
            list.addAll(emoticonNames.subList(80, emoticonNames.size()));
        }
        list.add("delete_expression");

        final ExpressionAdapter expressionAdapter = new ExpressionAdapter(this, 1, list);
        gv.setAdapter(expressionAdapter);
        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String filename = expressionAdapter.getItem(position);
                try {
                    // 文字输入框可见时，才可输入表情
                    if (keyboardModeBtn.getVisibility() != View.VISIBLE) {
                        // 按住说话可见，不让输入表情
                        if (filename != "delete_expression") {// 不是删除键，显示表情
                            // 这里用的反射，所以混淆的时候不要混淆这个类
                            Class clz = Class.forName("cn.soltetro.utils.bx");
                            Field field = clz.getField(filename);
                            editText.append(bx.getExpressionText(ChatActivity.this, (String) field.get(null)));
                        } else { // 删除文字或者表情
                            // Deletes before the caret. If the text from the last "[" to the caret
                            // is a known expression, that whole span is removed; otherwise one
                            // character is. For example, "ok[abc]" with the caret at 7 gives span
                            // 2 to 7: it is removed whole if recognised, else only "]" is removed.
                            if (!TextUtils.isEmpty(editText.getText())) {
                                int selectionStart = editText.getSelectionStart();// 获取光标的位置
                                if (selectionStart > 0) {
                                    String body = editText.getText().toString().substring(0, selectionStart);
                                    int lastIndexOfStartTag = body.lastIndexOf("[");// 获取最后一个表情的位置
                                    if (lastIndexOfStartTag != -1) {
                                        String tmp = body.substring(lastIndexOfStartTag, selectionStart).toString();
                                        if (bx.containsExpression(tmp.toString())) {
                                            editText.getEditableText().delete(lastIndexOfStartTag, selectionStart);
                                        } else {
                                            editText.getEditableText().delete(selectionStart - 1, selectionStart);
                                        }
                                    } else {

                                        editText.getEditableText().delete(selectionStart - 1, selectionStart);
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                }
            }
        });
        return view;
    }
    /**
     * 绑定点击事件
     */
    private void bindClickListeners() {
        leftImgBtn.setOnClickListener(this);
        rightEnterGroupBtn.setOnClickListener(this);
        keyboardModeBtn.setOnClickListener(this);
        voiceModeBtn.setOnClickListener(this);
        moreBtn.setOnClickListener(this);
        emoticonNormalIcon.setOnClickListener(this);
        emoticonCheckedIcon.setOnClickListener(this);
        sendSongLayout.setOnClickListener(this);
        sendCollectLayout.setOnClickListener(this);
        shareModeBtn.setOnClickListener(this);
        sendMyCollectionLayout.setOnClickListener(this);
    }

    /**
     * 异步加载群组信息
     */
    private void loadGroupInfo() {
        // Fetches the group from the server on a worker thread and stores it locally; failures are
        // only printed. Nothing is done when chatRoomId is empty.
        if (!TextUtils.isEmpty(chatRoomId)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        EMGroup loadedGroup = EMGroupManager.getInstance().getGroupFromServer(chatRoomId);
                        // 更新群组
                        EMGroupManager.getInstance().createOrUpdateLocalGroup(loadedGroup);
                        loadedGroup.getMembers();
                        loadedGroup.getOwner();
                    } catch (EaseMobException e) {
                        e.printStackTrace();
                    }
                }
            }).start();

        }
    }
    /**
     * 显示语音图标按钮
     */
    public void showVoiceInput() {
        // Switches to voice input: the edit field and more panel are hidden, and the
        // press-to-speak and keyboard buttons are shown. btnContainer is set visible inside the
        // hidden panel, so the next time the panel opens it shows the buttons rather than the
        // emoticons.
        hideKeyboard();
        editLayout.setVisibility(View.GONE);
        morePanel.setVisibility(View.GONE);
        keyboardModeBtn.setVisibility(View.VISIBLE);
        voiceModeBtn.setVisibility(View.GONE);
        sendBtn.setVisibility(View.GONE);
        moreBtn.setVisibility(View.VISIBLE);
        pressToSpeakBtn.setVisibility(View.VISIBLE);
        emoticonNormalIcon.setVisibility(View.VISIBLE);
        emoticonCheckedIcon.setVisibility(View.GONE);
        btnContainer.setVisibility(View.VISIBLE);
        faceContainer.setVisibility(View.GONE);

    }
    /**
     * 隐藏键盘
     */
    private void hideKeyboard() {
        // Nothing is done when the window's soft input mode is already SOFT_INPUT_STATE_HIDDEN, or
        // when no view has focus, because hiding needs the focused view's window token.
        if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            if (getCurrentFocus() != null) {
                inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    /**
     * 显示键盘图标
     */
    public void showKeyboardInput() {
        // The send or more button is chosen with a plain isEmpty check, with no whitespace
        // stripping, so "  " shows the send button here while the text watcher would show the more
        // button.
        editLayout.setVisibility(View.VISIBLE);
        morePanel.setVisibility(View.GONE);
        voiceModeBtn.setVisibility(View.VISIBLE);
        keyboardModeBtn.setVisibility(View.GONE);
        editText.requestFocus();
        pressToSpeakBtn.setVisibility(View.GONE);
        if (TextUtils.isEmpty(editText.getText())) {
            moreBtn.setVisibility(View.VISIBLE);
            sendBtn.setVisibility(View.GONE);
        } else {
            moreBtn.setVisibility(View.GONE);
            sendBtn.setVisibility(View.VISIBLE);
        }
    }
    /**
     * 点击更多
     */
    public void toggleMorePanel() {
        // Three steps: a closed panel opens showing buttons, an open panel showing emoticons
        // switches to buttons, and an open panel showing buttons closes.
        if (morePanel.getVisibility() == View.GONE) {
            System.out.println("more gone");
            hideKeyboard();
            morePanel.setVisibility(View.VISIBLE);
            btnContainer.setVisibility(View.VISIBLE);
            faceContainer.setVisibility(View.GONE);
        } else if(faceContainer.getVisibility() == View.VISIBLE){
            faceContainer.setVisibility(View.GONE);
            btnContainer.setVisibility(View.VISIBLE);
            emoticonNormalIcon.setVisibility(View.VISIBLE);
            emoticonCheckedIcon.setVisibility(View.GONE);
        }else{
            morePanel.setVisibility(View.GONE);
        }
    }
    @Override
    public void onClick(View v) {
        // The base class handles the click first; the ids below are then handled here.
        super.onClick(v);
        int id = v.getId();
        switch (id) {
        case R.id.title_right_enter_group: {
            hideKeyboard();
            Intent intent = new Intent(ChatActivity.this, GroupListActivity.class);
            intent.putExtra("gid", chatRoomId);
            startActivityForResult(intent, REQ_GROUP_LIST);
            break;
        }
        case R.id.btn_set_mode_voice: {
            showVoiceInput();
            break;
        }
        case R.id.btn_set_mode_keyboard: {
            showKeyboardInput();
            break;
        }
        case R.id.btn_set_mode_share: {
            // Panels and keyboard are closed first, so the dialog is not covered. The button
            // toggles the dialog.
            morePanel.setVisibility(View.GONE);
            emoticonNormalIcon.setVisibility(View.VISIBLE);
            emoticonCheckedIcon.setVisibility(View.GONE);
            faceContainer.setVisibility(View.GONE);
            btnContainer.setVisibility(View.GONE);
            hideKeyboard();
            if (shareDialog.isShowing()) {
                shareDialog.cancel();
            } else {
                SharedData shareData = new SharedData();
                // For play type 1 the current program from today's schedule is shared when there
                // is one, and the station data otherwise; other play types share the current data.
                switch (radioManager.getPlayType()) {
                case 1: {// 电台
                    RadioProgramSchedulePage schedulePage = radioManager.getSchedulePage(0);
                    if (schedulePage != null && schedulePage.mData != null && schedulePage.mData.size() > 0) {
                        ProgramData program = schedulePage.getCurProgram();
                        if (program != null) {
                            shareData.init(program);
                        } else {
                            shareData.init(radioManager.getCurData());
                        }
                    } else {
                        shareData.init(radioManager.getCurData());
                    }
                    break;
                }
                default:
                    shareData.init(radioManager.getCurData());
                    break;
                }
                shareDialog.setShareData(shareData, mainHandler);
                shareDialog.show();
            }
            break;
        }
        case R.id.iv_emoticons_normal: { // 点击显示表情框
            // Opens the shared bottom panel with the emoticon grid in place of the buttons and
            // swaps the icon to its checked state.
            morePanel.setVisibility(View.VISIBLE);
            emoticonNormalIcon.setVisibility(View.GONE);
            emoticonCheckedIcon.setVisibility(View.VISIBLE);
            btnContainer.setVisibility(View.GONE);
            faceContainer.setVisibility(View.VISIBLE);
            hideKeyboard();
            break;
        }
        case R.id.iv_emoticons_checked: { // 点击隐藏表情框
            emoticonNormalIcon.setVisibility(View.VISIBLE);
            emoticonCheckedIcon.setVisibility(View.GONE);
            btnContainer.setVisibility(View.VISIBLE);
            faceContainer.setVisibility(View.GONE);
            morePanel.setVisibility(View.GONE);
            break;
        }
        case R.id.btn_more:// 更多
            toggleMorePanel();
            break;
        case R.id.btn_send:// 发送
            sendTextMessage(editText.getText().toString());
            break;
        case R.id.send_song_layout:
            sendTextMessage("这首歌的名字是什么？");
            break;
        case R.id.send_collect_layout:
            // Toggles the favourite state of the station. For type 1 the station comes from
            // getCurrentRadio, which is null when the current data is not a RadioData; for type 5
            // it comes from the details list data. A stored station is deleted and any other is
            // added, then the icon is refreshed.
            radioManager = PlayManager.getInstance();
            int type = radioManager.getPlayType();
            CollectionManager cMgr = CollectionManager.getInstance();
            AppDatabaseHelper aph = AppDatabaseHelper.getInstance(getApplicationContext());
            if (type == 1) {// 电台
                StatService.onEvent(getApplicationContext(), "radio_ply_clk_fav", "电台播放页点击收藏", 1);
                RadioData radio = getCurrentRadio();
                if (radio != null) {
                    CollectionBean cData = CollectionBean.convertRadio2CollectionBean(radio);
                    if (cMgr.getCollType(aph, cData.ChannelID) == CollectionManager.CollType.COLL_HAVE) {// 已收藏过，再次选择为删除收藏
                        int i = cMgr.updateCollection(aph, cData, "delete");
                        AlbumChecker.getInstance().remove(cData.rid);
                        if (i > 0)
                            CommUtils.showToast(this, R.string.Select_Save_delete);
                    } else {
                        // A negative return means the insert failed.
                        long i = cMgr.updateCollection(aph, cData, "add");
                        if (i < 0)
                            CommUtils.showToast(this, R.string.Select_Save_Failed);
                        else
                            CommUtils.showToast(this, R.string.Select_Save_Succeed);
                    }
                    refreshCollectionIcon();
                }
            } else if (type == 5) {// 电台点播
                RadioDetailsPageData detailsData = (RadioDetailsPageData) radioManager.getListData();
                if (detailsData.radio != null) {
                    CollectionBean cData = CollectionBean.convertRadio2CollectionBean(detailsData.radio);
                    if (cMgr.getCollType(aph, cData.ChannelID) == CollectionManager.CollType.COLL_HAVE) {// 已收藏过，再次选择为删除收藏
                        int i = cMgr.updateCollection(aph, cData, "delete");
                        if (i > 0) {
                            CommUtils.showToast(this, R.string.Select_Save_delete);
                            CommUtils.setImage(collectionIcon, R.drawable.chat_collection_icon);
                        }
                    } else {
                        long i = cMgr.updateCollection(aph, cData, "add");
                        if (i < 0) {
                            CommUtils.showToast(this, R.string.Select_Save_Failed);
                        } else {
                            CommUtils.showToast(this, R.string.Select_Save_Succeed);
                            CommUtils.setImage(collectionIcon, R.drawable.chat_collection_icon_yet);
                        }
                    }
                    refreshCollectionIcon();

                }
            }
            break;
        case R.id.send_my_collection:
            Intent intent = new Intent(ChatActivity.this, SelectCollectionRadioActivity.class);
            startActivityForResult(intent, REQ_COLLECTION);
            break;
        case R.id.title_left_img:
            // Back from the title bar does the same as the back key: navigate back, then release
            // the adapter, receivers and handler.
            ActivityNavigator.goBack(this);
            releaseResources();

            break;
        default:
            break;
        }
    }
    /**
     * 发送文本消息
     *
     * @param content 消息字符串内容
     */
    private void sendTextMessage(String content) {
        // The content is trimmed. Transcript mode switches to ALWAYS_SCROLL so new rows follow the
        // bottom, undoing the NORMAL mode used for history loads.
        String current = content.trim();
        if (chatList.getTranscriptMode() != ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL) {
            chatList.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        }

        // Without a connection or conversation nothing is sent and the login chain is restarted;
        // the typed text stays in the field because it is cleared only after sending. Text that is
        // blank after trimming sends nothing.
        if (EMChatManager.getInstance().isConnected() && conversation != null) {
            if (current.length() > 0) {
                EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
                message.setChatType(EMMessage.ChatType.GroupChat);

                TextMessageBody txtBody = new TextMessageBody(current);
                // 设置消息body
                message.addBody(txtBody);
                // Profile fields travel as string attributes, with null replaced by "", so readers
                // always find the key. setReceipt addresses the message to the room.
                UserManager userManager = UserManager.getInstance();
                if (userManager.getUserPhoto() != null) {
                    message.setAttribute(ATTR_USER_HEAD, userManager.getUserPhoto());
                } else {
                    message.setAttribute(ATTR_USER_HEAD, "");
                }

                if (userManager.getNickName() != null) {
                    message.setAttribute(ATTR_USERNAME, userManager.getNickName());// 设置自定义属性。用户名
                } else {
                    message.setAttribute(ATTR_USERNAME, "");
                }
                if (userManager.getSex() != null) {
                    message.setAttribute(ATTR_USER_SEX, userManager.getSex());
                } else {
                    message.setAttribute(ATTR_USER_SEX, "");
                }
                message.setReceipt(chatRoomId);

                // Adding the message to the local conversation before sending lets it appear at
                // once; both send callbacks post message 0 so its row redraws with the final
                // delivery state.
                conversation.addMessage(message);
                if (lastMsgId.equals("0")) {
                    lastMsgId = message.getMsgId();
                }
                EMChatManager.getInstance().sendMessage(message, new EMCallBack() {

                    @Override
                    public void onSuccess() {
                        mainHandler.sendEmptyMessage(0);
                    }

                    @Override
                    public void onProgress(int arg0, String arg1) {

                    }

                    @Override
                    public void onError(int arg0, String arg1) {
                        mainHandler.sendEmptyMessage(0);

                    }
                });

                // 通知adapter有消息变动
                chatAdapter.notifyDataSetChanged();
                Message refreshMsg = new Message();
                refreshMsg.what = MSG_SCROLL_BOTTOM;
                // Scrolling is posted 10 ms later so it runs after the list has taken the new row.
                mainHandler.sendMessageDelayed(refreshMsg, 10);

                editText.setText("");
                // A copy of the message is posted to the app server with the local time in this
                // format and the SDK message id, which ties the server record to the local
                // message.
                SimpleDateFormat fommater = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                UpChatGroupMessageParam param = new UpChatGroupMessageParam();
                param.crd = chatRoomId;
                param.cui = UserManager.getInstance().getChatUserName();
                param.cun = userManager.getNickName();
                param.cup = userManager.getUserPhoto();
                param.cus = userManager.getSex();
                param.cmi = current;
                param.cmt = fommater.format(new Date());
                param.cmd = message.getMsgId();
                SendChatGroupMessagePage sendGroupMsg = new SendChatGroupMessagePage(null, param, mainHandler, this);
                sendGroupMsg.refresh(param);
            }
        } else {
            checkLoginAndJoin();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Weibo hands its share result back through a new intent; onResponse then handles it.
        super.onNewIntent(intent);
        // 从第三方回到微博客户端回调函数
        if (weiboApi != null) {
            weiboApi.handleWeiboResponse(intent, ChatActivity.this);
        }
    }
    
    @Override
    protected void onDestroy() {
        // Teardown: the playback handler is removed, both receivers are unregistered and the
        // adapter is released. The catch absorbs the IllegalArgumentException Android throws when
        // a receiver is no longer registered. The null checks let releaseResources have run first.
        // After super.onDestroy the user leaves the room on the server and in the SDK.
        if (stateHandler != null) {
            PlayManager.getInstance().removeHandler(stateHandler);
            stateHandler = null;
        }
        try {
            if (msgReceiver != null) {
                unregisterReceiver(msgReceiver);
                msgReceiver = null;
            }
        } catch (Exception e) {
        }
        unregisterCmdReceiver();
        if (chatAdapter != null) {
            chatAdapter.release();
            chatAdapter.clear();
            chatAdapter = null;
        }
        super.onDestroy();

        unregisterCmdReceiver();
        exitChatRoom();
    }

    @Override
    protected void onPause() {
        super.onPause();
 
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onStart() {
        super.onStart();
    }


    @Override
    protected void onStop() {
        super.onStop();
    }
    

    public void showUserPopup(EMMessage message) {
        // The popup is built lazily on first use and then reused. Avatar, nickname and sex come
        // from the message attributes. "male" and "female" pick an icon, and any other or empty
        // value hides the sex view.
        hideKeyboard();
        if (userPopup == null) {
            initUserPopup();
        }
        TextView cancelText = (TextView) userPopup.getContentView().findViewById(R.id.cancel);
        TextView callHe = (TextView) userPopup.getContentView().findViewById(R.id.callHe);
        TextView showUserDetail = (TextView) userPopup.getContentView().findViewById(R.id.showUserDetail);
        TextView userName = (TextView) userPopup.getContentView().findViewById(R.id.userName);
        ImageView userHead = (ImageView) userPopup.getContentView().findViewById(R.id.userHead);
        ImageView userSex = (ImageView) userPopup.getContentView().findViewById(R.id.userSex);
        View cancelTextView = userPopup.getContentView().findViewById(R.id.contentMainLayout);
        final String muserhead = getMessageAttribute(message, ATTR_USER_HEAD);
        final String musername = getMessageAttribute(message, ATTR_USERNAME);
        final String musersex = getMessageAttribute(message, ATTR_USER_SEX);

        if (!TextUtils.isEmpty(muserhead)) {
            CommUtils.loadImage(userHead, muserhead, 2);
        } else {
            CommUtils.loadImage(userHead, "", 2);
        }
        if (!TextUtils.isEmpty(musername) && userName != null) {
            userName.setText(musername);
        }
        if (!TextUtils.isEmpty(musersex) && userSex != null) {
            if (musersex.equals("male")) {
                CommUtils.setImage(userSex, R.drawable.sex_man);
            } else if (musersex.equals("female")) {
                CommUtils.setImage(userSex, R.drawable.sex_woman);
            } else {
                userSex.setVisibility(View.GONE);
            }
        } else {
            userSex.setVisibility(View.GONE);
        }

        // 通知
        callHe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Appends "@nickname " to the current input, moves the caret to the end, closes
                // the popup and brings up the keyboard.
                String kkk = editText.getText().toString();
                String mmm = kkk + "@" + musername + " ";
                editText.setText(mmm);
                Spannable spanText = editText.getText();
                if (spanText instanceof Spannable) {
                    Selection.setSelection((Spannable) spanText, spanText.length());
                }
                dismissUserPopup();
                editText.requestFocus();
                inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        });
        // 个人详情
        showUserDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChatUserData chatUserData = new ChatUserData();
                chatUserData.userHead = muserhead;
                chatUserData.userName = musername;
                chatUserData.userSex = musersex;
                ActivityNavigator.startChatUserInfo(ChatActivity.this, chatUserData);
                dismissUserPopup();
            }
        });
        // 取消
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissUserPopup();
            }
        });
        // 取消
        cancelTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissUserPopup();
            }
        });

        // The popup is shown with its content INVISIBLE, and MSG_USER_POPUP is posted so the
        // slide-in measures the laid-out height.
        userPopup.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        userPopup.getContentView().findViewById(R.id.contentLayout).setVisibility(View.INVISIBLE);
        mainHandler.sendEmptyMessageDelayed(MSG_USER_POPUP, 0);
    }
    private void initUserPopup() {
        View view = getLayoutInflater().inflate(R.layout.chat_user_head_click, null, false);
        // -1 is MATCH_PARENT, so the popup covers the whole window. Any key press while it is
        // showing dismisses it and consumes the key. Any touch on its root view dismisses it but
        // is not consumed.
        userPopup = new PopupWindow(view, -1, -1, true);
        userPopup.setOutsideTouchable(true);
        view.setFocusableInTouchMode(true);

        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean rt = false;
                if (userPopup.isShowing()) {
                    dismissUserPopup();
                    rt = true;
                }
                return rt;
            }
        });
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (userPopup.isShowing()) {
                    dismissUserPopup();
                }
                return false;
            }
        });
        userPopup.setFocusable(true);
        userPopup.setTouchable(true);
    }
    protected void dismissUserPopup() {
        // Runs only while the popup is showing and no slide-out is in progress. The content slides
        // down by its own height, and the window is dismissed when the animation ends, not before.
        if (userPopup.isShowing() && popupAnimating == false) {
            popupAnimating = true;

            View contentLayout = userPopup.getContentView().findViewById(R.id.contentLayout);
            int dialogHeight = contentLayout.getHeight();
            TranslateAnimation ta = new TranslateAnimation(0, 0, 0, dialogHeight);
            ta.setDuration(ANIM_DURATION_MS);
            ta.setInterpolator(new AccelerateDecelerateInterpolator());
            ta.setFillAfter(true);
            ta.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    userPopup.dismiss();
                }
            });
            contentLayout.startAnimation(ta);
        }
    }
    public String getMessageAttribute(EMMessage message, String key) {
        // Returns "" when reading the attribute throws, so callers can test with TextUtils.isEmpty
        // instead of catching.
        String value = "";
        try {
            value = message.getStringAttribute(key);
        } catch (EaseMobException e) {
            e.printStackTrace();
        }
        return value;
    }
    private String appendTimestamp(String shareContent2) {
        // A null input becomes the current time in milliseconds as text; otherwise the millisecond
        // digits are appended to it.
        if (shareContent2 == null) {
            shareContent2 = String.valueOf(System.currentTimeMillis());
        } else {
            shareContent2 += System.currentTimeMillis();
        }
        return shareContent2;
    }
    protected String getShareText(String message) {
        // Blank text gives a default sentence. Text longer than 61 characters is cut to 57 plus
        // "...", so 70 characters become 60, while exactly 61 are kept as they are.
        String shareText = "";
        if (TextUtils.isEmpty(message.trim())) {
            shareText = "我正在使用爱上Radio收听哦，一起来听吧！";
        } else {
            if (message.length() > 61) {
                shareText = message.substring(0, 57) + "...";
            } else {
                shareText = message;
            }
        }
        return shareText;
    }
    private void shareToQzone(Bundle share) {
        // Only a completed share is reported to ShareResultTracker; cancel and error do nothing.
        tencentApi.shareToQzone(this, share, new IUiListener() {

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(UiError arg0) {
            }

            @Override
            public void onComplete(Object arg0) {
                ShareResultTracker.onShareSuccess(ChatActivity.this);
            }
        });
    }
    private void shareToQQ(Bundle param) {
        // Same handling as shareToQzone: only completion is reported.
        tencentApi.shareToQQ(this, param, new IUiListener() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onError(UiError arg0) {
            }

            @Override
            public void onComplete(Object arg0) {
                ShareResultTracker.onShareSuccess(ChatActivity.this);
            }
        });
    }
    private RadioData getCurrentRadio() {
        // Returns the current data only when it is a RadioData, and null for every other kind.
        GeneralBaseData radioData = PlayManager.getInstance().getCurData();
        if (radioData != null && radioData instanceof RadioData) {
            return (RadioData) radioData;
        } else {
            return null;
        }
    }
    private void refreshCollectionIcon() {
        // Play type 1 checks the current station, type 2 the album id of album list data, and type
        // 5 the details radio. Other types, or missing data, leave the icon as it is.
        PlayManager radioManager = PlayManager.getInstance();
        AppDatabaseHelper adh = AppDatabaseHelper.getInstance(getApplicationContext());
        CollectionManager cMgr = CollectionManager.getInstance();
        if (radioManager.getPlayType() == 1) {// 电台
            RadioData radio = getCurrentRadio();
            if (radio != null) {
                CollectionBean cData = CollectionBean.convertRadio2CollectionBean(radio);
                if (cMgr.getCollType(adh, cData.ChannelID) == CollectionManager.CollType.COLL_HAVE) {// 已收藏
                    CommUtils.setImage(collectionIcon, R.drawable.chat_collection_icon_yet);
                } else {
                    CommUtils.setImage(collectionIcon, R.drawable.chat_collection_icon);
                }
            }
        } else if (radioManager.getPlayType() == 2) {// 专辑播放
            BaseListData listData = radioManager.getListData();
            if (listData != null && listData instanceof AlbumChaptersListData) {
                AlbumData aData = (AlbumData) ((AlbumChaptersListData) listData).album;
                String albumId = aData.id;
                if (cMgr.getCollType(adh, albumId) == CollectionManager.CollType.COLL_HAVE) {// 已收藏
                    CommUtils.setImage(collectionIcon, R.drawable.chat_collection_icon_yet);
                } else {
                    CommUtils.setImage(collectionIcon, R.drawable.chat_collection_icon);
                }
            }
        } else if (radioManager.getPlayType() == 5) {// 电台点播
            RadioDetailsPageData detailsData = (RadioDetailsPageData) radioManager.getListData();
            if (detailsData.radio != null) {
                CollectionBean cData = CollectionBean.convertRadio2CollectionBean(detailsData.radio);
                if (cMgr.getCollType(adh, cData.ChannelID) == CollectionManager.CollType.COLL_HAVE) {// 已收藏过
                    CommUtils.setImage(collectionIcon, R.drawable.chat_collection_icon_yet);
                } else {
                    CommUtils.setImage(collectionIcon, R.drawable.chat_collection_icon);
                }
            }
        }
    }
    @Override
    public void onResponse(BaseResponse baseResponse) {
        // Weibo share result: success, cancel and failure each show a toast and close this
        // activity; other codes are ignored.
        switch (baseResponse.errCode) {
        case WBConstants.ErrorCode.ERR_OK:
            ShareResultTracker.onShareSuccess(this);
            CommUtils.showToast(this, "发布成功");
            finish();
            break;
        case WBConstants.ErrorCode.ERR_CANCEL:

            CommUtils.showToast(this, "发布取消");
            finish();
            break;
        case WBConstants.ErrorCode.ERR_FAIL:
            CommUtils.showToast(this, "发布失败");
            finish();
            break;
        default:
            break;
        }
    }
    /** 进入聊天室 */
    public void enterChatRoom() {
        // Tells the app server the user entered the room, with nickname, photo and sex. The result
        // goes to mainHandler, where no case handles it.
        UserManager userManager = UserManager.getInstance();
        String cuid = userManager.getChatUserName();

        ChatRoomMemberPage refreshChat = new ChatRoomMemberPage("", null, mainHandler, null);
        UpChatRoomMemberData data = new UpChatRoomMemberData();
        data.crd = chatRoomId;
        data.cra = "enter";
        data.cui = cuid;
        data.cun = userManager.getNickName();
        data.cup = userManager.getUserPhoto();
        data.cus = userManager.getSex();
        refreshChat.refresh(data);
    }
    /**
     * 离开聊天室
     */
    public void exitChatRoom() {
        // Tells the server the user left, sending only the chat user id, and then leaves the group
        // in the SDK on a worker thread.
        String cuid = UserManager.getInstance().getChatUserName();
        ChatRoomMemberPage refreshChat = new ChatRoomMemberPage("", null, mainHandler, null);
        UpChatRoomMemberData data = new UpChatRoomMemberData();
        data.crd = chatRoomId;
        data.cra = "exit";
        data.cui = cuid;
        refreshChat.refresh(data);

        leaveGroupAsync();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled. The group list returns a "username" that is appended as a
        // mention. The collection picker returns a CollectionBean under "radio", which is sent as
        // a station message.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQ_GROUP_LIST) {
                String userName = data.getStringExtra("username");
                String message = editText.getText().toString();
                String newString = message + "@" + userName + " ";
                editText.setText(newString);
                Spannable spanText = editText.getText();
                if (spanText instanceof Spannable) {
                    Selection.setSelection((Spannable) spanText, spanText.length());
                }
                editText.requestFocus();
                inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            } else if (requestCode == REQ_COLLECTION) {
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    CollectionBean cData = (CollectionBean) bundle.getSerializable("radio");
                    sendCollectionMessage(cData);  
                }
            }
        }
    }
    public static Date parseDate(String dateStr) {
        // A new formatter is made per call because SimpleDateFormat is not thread-safe. It returns
        // null when the text does not match "yyyy-MM-dd HH:mm:ss".
        Date dt = null;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            dt = sdf.parse(dateStr);
        } catch (Exception exp) {
            exp.printStackTrace();
        }
        return dt;
    }
private EMMessage convertHistoryToMessage(ChatHistoryPageData history) {

        // Builds a text group message from one server history record. Direction is SEND when the
        // record's username equals the user's own chat user name, so the user's own history shows
        // as sent. Status is SUCCESS, so no retry marker shows.
        String cuid = UserManager.getInstance().getChatUserName();

        EMMessage message = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
        message.setChatType(EMMessage.ChatType.GroupChat);

        message.setFrom(history.username);// 设置消息的发送者
        TextMessageBody txtBody = new TextMessageBody(history.msg_info);
        message.addBody(txtBody);
        message.status = EMMessage.Status.SUCCESS;
        // 设置收信人
        message.setTo(chatRoomId);
        if (cuid.equals(history.username)) {
            message.direct = EMMessage.Direct.SEND;
        } else {
            message.direct = EMMessage.Direct.RECEIVE;
        }
        Date time = parseDate(history.msg_time);
        // A record whose time cannot be parsed gives null, which the caller skips instead of
        // importing a message with no time.
        if (time != null) {
            message.setMsgTime(time.getTime());

            message.setAttribute(ATTR_USER_HEAD, history.userphoto);
            message.setAttribute(ATTR_USERNAME, history.usernickname);
            message.setAttribute(ATTR_USER_SEX, history.usersex);

            message.setAttribute(ATTR_RADIO_ID, history.radio_id);
            message.setAttribute(ATTR_RADIO_NAME, history.radio_name);
            message.setAttribute(ATTR_RADIO_LOGO, history.radio_logo_url);
            message.setAttribute(ATTR_RADIO_URL, history.radio_url);
            Log.d("", "dev:logo:" + history.radio_logo_url);
        } else {
            message = null;
        }
        return message;
    }
    
    public void loginEasemob(final Context context) {
        // Empty stored credentials go straight to the failure banner. The SDK callbacks run off
        // the main thread, so they only post MSG_LOGIN_OK or MSG_LOGIN_FAIL to mainHandler.
        Log.d("", "dev:setHXLogin1");
        if ("".equals(UserManager.getInstance().getChatUserName()) || "".equals(UserManager.getInstance().getChatPassword())) {
            showFailLayout();
        } else {

            // 登陆环信
            EMChatManager.getInstance().login(UserManager.getInstance().getChatUserName(), UserManager.getInstance().getChatPassword(), new EMCallBack() {
                @Override
                public void onSuccess() {
                    mainHandler.sendEmptyMessage(MSG_LOGIN_OK);
                }

                @Override
                public void onProgress(int arg0, String arg1) {

                }

                @Override
                public void onError(int arg0, String arg1) {
                    mainHandler.sendEmptyMessage(MSG_LOGIN_FAIL);
                }
            });
        }
    }
    /**
     * 异步加入群组
     */
    protected void joinGroupAsync() {
        // MSG_CHAT_ENTER is posted before joinGroup, so the room UI is set up without waiting for
        // the join. If joinGroup throws, MSG_JOIN_FAILED then shows the failure banner.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    mainHandler.sendEmptyMessage(MSG_CHAT_ENTER);
                    EMGroupManager.getInstance().joinGroup(chatRoomId);
                    conversation = EMChatManager.getInstance().getConversation(chatRoomId);

                } catch (EaseMobException e) {
                    e.printStackTrace();
                    mainHandler.sendEmptyMessage(MSG_JOIN_FAILED);
                }
            }
        }).start();
    }
    /** 显示失败界面 */
    private void showFailLayout() {
        // The refresh spinner is hidden and pending banners are cancelled. The failure banner
        // appears 50 ms later and hides itself 3 s after that.
        refreshLayout.setVisibility(View.GONE);
        introHandler.removeCallbacksAndMessages(null);
        intoLayout.setVisibility(View.GONE);
        failLayout.setVisibility(View.GONE);
        introHandler.sendEmptyMessageDelayed(MSG_ROUND_TWELVE, 50);
    }
    /** 发送收藏的电台 */
    private void sendCollectionMessage(CollectionBean radioCollData) {

        // Works like sendTextMessage, but the body is the station name and the station id, logo,
        // name and URL go along as attributes and as extra server fields. A station with an empty
        // name sends nothing. The list scrolls at once, with no delay and no change of transcript
        // mode.
        if (EMChatManager.getInstance().isConnected() && conversation != null) {
            if (radioCollData.ChannelName.length() > 0) {
                EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
                message.setChatType(EMMessage.ChatType.GroupChat);

                TextMessageBody txtBody = new TextMessageBody(radioCollData.ChannelName);
                // 设置消息body
                message.addBody(txtBody);
                UserManager userManager = UserManager.getInstance();
                if (userManager.getUserPhoto() != null) {
                    message.setAttribute(ATTR_USER_HEAD, userManager.getUserPhoto());
                } else {
                    message.setAttribute(ATTR_USER_HEAD, "");
                }

                if (userManager.getNickName() != null) {
                    message.setAttribute(ATTR_USERNAME, userManager.getNickName());// 设置自定义属性。用户名
                } else {
                    message.setAttribute(ATTR_USERNAME, "");
                }
                if (userManager.getSex() != null) {
                    message.setAttribute(ATTR_USER_SEX, userManager.getSex());
                } else {
                    message.setAttribute(ATTR_USER_SEX, "");
                }
                message.setAttribute(ATTR_RADIO_ID, radioCollData.rid);
                message.setAttribute(ATTR_RADIO_LOGO, radioCollData.logo);
                message.setAttribute(ATTR_RADIO_NAME, radioCollData.ChannelName);
                message.setAttribute(ATTR_RADIO_URL, radioCollData.url);

                message.setReceipt(chatRoomId);

                conversation.addMessage(message);
                if (lastMsgId.equals("0")) {
                    lastMsgId = message.getMsgId();
                }
                EMChatManager.getInstance().sendMessage(message, new EMCallBack() {

                    @Override
                    public void onSuccess() {
                        mainHandler.sendEmptyMessage(0);
                    }

                    @Override
                    public void onProgress(int arg0, String arg1) {

                    }

                    @Override
                    public void onError(int arg0, String arg1) {
                        mainHandler.sendEmptyMessage(0);

                    }
                });

                // 通知adapter有消息变动
                chatAdapter.notifyDataSetChanged();
                chatList.setSelection(chatList.getCount() - 1);

                editText.setText("");
                SimpleDateFormat fommater = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                UpChatGroupMessageParam param = new UpChatGroupMessageParam();
                param.crd = chatRoomId;
                param.cui = UserManager.getInstance().getChatUserName();
                param.cun = userManager.getNickName();
                param.cup = userManager.getUserPhoto();
                param.cus = userManager.getSex();
                param.cmi = radioCollData.ChannelName;
                param.cmt = fommater.format(new Date());
                param.cmd = message.getMsgId();

                param.chi = radioCollData.rid;
                param.chu = radioCollData.url;
                param.rdn = radioCollData.ChannelName;
                param.rlu = radioCollData.logo;
                SendChatGroupMessagePage sendGroupMsg = new SendChatGroupMessagePage(null, param, mainHandler, this);
                // The wait dialog is turned off, so sharing a station does not block the screen.
                sendGroupMsg.setShowWaitDialogState(false);
                sendGroupMsg.refresh(param);
            }
        } else {
            checkLoginAndJoin();
        }

    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The back key is consumed: the activity navigates back and releases its resources instead
        // of using the default back handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ActivityNavigator.goBack(this);
            releaseResources();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    public void releaseResources() {
        // The adapter is detached from the list before it is cleared, so the list never reads from
        // a released adapter. Leaving the room is left to onDestroy.
        chatList.setAdapter(null);
        if (stateHandler != null) {
            PlayManager.getInstance().removeHandler(stateHandler);
            stateHandler = null;
        }
        try {
            if (msgReceiver != null) {
                unregisterReceiver(msgReceiver);
                msgReceiver = null;
            }
        } catch (Exception e) {
        }
        unregisterCmdReceiver();
        if (chatAdapter != null) {
            chatAdapter.release();
            chatAdapter.clear();
            chatAdapter = null;
        }
    }
    private void leaveGroupAsync() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The local conversation is cleared, then the group is left, and only then is
                    // chatRoomId reset, so later calls skip. If leaving throws, the id is kept and
                    // the error is only printed.
                    if (!TextUtils.isEmpty(chatRoomId)) {

                        // 退出群组
                        EMChatManager.getInstance().clearConversation(chatRoomId);
                        EMGroupManager.getInstance().exitFromGroup(chatRoomId);
                        chatRoomId = "";

                    }
                } catch (EaseMobException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
    @Override
    public void onRefresh() {

        // Pulling down asks for the next page of older history; see loadChatHistory for the anchor
        // and page rules.
        loadChatHistory();

    }
    /**
     * Load-more is turned off by setMore(false) in initViews, so nothing happens here.
     */
    @Override
    public void onLoadMore() {

    }
}
