/*
 * Drives the player screen: it turns the launch intent into a PlayManager.play call after the
 * window first gains focus, then redraws buttons, titles and the seek bar as PlayManager and
 * several request pages post messages to `handler`. Behaviour forks on PlayManager's play type (1
 * to 5) and its play state. For type 1 a one-second Timer advances the progress from the wall
 * clock and the program schedule; other types read the player's position. Dragging the seek bar
 * shares seekState and seekFraction with the progress paths. Favorite, praise, sign-in, share,
 * stereo and DLNA controls all go through the same click dispatcher.
 */
package InternetRadio.all;

import InternetRadio.all.bean.CollectionBean;
import InternetRadio.all.bean.RecordItemBean;
import InternetRadio.all.lib.SolteTroApplication;
import InternetRadio.all.lib.BaseFragment;
import InternetRadio.all.lib.BaseFragmentActivity;
import InternetRadio.all.lib.PlayerCallback;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import cn.soltetro.points.PointsNotifier;
import cn.soltetro.share.ShareResultTracker;
import cn.soltetro.dlna.MDLNAManager;
import cn.soltetro.dlna.dialog.DlnaSelectDeviceDialog;
import cn.soltetro.protocol.AlbumChaptersListData;
import cn.soltetro.protocol.AlbumData;
import cn.soltetro.protocol.AlbumDetailsPage;
import cn.soltetro.protocol.AodData;
import cn.soltetro.protocol.ApraisePage;
import cn.soltetro.protocol.BaseListData;
import cn.soltetro.protocol.ChapterDetailsPage;
import cn.soltetro.protocol.ChaptersData;
import cn.soltetro.protocol.ChatUserInfoPage;
import cn.soltetro.protocol.CommentData;
import cn.soltetro.protocol.CommentPage;
import cn.soltetro.protocol.DjData;
import cn.soltetro.protocol.GeneralBaseData;
import cn.soltetro.protocol.GetTaskDetailPage;
import cn.soltetro.protocol.PostsListPage;
import cn.soltetro.protocol.ProgramData;
import cn.soltetro.protocol.RadioData;
import cn.soltetro.protocol.RadioDetailsPageData;
import cn.soltetro.protocol.RadioListData;
import cn.soltetro.protocol.RadioProgramSchedulePage;
import cn.soltetro.protocol.RecordListData;
import cn.soltetro.protocol.SubmitResultData;
import cn.soltetro.protocol.SubmitTaskPage;
import cn.soltetro.protocol.UpApraiseData;
import cn.soltetro.protocol.UserInfoData;
import cn.soltetro.stereo.StereoBaseActivity;
import cn.soltetro.stereo.StereoHelper;
import cn.soltetro.stereo.StereoManager;
import cn.soltetro.thirdparty.SharedData;
import cn.soltetro.utils.ActivityNavigator;
import cn.soltetro.utils.AlbumChecker;
import cn.soltetro.utils.AppDatabaseHelper;
import cn.soltetro.utils.AppLog;
import cn.soltetro.utils.AppSettings;
import cn.soltetro.utils.CollectionManager;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.GetConf;
import cn.soltetro.utils.PlayManager;
import cn.soltetro.utils.PraiseData;
import cn.soltetro.utils.PraiseManager;
import cn.soltetro.utils.SharedPrefs;
import cn.soltetro.utils.UnicomAccess;
import cn.soltetro.utils.UserManager;
import cn.soltetro.widget.AlarmDialog;

import com.baidu.mobstat.StatService;
import com.easemob.chat.EMChatManager;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.connect.auth.QQAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.weibo.android.api.AppraiseApi;
import com.weibo.android.model.Status;
import com.weibo.android.ui.AppIds;
import com.weibo.net.WeiboUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.cybergarage.upnp.Device;

/**
 * Acts as its own listener for several interfaces: PlayManager events are registered in onCreate,
 * clicks and touches in bindClickListeners, bindTouchListeners and initDlnaIcon, alarm callbacks
 * by passing itself to AlarmDialog, and share responses through onNewIntent.
 */
@SuppressLint({ "SetJavaScriptEnabled", "HandlerLeak" })
public class NewPlayActivity extends StereoBaseActivity implements PlayerCallback,
		TimePickerDialog.OnTimeSetListener, View.OnClickListener,
		View.OnTouchListener, PlayManager.PlayStateListener,
		AlarmDialog.SleepTimerListener, IWeiboHandler.Response {

	final static private int REQUEST_CODE = 123;
	public static final int REQUEST_SHARE = 100;
	// What codes for image-download results; in `handler` each of the two only shows a toast.
	public static final int MSG_IMAGE_DOWNLOADED = 100001;
	public static final int MSG_IMAGE_DOWNLOAD_FAILED = 100002;
	// Queued by delayPrepare after commandDelayMs. Its case in `handler` does the per-type screen
	// setup after PlayManager.preparePlayData.
	public static final int MSG_PREPARE_PLAY = 100003;
	// Queued from onResume after a delay. It redraws the play and record buttons and hides the
	// stop-time label.
	public static final int MSG_REFRESH_STATE = 100004;
	public static final int MSG_REFRESH_TITLE = 10001;
	public static final int MSG_REFRESH_LIST = 10002;
	// Sent once per second from playbackTimer's own thread. Going through the handler moves the
	// work onto the UI thread, where elapsedSeconds is advanced.
	protected static final int MSG_PLAYBACK_TICK = 2001;
	public static QQAuth qqAuth;
	public static String EXTRA_PLAY_DATA = "PlayData";
	public static String EXTRA_PLAY_INDEX = "PlayIndex";
	// Static, so statuses merged in by advanceWeiboIndex outlive a single activity instance.
	// getCurrentStatusId scans it from the end.
	public static ArrayList<Status> weiboStatuses = new ArrayList<Status>();
	// Static flag set to true by play state 17 and to false by state 18. The seek bar's touch
	// listener returns it, and returning true consumes the touch, so the bar cannot be dragged
	// while it is set.
	public static boolean seekDisabled = false;

	private TextView totalTimeText, currentTimeText;
	private ImageView prevButton, nextButton, playPauseButton, playlistButton,
			modeButton, commentButton;
	private TextView timerButton, favoriteButton, stereoButton, downloadButton,
			shareButton;
	private ProgressBar loadingBar;
	private Tencent tencent;
	private ShareDialog shareDialog;
	private AlarmDialog alarmDialog;
	private TextView stopTimeText;
	private Layout_CommunityItem_Enter_1x1 communityView;
	private ImageButton backButton;
	private TextView albumNameText, programNameText;
	private RelativeLayout progressWrapper;
	private SeekBar progressBar;
	// Holds the my_praise value from the last praise reply that parsed with an accepted errcode.
	// It stays "-1" until such a reply arrives.
	private String myPraise = "-1";
	// Queued messages with this what code are removed from `handler` once comment data or Weibo
	// statuses have arrived.
	public final int commentMsgWhat = 10215;
	// Second title line. It is filled from a program or item name by initProgramData,
	// updateTitleFromPlay and getPrevPlayIndex, and read by updateTitleViews for types 1 and 5.
	private String subTitle = "";
	private boolean flag = false;
	private int startPage = 1;
	private int pollInterval = 15;
	// 0 while idle and 1 while the user drags the seek bar (set in onStartTrackingTouch, cleared
	// in onStopTrackingTouch). During a drag the timer and progress updates skip setProgress, and
	// setTimeText leaves the labels alone, so the drag preview written by setTimeTextAlways stays
	// visible.
	private int seekState = 0;
	// Index into AppIds.weiboIds.currentIDS used by fetchWeiboPage and advanceWeiboIndex. The
	// shown code only ever increments it.
	private int shareIndex = 0;
	// Page number passed to the timeline requests. fetchWeiboPage passes it in both page arguments
	// of getTopicTimeline.
	private int pageNumber = 1;
	// Statuses collected during one pass over the configured IDs. At the end of the pass
	// advanceWeiboIndex merges them into weiboStatuses and clears this list.
	public ArrayList<Status> pendingStatuses = new ArrayList<Status>();
	// Last seek position as a fraction from 0 to 1 of the bar, where 0 means no seek is pending.
	// The timer paths keep the bar from dropping below this value, and the type 5 path in
	// updateProgressUi shows it once and then clears it.
	private double seekFraction = 0.0;

	// Shared by reference with PlayPagerAdapter. setupPager clears and refills this list, so the
	// adapter reads the new contents when it is set on the pager again.
	private ArrayList<BaseFragment> pageFragments = new ArrayList<BaseFragment>();
	private PlayListFragment playListFragment = new PlayListFragment();
	private PlayImageFragment playImageFragment = new PlayImageFragment();
	private PlayLiveBackReplayFragment liveBackReplayFragment = new PlayLiveBackReplayFragment();
	private PlayLiveFragment liveFragment = new PlayLiveFragment();
	private IWeiboShareAPI weiboShareApi = null;
	private AuthInfo authInfo;
	private SsoHandler ssoHandler;
	private WeiboMultiMessage weiboMessage = null;
	private final int shareRequestCode = 100;
	private final int shareFailCode = 101;
	public final int queryWhat = 300;
	public final int statusWhat = 300;
	private ViewPager viewPager;
	private RelativeLayout mainFrame;
	private AppraiseApi appraiseApi;
	private ChapterDetailsPage chapterDetailsPage;
	private CommentPage commentPage;
	private AlbumDetailsPage albumDetailsPage;
	// Created on the first setupPager call and reused by every later call.
	private PlayPagerAdapter pagerAdapter = null;
	private ChatUserInfoPage chatUserInfoPage = null;
	// Decoded once through loadBackgroundAsync. It is recycled in onDestroy, or by the loader
	// thread when `handler` has already been nulled.
	private Bitmap backgroundBitmap = null;
	private ImageView dlnaIcon;

	private IWXAPI wxApi;

	// Handles chat login results. `flag` records the outcome of messages 0 to 2. Message ChatUserInfoPage.MSG_WHAT_OK
	// saves the chat account from the first user record and opens the chat room only if the chat
	// connection is already up.
	private Handler chatHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (!isFinishing()) {
				switch (msg.what) {
				case 0:
					flag = true;
					break;
				case 1:
					flag = false;
					break;
				case 2:
					flag = false;
					break;
				case ChatUserInfoPage.MSG_WHAT_OK:
					hideWaitDialog();
					if (chatUserInfoPage != null
							&& chatUserInfoPage.mData != null
							&& chatUserInfoPage.mData.size() > 0) {
						UserInfoData userInfoData = chatUserInfoPage.mData
								.get(0);
						CommUtils.saveChatAccount(userInfoData.chatroom_username,
								userInfoData.chatroom_password, "0", "0", "1");

						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								UserManager.getInstance().refreshUserInfo();
							}
						});

						if (EMChatManager.getInstance().isConnected()) {
							openChatRoom();
						} else {
							CommUtils.showToast(getApplicationContext(),
									"\u6ca1\u6709\u767b\u5f55\u73af\u4fe1\u8d26\u53f7");
						}
					}
					break;
				default:
					break;
				}
			}
		}
	};

	// Main UI dispatcher. PlayManager (through setHandler), the request pages built with it, the
	// playback timer and delayed posts all send here. Every message is ignored once the activity
	// is finishing. onDestroy nulls the field, so code posting from another thread checks it for
	// null first.
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (isFinishing()) {
				AppLog.info("PlayActivity handleMessage isFinishing what: "
						+ msg.what);
				return;
			}
			switch (msg.what) {
			case 6:
				// arg1 21 shows the server-error toast at most once, because serverErrorShown on
				// the shared PlayManager stays true after the first toast. The error itself is
				// logged on every such message.
				if (msg.arg1 == 21) {
					PlayManager playManager2 = PlayManager.getInstance();
					if (!playManager2.serverErrorShown
							&& SolteTroApplication.mContext != null) {
						String nameStr = ((GeneralBaseData) playManager2.getCurPlayData()).name;
						String SERVER_ERROR_TIP = "\u4eb2\uff0c\u7531\u4e8e"
								+ nameStr
								+ "\u7535\u53f0\u64ad\u653e\u6e90\u51fa\u73b0\u6545\u969c\uff0c\u8282\u76ee\u6682\u65e0\u6cd5\u64ad\u653e\uff0c\u8bf7\u7b49\u5f85\u7535\u53f0\u4fee\u590d";
						Toast.makeText(NewPlayActivity.this, SERVER_ERROR_TIP,
								Toast.LENGTH_SHORT).show();
						playManager2.serverErrorShown = true;
					}
					AppLog.error("\u670d\u52a1\u5668\u5730\u5740\u64ad\u653e\u6e90\u51fa\u73b0\u95ee\u9898\u4e86\uff01");
				}
				break;
			case 9:
				if (msg.arg1 >= 0) {
					try {
						// The reply JSON arrives under the bundle key "praise". An errcode other
						// than "100000" stops here, and a reply without errcode counts as
						// accepted. my_praise is read from the first element of result, and a
						// parse failure is only logged.
						String praiseStr = msg.getData().getString("praise");
						JSONObject resultJSON = new JSONObject(praiseStr);
						if (resultJSON.has("errcode")
								&& !resultJSON.getString("errcode").equals("100000")) {
							break;
						}
						JSONArray array = resultJSON.getJSONArray("result");
						AppLog.info("raiseHandler = " + msg.getData());
						JSONObject obj = array.getJSONObject(0);
						myPraise = obj.getString("my_praise");
					} catch (JSONException e) {
						AppLog.error(e);
					}
				}
				break;
			case 104: {
				// String concatenation turns a null obj into the text "null", which showStopTime
				// treats as a non-empty time.
				String ipError = "" + msg.obj;
				showStopTime(ipError);
				break;
			}
			case 105: {
				String urlError = "" + msg.obj;
				showStopTime(urlError);
				break;
			}
			// Both codes refresh whether the previous and next buttons look enabled.
			case 200:
			case 202:
				updatePrevButton();
				updateNextButton();
				break;
			case 230:
				AppLog.info("Comment \u83b7\u53d6\u8bc4\u8bba\u6210\u529f");
				logCommentData();
				break;
			case 231:
				AppLog.info("Comment \u83b7\u53d6\u8bc4\u8bba\u5931\u8d25");
				break;
			case 370:
				logChapterData();
				break;
			// The fresh reply and the unchanged reply both redraw the sign-in button from the
			// first task's isFinish. An empty or missing list leaves the button as it was.
			case GetTaskDetailPage.MSG_WHAT_OK:
			case GetTaskDetailPage.MSG_WHAT_DATA_NOT_CHANGE:
				if (taskDetailPage != null && taskDetailPage.mData != null
						&& taskDetailPage.mData.size() > 0) {
					if (taskDetailPage.mData.get(0).isFinish()) {
						setSignButtonState(true);
					} else {
						setSignButtonState(false);
					}
				}
				break;
			case 1000:
				// Message 1000 is split by arg1. Values 0 and 3 refresh progress and 2 does
				// nothing. Value 1 refreshes titles and fragments and passes arg2 to
				// onPlayStateChanged. Value 5 toasts a recording result for arg2 19 or 20. Value
				// 12 shows arg2 in a toast only when AppLog.isDebug is set.
				if (msg.arg1 == 0) {
					updateProgressUi();
				} else if (msg.arg1 != 2) {
					if (msg.arg1 == 3) {
						updateProgressUi();
					} else if (msg.arg1 == 1) {
						BaseListData dataList = PlayManager.getInstance().getPlayListData();
						if (dataList instanceof AlbumChaptersListData) {
							AlbumChaptersListData aodPlayData = (AlbumChaptersListData) dataList;
							updateTitleViews();
							updateSubtitle(((AlbumData) aodPlayData.album).name);
						}
						// Titles are redrawn here for every type except 5 and record lists, so an
						// album chapter list gets a second redraw after the one above.
						if (PlayManager.getInstance().getPlayType() != 5
								&& !(dataList instanceof RecordListData)) {
							updateTitleViews();
						}
						if (liveBackReplayFragment != null) {
							liveBackReplayFragment.refreshList();
						}
						if (liveFragment != null) {
							liveFragment.refresh();
						}
						onPlayStateChanged(msg.arg2);
					} else if (msg.arg1 == 5) {
						if (msg.arg2 == 19) {
							Toast.makeText(NewPlayActivity.this,
									R.string.record_success, Toast.LENGTH_LONG)
									.show();
						} else if (msg.arg2 == 20) {
							Toast.makeText(NewPlayActivity.this,
									R.string.record_fial, Toast.LENGTH_LONG)
									.show();
						}
						updatePlayButtons();
					} else if (msg.arg1 == 12 && AppLog.isDebug) {
						CommUtils.showToast(NewPlayActivity.this, "\u7f51\u901f\uff1a"
								+ msg.arg2 + " K/S");
					}
				}
				break;
			case 1001:
				updateProgressUi();
				break;
			case 1010:
				// The secondary track mirrors PlayManager's cache progress, cast to int, on the 0
				// to 100 scale set in initViews.
				progressBar.setSecondaryProgress((int) PlayManager.getInstance()
						.getCacheProgress());
				break;
			case 1105:
				playListFragment.refreshList();
				break;
			// Handles the arrival of the schedule. It clears the loading flag and picks the album
			// subtitle and the station name as title, falling back to the current item's name when
			// the detail page has no radio. For type 1 it also takes the current program from
			// schedule page 0 and restarts the timed progress through initProgramData.
			case PlayManager.MSG_SCHEDULE_LOADED: {
				PlayManager playManager = PlayManager.getInstance();
				playManager.setLoading(false);
				BaseListData dataList = PlayManager.getInstance().getPlayListData();
				if (dataList instanceof AlbumChaptersListData) {
					AlbumChaptersListData aodPlayData = (AlbumChaptersListData) dataList;
					updateSubtitle(((AlbumData) aodPlayData.album).name);
				}
				if (albumNameText != null) {
					if (dataList instanceof RadioDetailsPageData) {
						if (((RadioDetailsPageData) dataList).radio != null) {
							albumNameText
									.setText(formatTitle(((RadioDetailsPageData) dataList).radio.name));
							setTitle(formatTitle(((RadioDetailsPageData) dataList).radio.name));
						} else {
							String name = ((GeneralBaseData) PlayManager.getInstance().getCurPlayData()).name;
							albumNameText.setText(formatTitle(name));
							setTitle(formatTitle(name));
						}
					} else {
						String name = ((GeneralBaseData) PlayManager.getInstance().getCurPlayData()).name;
						albumNameText.setText(formatTitle(name));
						setTitle(formatTitle(name));
					}
				}
				if (playManager.getPlayType() == 1) {
					currentProgram = playManager.getProgramSchedulePage(0)
							.getCurProgram();
					initProgramData();

					if (PlayManager.getInstance().isRecording()) {
						CommUtils.setImage(NewPlayActivity.this, modeButton,
								R.drawable.play_record_mode);
					} else {
						CommUtils.setImage(NewPlayActivity.this, modeButton,
								R.drawable.new_play_record);
					}
					updateFavoriteButton();
				} else if (playManager.getPlayType() == 5) {
					CommUtils.setImage(NewPlayActivity.this, modeButton,
							R.drawable.play_button_false_click);
				}
				updateTitleViews();
				liveBackReplayFragment.refreshList();
				liveFragment.refresh();
				break;
			}
			case PlayManager.MSG_ITEM_STARTED:
				initDlnaIcon();
				// Resetting both values to -1 makes the next updateProgressUi see a changed
				// percent, since any computed percent of 0 or more differs from -1. The new item's
				// progress is therefore drawn at once.
				lastTotalLength = -1;
				lastPercent = -1.0;
				// This switch has only a default branch, so the block runs for every play type.
				switch (PlayManager.getInstance().getPlayType()) {
				default:
					updatePrevButton();
					updateNextButton();
					int moudle = PlayManager.getInstance().getPlayType();
					updateTitleViews();

					if (moudle == 1) {
						liveFragment.onLiveStarted();
						if (PlayManager.getInstance().isRecording()) {
							CommUtils.setImage(NewPlayActivity.this, modeButton,
									R.drawable.play_record_mode);
						} else {
							CommUtils.setImage(NewPlayActivity.this, modeButton,
									R.drawable.new_play_record);
						}

						if (liveBackReplayFragment != null) {
							liveBackReplayFragment.refreshList();
						}
						if (liveFragment != null) {
							liveFragment.refresh();
						}
					} else if (moudle == 5) {
						CommUtils.setImage(NewPlayActivity.this, modeButton,
								R.drawable.play_button_false_click);
						// The replayed program's own times, in place of the live program's.
						updateProgressUi();
					} else {
						updateModeButton();
					}
					break;
				}
				break;
			// Community posts for the album arrive here after refreshMycommnity. An empty or
			// missing list hides the community view instead of animating it in.
			case PostsListPage.MSG_WHAT_OK:
				if (mPostsListPage != null && mPostsListPage.mData != null
						&& mPostsListPage.mData.size() > 0) {
					communityView.setPosts(mPostsListPage.mData);
					// Slides the community view up from one full height below its own position to
					// its final place over 1 second. RELATIVE_TO_SELF means values are relative to the
					// view's own size.
					TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
							0.0F, Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 1.0F, Animation.RELATIVE_TO_SELF, 0.0F);
					animation.setDuration(1000L);
					communityView.startAnimation(animation);
					communityView.setVisibility(View.VISIBLE);
				} else {
					communityView.setVisibility(View.GONE);
				}
				break;
			case PostsListPage.MSG_WHAT_FAIL:
				AppLog.debug("PostsListPage.MSG_WHAT_FAIL");
				break;
			// Timer tick. When the play type is no longer 1 it stops the timer. Otherwise it adds
			// one second and redraws. Example: with a start of 30600 s (08:30), a duration of 5400
			// s and elapsedSeconds 1800, the percent is 100*1800/5400 = 33.
			case MSG_PLAYBACK_TICK:
				if (PlayManager.getInstance().getPlayType() != 1) {
					if (playbackTimer != null) {
						playbackTimer.cancel();
						playbackTimer = null;
					}
					break;
				}

				elapsedSeconds++;

				// Once start plus elapsed reaches the program's end, the schedule views refresh
				// and initProgramData picks the new current program. It then restarts the timer
				// with fresh times.
				if (programStartSeconds + elapsedSeconds >= programEndSeconds) {
					liveBackReplayFragment.refreshList();
					liveFragment.refresh();
					initProgramData();
				}

				int percent = 0;
				if (programDuration != 0) {
					percent = (100 * elapsedSeconds) / programDuration;
				}
				// After a seek the bar is held at the seek fraction until real elapsed time passes
				// it. With seekFraction 0.6 and a computed 40, the bar shows 60.
				if (percent <= seekFraction * 100 && seekFraction != 0) {
					percent = (int) (seekFraction * 100);
				}
				// No setProgress during a drag, so the thumb stays under the user's finger.
				if (seekState == 0) {
					progressBar.setProgress(percent);
				}
				// The label shows the time of day (start plus elapsed), not the time into the
				// program.
				setTimeText(currentTimeText,
						elapsedSeconds + programStartSeconds);
				break;
			// Sign-in reply. It shows the first result's task points if there is one, and marks
			// the button as signed in even when the reply list is empty.
			case SubmitTaskPage.MSG_WHAT_OK:
				if (submitTaskPage != null && submitTaskPage.mData != null
						&& submitTaskPage.mData.size() > 0) {
					SubmitResultData detail = submitTaskPage.mData.get(0);
					PointsNotifier.showPoints(NewPlayActivity.this, detail.task_points, "\u7b7e\u5230\u6210\u529f");
				}
				setSignButtonState(true);
				break;
			case MSG_IMAGE_DOWNLOADED:
				CommUtils.showToast(NewPlayActivity.this,
						"\u56fe\u7247\u4e0b\u8f7d\u5b8c\u6210\uff0c\u4e0b\u8f7d\u8def\u5f84\u4e3a:"
								+ SolteTroApplication.gFileFolderDownImage);
				break;
			case MSG_IMAGE_DOWNLOAD_FAILED:
				CommUtils.showToast(NewPlayActivity.this, "\u56fe\u7247\u4e0b\u8f7d\u5931\u8d25");
				break;
			// Post-play setup. It runs after processIntent has already called play, because
			// delayPrepare adds commandDelayMs on top of the 200 ms post. It fills the menu set,
			// favorite icon and error mode per type, then redraws buttons, titles and the pager,
			// and finally asks for the sign-in task state.
			case MSG_PREPARE_PLAY: {
				PlayManager playManager2 = PlayManager.getInstance();
				AppLog.info("*** preparePlayData add mHandler");
				PlayManager.getInstance().preparePlayData();

				int playType = playManager2.getPlayType();
				AppLog.error("playType " + playType);
				if (playType == 1) {
					// A station's community row enters its chat room (openChatRoom).
					mCurActivityShowMenu.add(R.id.menu_incommunity);
					updateFavoriteButton();
					setErrorType(BaseFragmentActivity.ERRORMODELIVE);
					if (!CommUtils.isNetworkAvailable(getApplicationContext())) {
						CommUtils.showToast(getApplicationContext(), "\u65e0\u7f51\u7edc\u94fe\u63a5");
					}
					setTopDrawable(favoriteButton,
							R.drawable.savechannel);
					showNetworkWarning();
				} else if (playType == 2) {
					mCurActivityShowMenu
							.add(R.id.menu_album_info);
					setTopDrawable(favoriteButton,
							R.drawable.savechannel_album);
					setErrorType(BaseFragmentActivity.ERRORMODEALBUM);
					if (!CommUtils.isNetworkAvailable(getApplicationContext())) {
						CommUtils.showToast(getApplicationContext(), "\u65e0\u7f51\u7edc\u94fe\u63a5");
					}
					showNetworkWarning();
					updateFavoriteButton();

					// For album chapters: the DJ menu entry needs a DJ with a non-empty id, and
					// djname is set only when the name is non-empty. The first community entry
					// starts a posts request whose reply comes back to this handler.
					GeneralBaseData aodData = PlayManager.getInstance()
							.getCurPlayData();
					if (aodData instanceof ChaptersData) {
						ChaptersData chaptersData = (ChaptersData) aodData;
						if (((ChaptersData) aodData).album != null
								&& ((ChaptersData) aodData).album
										.getAlbumDJData() != null
								&& !TextUtils
										.isEmpty(((DjData) ((ChaptersData) aodData).album
												.getAlbumDJData()).id)) {

							mCurActivityShowMenu
									.add(R.id.menu_dj_info);
							if (!TextUtils.isEmpty(((DjData) ((ChaptersData) aodData).album
									.getAlbumDJData()).name)) {
								djname = ((DjData) ((ChaptersData) aodData).album
										.getAlbumDJData()).name;
							}
						}
						if (!TextUtils
								.isEmpty(chaptersData.album
										.getAlbumCommunityID())
								&& ((ChaptersData) aodData).album != null) {
							mCurActivityShowMenu
									.add(R.id.menu_incommunity);
						}
						if (((ChaptersData) aodData).album.communityInfoList
								.size() > 0) {
							refreshMycommnity(
									handler,
									((ChaptersData) aodData).album.communityInfoList
											.get(0).id);
							communityView
									.setCommunity(((ChaptersData) aodData).album.communityInfoList
											.get(0));
						}
					}

					BaseListData chapterList = playManager2.getPlayListData();
					if (chapterList != null
							&& chapterList instanceof AlbumChaptersListData) {
						updateModeButton();
					}
				} else {
					// Types other than 1 and 2 get the album error mode, the play-mode icon and
					// the plain favorite icon.
					setErrorType(BaseFragmentActivity.ERRORMODEALBUM);
					updateModeButton();
					setTopDrawable(favoriteButton,
							R.drawable.savechannel);
				}
				updatePlayButtons();
				updateButtonVisibility();
				updateByPlayType();

				// Record lists keep whatever title they had. Other lists take the detail page's
				// station name or the current item's name, passed through formatTitle.
				BaseListData dataList = playManager2.getPlayListData();
				if (albumNameText != null) {
					if (dataList instanceof RadioDetailsPageData) {
						if (((RadioDetailsPageData) dataList).radio != null) {
							albumNameText
									.setText(formatTitle(((RadioDetailsPageData) dataList).radio.name));
							setTitle(formatTitle(((RadioDetailsPageData) dataList).radio.name));
						} else {
							String name = ((GeneralBaseData) PlayManager.getInstance().getCurPlayData()).name;
							albumNameText
									.setText(formatTitle(name));
							setTitle(formatTitle(name));
						}
					} else if (!(dataList instanceof RecordListData)) {
						String name = ((GeneralBaseData) PlayManager.getInstance().getCurPlayData()).name;
						albumNameText
								.setText(formatTitle(name));
						AppLog.debug("playactivity settitle1");
						setTitle(formatTitle(name));
					}
				}
				updateTitleViews();
				// Rebuilds the pager for the play type now in effect and resets it to page 0.
				setupPager();
				// Applies the player's current state to the loading circle, the live fragment and
				// the buttons at once, without waiting for the next state message.
				onPlayStateChanged(playManager2.getCurState());
				if (PlayManager.getInstance().getPlayType() == 1) {
					updateFavoriteButton();
				} else if (PlayManager.getInstance().getPlayType() == 2) {
					dataList = playManager2.getPlayListData();
					if (dataList != null
							&& dataList instanceof AlbumChaptersListData) {
						AlbumChaptersListData aodPlayData = (AlbumChaptersListData) dataList;
						if (CollectionManager
								.getInstance()
								.getCollType(AppDatabaseHelper
										.getInstance(getApplicationContext()),
										((AlbumData) aodPlayData.album).id) == CollectionManager.CollType.COLL_HAVE) {
							setTopDrawable(
									favoriteButton,
									R.drawable.havesavechannel_album);
						} else {
							setTopDrawable(favoriteButton,
									R.drawable.savechannel_album);
						}
					}
				}
				// Asks for the state of task "1001". The reply (GetTaskDetailPage.MSG_WHAT_OK or MSG_WHAT_DATA_NOT_CHANGE) sets the sign-in button
				// text.
				taskDetailPage = new GetTaskDetailPage(null, null, handler, null);
				taskDetailPage.setShowWaitDialogState(false);
				taskDetailPage.refresh("1001");
				break;
			}
			case MSG_REFRESH_STATE:
				updatePlayButtons();
				clearStopTime();
				break;
			default:
				break;
			}
		}
	};
	boolean skipWifiWarn = false;
	private TextView signButton;
	private GetTaskDetailPage taskDetailPage;
	private StereoHelper stereoHelper;
	private SubmitTaskPage submitTaskPage;
	private int commandDelayMs = 150;
	private int refreshCount = 0;

	// Greys out the previous button when nothing precedes the current item. Types 2 to 4 ask
	// PlayManager for previous data, type 5 looks back for an item with a playback URL, and any
	// other type always shows the button enabled.
	private void updatePrevButton() {
		if (prevButton != null) {
			PlayManager playManager = PlayManager.getInstance();
			if (playManager.getPlayType() == 2
					|| playManager.getPlayType() == 3
					|| playManager.getPlayType() == 4) {
				if (playManager.getPrevPlayData() != null) {
					CommUtils.setImage(NewPlayActivity.this, prevButton,
							R.drawable.prior_play);
				} else {
					CommUtils.setImage(NewPlayActivity.this, prevButton,
							R.drawable.pre_playbtn_false);
				}
			} else if (playManager.getPlayType() == 5) {
				if (getPrevPlayIndex() >= 0) {
					CommUtils.setImage(NewPlayActivity.this, prevButton,
							R.drawable.prior_play);
				} else {
					CommUtils.setImage(NewPlayActivity.this, prevButton,
							R.drawable.pre_playbtn_false);
				}
			} else {
				CommUtils.setImage(NewPlayActivity.this, prevButton,
						R.drawable.prior_play);
			}
		}
	}

	// Mirror of updatePrevButton for the next button. Types 2 to 4 use getNextPlayData and type 5
	// uses getNextPlayIndex.
	private void updateNextButton() {
		if (nextButton != null) {
			PlayManager playManager = PlayManager.getInstance();
			if (playManager.getPlayType() == 2
					|| playManager.getPlayType() == 3
					|| playManager.getPlayType() == 4) {
				if (playManager.getNextPlayData() != null) {
					CommUtils.setImage(NewPlayActivity.this, nextButton,
							R.drawable.next_play);
				} else {
					CommUtils.setImage(NewPlayActivity.this, nextButton,
							R.drawable.next_playbtn_false);
				}
			} else if (playManager.getPlayType() == 5) {
				if (getNextPlayIndex() >= 0) {
					CommUtils.setImage(NewPlayActivity.this, nextButton,
							R.drawable.next_play);
				} else {
					CommUtils.setImage(NewPlayActivity.this, nextButton,
							R.drawable.next_playbtn_false);
				}
			} else {
				CommUtils.setImage(NewPlayActivity.this, nextButton,
						R.drawable.next_play);
			}
		}
	}

	// Splits a second count into hour, minute and second parts, each passed through
	// CommUtils.padZero. Example: 3725 gives 1, 2 and 5 (3725/3600 = 1, then 125/60 = 2, then
	// 125-120 = 5). Hours are not wrapped at 24. Nothing is written while seekState is 1, so the
	// drag preview is kept.
	private void setTimeText(TextView textView, int secondValue) {
		if (seekState != 1) {
			int hour, minute;
			hour = secondValue / 3600;
			minute = (secondValue - hour * 3600) / 60;
			textView.setText(CommUtils.padZero(String.valueOf(hour)) + ":"
					+ CommUtils.padZero(String.valueOf(minute)) + ":"
					+ CommUtils.padZero(String.valueOf(secondValue - hour * 3600 - minute * 60)));
			textView.invalidate();
		}
	}

	// Same formatting as setTimeText but without the drag check. The seek bar's onProgressChanged
	// uses it to preview the target time during a drag.
	private void setTimeTextAlways(TextView textView, int secondValue) {
		int hour, minute;
		hour = secondValue / 3600;
		minute = (secondValue - hour * 3600) / 60;
		textView.setText(CommUtils.padZero(String.valueOf(hour)) + ":"
				+ CommUtils.padZero(String.valueOf(minute)) + ":"
				+ CommUtils.padZero(String.valueOf(secondValue - hour * 3600 - minute * 60)));
	}

	/**
	 * 更新网络提醒状态
	 */
	private void showNetworkWarning() {
		// The dialog appears only when the wifi warning setting is on and the device is either
		// offline or on a network other than wifi with UnicomAccess.getAllowState() equal to 0. On
		// wifi, or with a non-zero allow state, the method returns without any prompt.
		boolean warnEnabled = AppSettings.getInstance().isWifiWarningOn();
		String msg;
		if (!CommUtils.isNetworkAvailable(this)) {
			msg = getString(R.string.Warn_isp);
		} else {
			if (CommUtils.getNetworkType(this).equals("wifi")
					|| UnicomAccess.getAllowState() != 0) {
				return;
			}
			msg = getString(R.string.Warn_Message);
		}
		if (warnEnabled) {
			LayoutInflater layoutInflater = LayoutInflater.from(this);
			View wifiAlert = layoutInflater.inflate(R.layout.wifi_prompt, null);
			final CheckBox checkBox = (CheckBox) wifiAlert.findViewById(
					R.id.checkBox1);
			// The checkbox starts checked because this branch runs only with the setting on.
			// Continue stores the inverse of the checkbox, so leaving it checked turns the warning
			// off for later plays.
			checkBox.setChecked(warnEnabled);
			new AlertDialog.Builder(this)
					.setView(wifiAlert)
					.setTitle(R.string.Warn_Title)
					.setMessage(msg)
					.setPositiveButton(R.string.Warn_Continue,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
									skipWifiWarn = checkBox.isChecked();
									AppSettings.getInstance().setWifiWarningOn(!skipWifiWarn);
								}
							})
					.setNegativeButton(R.string.Warn_No1,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// Declining stops the playback services and returns to the
									// home screen.
									CommUtils.stopServices(NewPlayActivity.this);
									ActivityNavigator.openHome(NewPlayActivity.this, "");
								}
							}).show();
		}
	}

	// Program whose clock times drive type 1 progress. It is set from schedule page 0, or for type
	// 5 from the current play data.
	private ProgramData currentProgram;
	// All four values are in seconds. Start and end count from midnight, duration is their
	// difference (or the player duration for type 5), and elapsedSeconds counts from the program
	// start.
	private int programStartSeconds, programEndSeconds, programDuration,
			elapsedSeconds;
	// Posts MSG_PLAYBACK_TICK every second for type 1. Each path that starts a new timer, and each
	// path that stops timing, cancels the old one first.
	private Timer playbackTimer;

	// Parses currentProgram.start_time as hour:minute and caches the result in
	// programStartSeconds; "08:30" gives 30600. Fewer than two fields count as 00:00. A null
	// currentProgram returns 0 and leaves the cache untouched.
	private int getStartSeconds() {
		int program_startSeconds = 0;
		if (currentProgram != null) {
			AppLog.debug("\u5f53\u524d\u8282\u76ee\u7684\u65f6\u95f4 programData.start_time "
					+ currentProgram.start_time);
			String[] startTime = currentProgram.start_time.split(":");

			int startHour, startMinute;
			if (startTime.length >= 2) {
				startHour = CommUtils.parseInt(startTime[0]);
				startMinute = CommUtils.parseInt(startTime[1]);
			} else {
				startHour = 0;
				startMinute = 0;
			}
			program_startSeconds = startHour * 3600 + startMinute * 60;
			programStartSeconds = program_startSeconds;
		}
		return program_startSeconds;
	}

	// Same parse for end_time, cached in programEndSeconds; "10:00" gives 36000.
	private int getEndSeconds() {
		int program_endSeconds = 0;
		if (currentProgram != null) {
			String[] startTime = currentProgram.end_time.split(":");
			int startHour, startMinute;
			if (startTime.length >= 2) {
				startHour = CommUtils.parseInt(startTime[0]);
				startMinute = CommUtils.parseInt(startTime[1]);
			} else {
				startHour = 0;
				startMinute = 0;
			}
			program_endSeconds = startHour * 3600 + startMinute * 60;
			programEndSeconds = program_endSeconds;
		}
		return program_endSeconds;
	}

	// Needs a non-null currentProgram. It computes duration and elapsed time against the device
	// clock, draws the bar once, then schedules ticks at 1 s intervals. Example: start 08:30, end
	// 10:00 and now 09:00:00 give a duration of 5400, an elapsed time of 1800 and 33%. A program
	// that has not started yet (elapsed below 0) draws nothing and starts no timer.
	private void startPlaybackTimer() {
		AppLog.debug("record startTimerForPlayback");
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				// The task runs on the Timer's thread, so it only posts to the handler. All view
				// work happens in the tick case.
				Message tick = new Message();
				tick.what = MSG_PLAYBACK_TICK;
				if (handler != null) {
					handler.sendMessage(tick);
				}
			}
		};
		// Only one timer may run at a time; a second running timer would double the tick rate.
		if (playbackTimer != null) {
			playbackTimer.cancel();
			playbackTimer = null;
		}

		Calendar c = Calendar.getInstance();
		int h = c.get(Calendar.HOUR_OF_DAY);
		int m = c.get(Calendar.MINUTE);
		int sec = c.get(Calendar.SECOND);
		int curSencond = h * 3600 + m * 60 + sec;

		String[] startTime = currentProgram.start_time.split(":");
		if (startTime.length >= 2) {
			int startHour, startMinute;
			startHour = CommUtils.parseInt(startTime[0]);
			startMinute = CommUtils.parseInt(startTime[1]);
			int endHour, endMinute;
			String[] endTime = currentProgram.end_time.split(":");
			if (endTime.length >= 2) {
				endHour = CommUtils.parseInt(endTime[0]);
				endMinute = CommUtils.parseInt(endTime[1]);
			} else {
				endHour = 0;
				endMinute = 0;
			}
			int program_duration = 0;
			program_duration = endHour * 3600 + endMinute * 60 - startHour
					* 3600 - startMinute * 60;
			programDuration = program_duration;

			// 已经播放的时长
			int elapsedTime = curSencond - startHour * 3600 - startMinute * 60;

			elapsedSeconds = elapsedTime;
			if (elapsedSeconds >= 0) {
				int program_startSeconds = startHour * 3600 + startMinute * 60;
				int program_endSeconds = endHour * 3600 + endMinute * 60;
				programStartSeconds = program_startSeconds;
				programEndSeconds = program_endSeconds;

				int percent = 0;
				if (program_duration != 0) {
					percent = (100 * elapsedSeconds) / program_duration;
				}
				if (percent <= seekFraction * 100 && seekFraction != 0) {
					percent = (int) (seekFraction * 100);
				}
				if (seekState == 0) {
					progressBar.setProgress(percent);
				}
				setTimeText(currentTimeText, elapsedSeconds
						+ program_startSeconds);
				playbackTimer = new Timer();
				playbackTimer.schedule(task, 1000, 1000);
			}
		}
	}

	// Type 1 is skipped entirely because the timer drives its bar. Type 5 stops that timer and
	// measures the position against the program's scheduled length. Other types use the player
	// duration directly, unless a stereo box is in stereo mode with play state 3.
	private void updateProgressUi() {
		double percent = 0.0;
		PlayManager playManager = PlayManager.getInstance();
		if (playManager.getPlayType() != 1) {
			if (playManager.getPlayType() == 5) {
				if (playbackTimer != null) {
					playbackTimer.cancel();
					playbackTimer = null;
				}
				if (PlayManager.getInstance().getCurPlayData() instanceof ProgramData) {
					if (GetConf.getInstance().gethavesond_box()
							&& StereoManager.getInstance(this).isStereoMode()) {
						// 当立体声有效时，点播进度条不可调节
						progressBar.setEnabled(false);
					} else {
						progressBar.setEnabled(true);
					}
					currentProgram = (ProgramData) PlayManager.getInstance().getCurPlayData();

					int program_startSeconds = getStartSeconds();
					// The schedule length is replaced by the player's own duration when that
					// duration is non-zero and different.
					programDuration = getEndSeconds() - program_startSeconds;
					if (playManager.getDuration() != 0
							&& programDuration != playManager.getDuration()) {
						programDuration = playManager.getDuration();
					}
				} else {
					progressBar.setEnabled(true);
				}

				int curSencond = playManager.getCurPosition();
				double playPercent;
				if (programDuration != 0) {
					playPercent = (double) curSencond / programDuration * 100.0;
				} else {
					playPercent = 0.0;
				}
				// A pending seek wins once: the bar shows the seek fraction and seekFraction is
				// cleared, so the next update shows the real position.
				if (playPercent != seekFraction * 100.0 && seekFraction != 0.0) {
					playPercent = seekFraction * 100.0;
					seekFraction = 0.0;
				}
				// Below 1% the value is floored, otherwise it is rounded up. So 0.4 shows 0 and
				// 33.2 shows 34.
				int percentCeil = (int) Math.ceil(playPercent);
				int progress = playPercent < 1.0 ? (int) Math.floor(playPercent)
						: percentCeil;
				if (seekState == 0) {
					progressBar.setProgress(progress);
				}
				// The elapsed label is only updated while the position is within the program
				// length. The total label shows the clock time at which the program ends.
				if (programStartSeconds + curSencond <= programStartSeconds
						+ programDuration) {
					setTimeText(currentTimeText, programStartSeconds + curSencond);
				}
				setTimeText(totalTimeText, programStartSeconds + programDuration);
			} else if (!GetConf.getInstance().gethavesond_box()
					|| !StereoManager.getInstance(this).isStereoMode()
					|| playManager.getPlayState() != 3) {
				int duration = playManager.getDuration();
				int curSencond = playManager.getCurPosition();
				if (duration != 0) {
					percent = (double) curSencond / duration * 100.0;
				}
				if (lastPercent != percent) {// 避免进度条一直动
					lastPercent = percent;
					if (seekState == 0) {
						progressBar.setProgress((int) percent);
					}
				}
				setTimeText(currentTimeText, curSencond);
				lastTotalLength = duration;
				setTimeText(totalTimeText, duration);
			}
		}
	}

	// -1 means no value yet. MSG_ITEM_STARTED resets both fields so the first update of a new item
	// always draws.
	private int lastTotalLength = -1;
	private double lastPercent = -1.0;

	// Returns the current play data only when it is a RadioData, otherwise null, so callers must
	// check the result.
	private RadioData getCurrentRadio() {
		GeneralBaseData channelData = PlayManager.getInstance().getCurPlayData();
		if (channelData != null && channelData instanceof RadioData) {
			return (RadioData) channelData;
		}
		return null;
	}

	// Takes the current program from schedule page 0, sets subTitle to its name (empty when there
	// is none) and redraws the titles. For type 1 with a program it then shows the raw start and
	// end times and restarts the per-second timer, which overwrites the start label with the clock
	// time once the program has begun.
	private void initProgramData() {
		AppLog.debug("record initProgromData");
		RadioProgramSchedulePage radioProgramSchedulePage = PlayManager
				.getInstance().getProgramSchedulePage(0);
		if (radioProgramSchedulePage != null
				&& radioProgramSchedulePage.mData != null
				&& radioProgramSchedulePage.mData.size() > 0) {
			currentProgram = radioProgramSchedulePage.getCurProgram();
			if (currentProgram != null) {
				subTitle = currentProgram.name;
				AppLog.debug("sync playactivity title1 " + subTitle);
			} else {
				subTitle = "";
			}
			updateTitleViews();
		}
		if (PlayManager.getInstance().getPlayType() == 1 && currentProgram != null) {
			currentTimeText.setText(currentProgram.start_time);
			totalTimeText
					.setText(trimSeconds(currentProgram.end_time));
			startPlaybackTimer();
		}
	}

	// Appends ":00" to a two-field time so it matches the hh:mm:ss labels; "10:00" becomes
	// "10:00:00". Any other shape is returned unchanged.
	private String trimSeconds(String time) {
		String[] timeValue = time.split(":");
		if (timeValue != null && timeValue.length == 2) {
			return time + ":00";
		} else {
			return time;
		}
	}

	// Logs the first chapter's name only when the page holds data.
	private void logChapterData() {
		if (chapterDetailsPage.mData.size() > 0) {
			AppLog.info("process initData");
			AppLog.info("process initData data.aod.name="
					+ ((ChaptersData) chapterDetailsPage.mData.get(0).chapter).name);
		}
	}

	// Once comments exist, it logs the first one, drops queued commentMsgWhat messages and sets
	// CommUtils.commentRefreshFlag to 3.
	private void logCommentData() {
		AppLog.info("CommentData commPage.mData size" + commentPage.mData.size());
		if (commentPage.mData.size() > 0) {
			AppLog.info("CommentData initData");
			CommentData data = commentPage.mData.get(0);
			handler.removeMessages(commentMsgWhat);
			CommUtils.commentRefreshFlag = 3;
			AppLog.info("CommentData initData data.nickname=" + data.nickname);
		}
	}

	private void onAlbumChanged() {
	}

	// Order matters here. Both handlers are registered before any request can answer, the layout
	// is set before initViews looks up views, and the launch intent is only stored. Playback
	// starts from onWindowFocusChanged because pendingIntent is set.
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		MDLNAManager.getInstance(this).controlMode = 0;
		pendingIntent = true;
		count = 0;
		addHandler(chatHandler);
		addHandler(handler);
		setContentView(R.layout.new_play1);
		new PageConfigLoader(getApplicationContext(), handler).load();

		mCurActivityResId = R.id.menu_defualt_radio;
		PlayManager.getInstance().addListener(this);

		mCurActivityShowMenu.add(R.id.menu_err);
		mCurActivityShowMenu.add(R.id.menu_like);
		mCurActivityShowMenu.add(R.id.menu_set);
		mCurActivityShowMenu.add(R.id.menu_exit);
		mCurActivityShowMenu.add(R.id.menu_defualt_radio);
		mainFrame = (RelativeLayout) findViewById(R.id.play_main_frame);
		// Hardware volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		ActivityRegistry.getInstance().register(this);
		initViews();
		loadBackgroundAsync();

		launchIntent = getIntent();

		// The stereo popup is created only when the configuration reports a sound box.
		stereoHelper = new StereoHelper(this);
		if (GetConf.getInstance().gethavesond_box()) {
			stereoHelper.createPopup();
		}

		registerDlna();
		initDlnaIcon();
	}

	// Decodes the background off the UI thread and applies it through `handler`. An
	// OutOfMemoryError is swallowed, which leaves the default colour. If onDestroy has already
	// nulled `handler`, either before posting or before the posted runnable runs, the bitmap is
	// recycled instead of shown.
	public void loadBackgroundAsync() {
		if (backgroundBitmap == null) {
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						if (backgroundBitmap == null) {
							backgroundBitmap = loadBackground();
						}
					} catch (OutOfMemoryError e) {
					}
					// Reads the field once into a local variable, so the null check and the post
					// use the same handler object.
					Handler h = handler;
					if (h == null) {
						if (backgroundBitmap != null && !backgroundBitmap.isRecycled()) {
							backgroundBitmap.recycle();
						}
						return;
					}
					h.post(new Runnable() {
						@Override
						public void run() {
							if (handler == null) {
								if (backgroundBitmap != null && !backgroundBitmap.isRecycled()) {
									backgroundBitmap.recycle();
								}
								return;
							}
							if (backgroundBitmap != null) {
								mainFrame.setBackgroundDrawable(new BitmapDrawable(
										backgroundBitmap));
							} else {
								mainFrame
										.setBackgroundColor(getResources()
												.getColor(
														R.color.play_bg_default));
							}
						}
					});
				}
			});
			thread.start();
		}
	}

	// Set in onCreate and cleared after the first focus gain, so the launch intent is handled once
	// per creation.
	private boolean pendingIntent;

	// Waits 200 ms, then queues MSG_PREPARE_PLAY (commandDelayMs later) and immediately starts
	// playback in the same runnable. The play call therefore always comes before the setup message
	// is handled.
	public void handleIntent(final Intent intent) {
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				delayPrepare(intent);
				processIntent(intent);
			}
		}, 200);
	}

	// Routes the handler into PlayManager, then plays the BaseListData in EXTRA_PLAY_DATA at
	// EXTRA_PLAY_INDEX. Other serializable data gets an unsupported toast and then, like a missing
	// extra, falls through to resuming a paused player or calling play(null, -1). An intent with
	// no extras does nothing beyond the optional box guide.
	private void processIntent(Intent intent) {
		PlayManager pm = PlayManager.getInstance();
		pm.setHandler(handler, true);

		boolean showBoxGuide = intent.getBooleanExtra("showBoxGuide", false);
		if (showBoxGuide) {
			showBoxGuide();
		}

		Bundle extras = intent.getExtras();
		if (extras != null) {
			Serializable data = extras.getSerializable(EXTRA_PLAY_DATA);
			pm.setHandler(handler, true);
			if (data != null) {
				if (data instanceof BaseListData) {
					pm.play((BaseListData) data,
							extras.getInt(EXTRA_PLAY_INDEX),
							getApplicationContext());
					return;
				}
				CommUtils.showToast(getApplicationContext(),
						"\u4e0d\u652f\u6301\u64ad\u653e\uff1a" + data.getClass().getSimpleName());
			}
			if (pm.isPaused()) {
				pm.resume();
			} else {
				pm.play(null, -1, getApplicationContext());
			}
		}
	}

	private void showBoxGuide() {
		View guideView = findViewById(R.id.guide_box);
		guideView.setVisibility(View.VISIBLE);
	}

	private void onLiveState() {
	}

	// Views are bound again before the new intent is handled. The Weibo share API, when set, gets
	// the intent so it can report a result through onResponse.
	@Override
	protected void onNewIntent(Intent intent) {
		initViews();
		handleIntent(intent);
		super.onNewIntent(intent);
		if (weiboShareApi != null) {
			weiboShareApi.handleWeiboResponse(intent, this);
		}
	}

	// Looks up and wires every control; it is called from onCreate and again from onNewIntent. The
	// switch has only a default branch, so all views are bound for every play type. The final
	// updateProgressUi draws the bar for whatever is already playing.
	private void initViews() {
		wxApi = WXAPIFactory.createWXAPI(this, AppIds.WX_APP_ID, true);
		wxApi.registerApp(AppIds.WX_APP_ID);
		PlayManager playManager = PlayManager.getInstance();
		viewPager = (ViewPager) findViewById(R.id.mPager);
		CommUtils.setupViewPager(viewPager);
		viewPager
				.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
					@Override
					public void onPageScrolled(int i, float v, int i2) {

					}

					@Override
					public void onPageScrollStateChanged(int i) {
					}

					@Override
					public void onPageSelected(int i) {
						// Tells the list fragment whether page 0 is the one showing.
						if (i == 0 && playListFragment != null) {
							playListFragment.setPageSelected(true);
						} else if (i != 0 && playListFragment != null) {
							playListFragment.setPageSelected(false);
						}

					}
				});

		shareDialog = new ShareDialog(this);
		communityView = (Layout_CommunityItem_Enter_1x1) findViewById(R.id.community);
		communityView.setVisibility(View.GONE);
		switch (playManager.getPlayType()) {
		default:
			timerButton = (TextView) findViewById(R.id.btn_play_time);
			setTopDrawable(timerButton, R.drawable.btn_play_time);
			timerButton.setContentDescription("\u5b9a\u65f6\u7761\u7720");
			onSeekChanged();

			favoriteButton = (TextView) findViewById(R.id.addButtontext);
			favoriteButton.setContentDescription("\u70b9\u51fb\u540e\uff0c\u6536\u85cf\u6b63\u5728\u64ad\u653e\u7684\u7684\u8282\u76ee\u6216\u8005\u7535\u53f0");
			shareButton = (TextView) findViewById(R.id.btn_share);
			shareButton.setContentDescription("\u540e\u5f39\u51fa\u5206\u4eab\u83dc\u5355,\u5e76\u5728\u5c4f\u5e55\u4e0b\u65b9\u9009\u62e9\u60a8\u8981\u5206\u4eab\u7684\u5e73\u53f0");
			setTopDrawable(shareButton, R.drawable.new_play_share);
			downloadButton = (TextView) findViewById(R.id.downloadBtn);
			setTopDrawable(downloadButton, R.drawable.download_btn);
			downloadButton.setContentDescription("\u70b9\u51fb\u540e\u9009\u62e9\u8981\u4e0b\u8f7d\u56de\u64ad\u6216\u8005\u4e13\u8f91");
			stereoButton = (TextView) findViewById(R.id.sterocontrlBtn);
			setTopDrawable(stereoButton, R.drawable.stereo_concrl);
			stopTimeText = (TextView) findViewById(R.id.stopTimeText);
			backButton = (ImageButton) findViewById(R.id.backBtn);
			signButton = (TextView) findViewById(R.id.signButton);
			signButton.setContentDescription("\u7b7e\u5230");
			// When the label already equals the literal that setSignButtonState(true) writes, a
			// tap only shows a toast. Otherwise a logged-in user submits task "1001", whose reply
			// comes back as SubmitTaskPage.MSG_WHAT_OK. Taps from a logged-out user do nothing.
			signButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (signButton.getText().equals("\u5df2\u7b7e\u5230")) {
						Toast.makeText(NewPlayActivity.this, "\u60a8\u4eca\u5929\u5df2\u7ecf\u7b7e\u5230\u4e86", Toast.LENGTH_SHORT).show();
					} else {
						if (UserManager.getInstance().isLogin()) {
							submitTaskPage = new SubmitTaskPage(null, null, handler, null);
							submitTaskPage.setShowWaitDialogState(false);
							submitTaskPage.refresh("1001");
						}
					}
				}
			});

			commentButton = (ImageView) findViewById(R.id.iv_weibo_comment);
			PlayManager.getInstance().getCurPlayData();
			albumNameText = (TextView) findViewById(R.id.albumName);
			programNameText = (TextView) findViewById(R.id.programName);
			albumNameText.setTextColor(Color.WHITE);
			programNameText.setTextColor(Color.WHITE);
			progressWrapper = (RelativeLayout) findViewById(R.id.ll_progress_indicator_wrapper);
			totalTimeText = (TextView) findViewById(R.id.tv_play_length);
			currentTimeText = (TextView) findViewById(R.id.current_time);
			progressBar = (SeekBar) findViewById(R.id.sb_progress_indicator);
			// All progress values on this bar are percentages from 0 to 100.
			progressBar.setMax(100);
			progressBar
					.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
						// Drag release: converts the thumb position to a fraction and seeks
						// according to play type. Type 1 can only move back within the current
						// program. Type 5 either seeks the replay or switches to the station.
						// Other types seek to the fraction directly and show the loading circle
						// unless paused.
						@Override
						public void onStopTrackingTouch(SeekBar seekBar) {
							int max = progressBar.getMax();
							double persent = (double) seekBar.getProgress() / max;
							AppLog.error("MediaPlay persent: " + persent);
							// seekState returns to 0 before any seek, so the progress updates that
							// follow draw again.
							seekState = 0;
							if (PlayManager.getInstance().getPlayType() == 1) {
								// Example: a duration of 5400 s at 25% gives a seekTime of 1350.
								// With a start of 30600 and a current time of 32400, the target
								// 31950 is still in the past, so the seek goes ahead.
								double seekTime = programDuration * persent;
								AppLog.debug("\u62d6\u52a8\u7684\u65f6\u95f4 seekPos" + seekTime);
								Calendar c = Calendar.getInstance();
								int h = c.get(Calendar.HOUR_OF_DAY);
								int m = c.get(Calendar.MINUTE);
								int sec = c.get(Calendar.SECOND);
								int curSencond = h * 3600 + m * 60 + sec;

								// A target at or after the current clock time cannot be played
								// back. It is only logged, and the bar stays where the user
								// dropped it.
								if (programStartSeconds + seekTime >= curSencond) {
									AppLog.debug("\u5411\u540e\u62d6\u52a8\u8fc7\u65f6\u95f4");
								} else {
									// 取消进度实时跳秒的计时器
									if (playbackTimer != null) {
										playbackTimer.cancel();
										playbackTimer = null;
									}
									seekFraction = persent;
									elapsedSeconds = (int) seekTime;
									RadioProgramSchedulePage radioProgramSchedulePage = PlayManager
											.getInstance().getProgramSchedulePage(0);
									if (radioProgramSchedulePage.mData.size() > 0) {
										RadioDetailsPageData radioDetailsPageData = radioProgramSchedulePage.mData
												.get(0);
										if (radioDetailsPageData.mList.size() > 0) {
											int curIndex = CommUtils
													.getCurrentProgramIndex(radioProgramSchedulePage
															.getProgramList());

											// The play position is given as a share of the
											// program's elapsed part, not of its full length. With
											// the numbers above: 1350 / (32400 - 30600) = 0.75.
											double seekToPlace = seekTime
													/ (curSencond - programStartSeconds);
											// Replays the schedule's current program from that
											// share. The timer cancelled above is not restarted
											// here.
											PlayManager.getInstance().play(
													radioDetailsPageData,
													curIndex,
													NewPlayActivity.this,
													seekToPlace);
										}
									}
								}
							} else if (PlayManager.getInstance().getPlayType() == 5) {
								double seekTime;
								int curSencond;
								ProgramData programData = (ProgramData) PlayManager
										.getInstance().getCurPlayData();
								try {
									AppLog.debug("hls programData.start_time"
											+ programData.start_time
											+ " programData.end_time "
											+ programData.end_time
											+ " programData.backDate "
											+ programData.backDate);
									// A type 5 item whose start-end range contains the current
									// time and whose backDate is "0" uses clock-based seeking, as
									// in type 1. A target at or past the current time plays a
									// one-item RadioListData holding the detail page's radio
									// instead of seeking. Any other item seeks by the plain
									// fraction.
									if (CommUtils.isInTimeRange(
											programData.start_time,
											programData.end_time)
											&& "0".equals(programData.backDate)) {
										seekTime = programDuration
												* persent;
										Calendar c = Calendar.getInstance();
										int h = c.get(Calendar.HOUR_OF_DAY);
										int m = c.get(Calendar.MINUTE);
										int sec = c.get(Calendar.SECOND);
										curSencond = h * 3600 + m * 60 + sec;
										AppLog.debug("hls \u62d6\u52a8\u7684\u65f6\u95f4 program_startTime "
												+ programStartSeconds
												+ " curSencond " + curSencond);
										if (programStartSeconds + seekTime >= curSencond) {
											RadioDetailsPageData radioDetailsPageData = (RadioDetailsPageData) PlayManager
													.getInstance().getPlayListData();
											RadioListData plData = new RadioListData();
											plData.mList.add(radioDetailsPageData.radio);
											AppLog.debug("hls \u5207\u6362\u5230\u76f4\u64ad url "
													+ ((GeneralBaseData) plData.getCurPlayData()).url);
											PlayManager
													.getInstance()
													.play(plData,
															0,
															NewPlayActivity.this);
										} else {
											seekFraction = persent;
											// Same elapsed-share formula as in the type 1 branch.
											double seekToPlace = seekTime
													/ (curSencond - programStartSeconds);
											AppLog.debug("hls \u56de\u64ad\u7684\u6bd4\u4f8b seek"
													+ seekToPlace);
											if (!PlayManager.getInstance().isPaused()) {
												setLoadingVisibility(View.VISIBLE);
											}
											PlayManager
													.getInstance()
													.seek(seekToPlace);
										}
									} else {
										seekFraction = persent;
										if (!PlayManager.getInstance().isPaused()) {
											setLoadingVisibility(View.VISIBLE);
										}
										PlayManager.getInstance()
												.seek(persent);
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							} else {
								seekFraction = persent;
								AppLog.error("hls \u5f53\u524d\u7684\u65f6\u95f43 seekToPlace"
										+ seekFraction);
								if (!PlayManager.getInstance().isPaused()) {
									setLoadingVisibility(View.VISIBLE);
								}
								PlayManager.getInstance().seek(persent);
							}
						}

						@Override
						public void onStartTrackingTouch(SeekBar seekBar) {
							seekState = 1;
						}

						// Live preview during a drag. Types 1 and 5 show the clock time at the
						// drag position, and types 2 and 3 show the time into the item. Example:
						// 50% of 5400 s after a start of 30600 shows 33300.
						@Override
						public void onProgressChanged(SeekBar seekBar,
								int progress, boolean fromUser) {
							int max = progressBar.getMax();
							double persent = (double) seekBar.getProgress() / max;
							int type = PlayManager.getInstance().getPlayType();
							if (type == 1 || type == 5) {
								double seekTime = persent * programDuration;
								setTimeTextAlways(currentTimeText,
										(int) seekTime + programStartSeconds);
							} else if (type == 3 || type == 2) {
								int len = PlayManager.getInstance().getDuration();
								setTimeTextAlways(currentTimeText,
										(int) (persent * len));
							}
						}
					});
			progressBar.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return seekDisabled;
				}
			});
			progressBar.setSecondaryProgress((int) PlayManager.getInstance()
					.getCacheProgress());
			playlistButton = (ImageView) findViewById(R.id.iv_fist);
			CommUtils.setImage(this, playlistButton,
					R.drawable.program_menu_uplistview);
			playlistButton.setContentDescription("\u5c55\u5f00\u64ad\u653e\u8282\u76ee\u5217\u8868");
			updateFavoriteButton();

			playManager = PlayManager.getInstance();
			prevButton = (ImageView) findViewById(R.id.iv_second);
			CommUtils.setImage(this, prevButton, R.drawable.prior_play);
			prevButton.setContentDescription("\u64ad\u653e\u4e0a\u4e00\u4e2a\u8282\u76ee");
			playPauseButton = (ImageView) findViewById(R.id.iv_third);
			nextButton = (ImageView) findViewById(R.id.iv_four);
			CommUtils.setImage(this, nextButton, R.drawable.next_play);
			nextButton.setContentDescription("\u64ad\u653e\u4e0b\u4e00\u4e2a\u8282");
			modeButton = (ImageView) findViewById(R.id.iv_five);
			modeButton.setContentDescription("\u64ad\u653e\u6a21\u5f0f");
			// Type 1 keeps two offscreen pages alive. Type 2 shows the play-mode icon and type 5 a
			// disabled icon.
			if (playManager.getPlayType() == 1) {
				viewPager.setOffscreenPageLimit(2);
				CommUtils.setImage(this, modeButton,
						R.drawable.new_play_record);
			} else if (playManager.getPlayType() == 2) {
				updateModeButton();
			} else if (playManager.getPlayType() == 5) {
				CommUtils.setImage(this, modeButton,
						R.drawable.play_button_false_click);
			}

			loadingBar = (ProgressBar) findViewById(R.id.roundbar_isloading);
			enableProgressClick();

			bindClickListeners();
			bindTouchListeners();
			updateProgressUi();
			return;
		}
	}

	private void onSeekChanged() {
	}

	// Only success is reported to ShareResultTracker; errors and cancel are ignored. `tencent`
	// must be set before this is called.
	private void shareToQzone(Bundle params) {
		tencent.shareToQzone(this, params, new IUiListener() {
			@Override
			public void onComplete(Object response) {
				ShareResultTracker.onShareSuccess(NewPlayActivity.this);
			}

			@Override
			public void onError(UiError e) {
			}

			@Override
			public void onCancel() {
			}
		});
	}

	private void enableProgressClick() {
		progressWrapper.setClickable(true);
	}

	private void bindTouchListeners() {
		playlistButton.setOnTouchListener(this);
		prevButton.setOnTouchListener(this);
		playPauseButton.setOnTouchListener(this);
		nextButton.setOnTouchListener(this);
		modeButton.setOnTouchListener(this);
	}

	// Goes through setImageSafe, so a failure to set the image is only printed.
	public void setNextEnabled(boolean state) {
		if (state) {
			setImageSafe(nextButton,
					R.drawable.action_btn_player_next_normal);
		} else {
			setImageSafe(nextButton, R.drawable.next_playbtn_false);
		}
	}

	public void updateProgress(int progress) {
		if (progressBar != null) {
			progressBar.setProgress(progress);
		}
	}

	// Maps a PlayManager state code to the loading circle and the live fragment's playing look,
	// after redrawing the buttons and the play list. States -8 and -3 restart playback unless
	// stopped. States -9 and 6 zero the bar. States 4 and 6 hide the loading circle and show
	// playing. State 11 shows a toast, and 17 and 18 toggle seekDisabled. Codes not listed change
	// nothing beyond the redraw.
	private void onPlayStateChanged(int state) {

		AppLog.debug("sync playactivity updateState " + state);
		resetPlayState();
		updatePlayButtons();

		if (playListFragment != null) {
			playListFragment.refreshList();
		}

		AppLog.info("PlayActivity updateState playState: " + state);
		PlayManager pm = PlayManager.getInstance();
		switch (state) {
		case -10:
			setLoadingVisibility(View.VISIBLE);
			setLiveFragmentPlaying(false);
			break;
		case -9:
			progressBar.setProgress(0);
			seekFraction = 0.0;
			setTimeText(currentTimeText, 0);
			setTimeText(totalTimeText, 0);
			break;
		case -8:
			if (!pm.isStopped()) {
				pm.startPlay();
			}
			break;
		case -7:
			setLoadingVisibility(View.VISIBLE);
			setLiveFragmentPlaying(false);
			break;
		case -6:
			setLoadingVisibility(View.VISIBLE);
			setLiveFragmentPlaying(false);
			break;
		case -5:
			setLoadingVisibility(View.VISIBLE);
			setLiveFragmentPlaying(false);
			break;
		case -3:
			if (!pm.isStopped()) {
				pm.startPlay();
			}
			break;
		case -2:
			setLoadingVisibility(View.VISIBLE);
			setLiveFragmentPlaying(false);
			break;
		case -1:
			setLoadingVisibility(View.VISIBLE);
			setLiveFragmentPlaying(false);
			break;
		case 0:
			setLiveFragmentPlaying(false);
			break;
		case 1:
			setLoadingVisibility(View.VISIBLE);
			setLiveFragmentPlaying(false);
			break;
		case 2:
			setLiveFragmentPlaying(false);
			setLoadingVisibility(View.VISIBLE);
			break;
		case 3:
			setLoadingVisibility(View.VISIBLE);
			setLiveFragmentPlaying(false);
			break;
		case 4:
			AppLog.debug("sync newplayactiivty MSG_ARG2_PLAY_STATE_PLAYING");
			setLoadingVisibility(View.GONE);
			setLiveFragmentPlaying(true);
			break;
		case 5:
			setLoadingVisibility(View.GONE);
			setLiveFragmentPlaying(false);
			break;
		case 6:
			setLoadingVisibility(View.GONE);
			setLiveFragmentPlaying(true);
			progressBar.setProgress(0);
			currentTimeText.setText("00:00:00");
			break;
		case 8:
			setLoadingVisibility(View.GONE);
			setLiveFragmentPlaying(false);
			break;
		case 11:
			CommUtils.showToast(NewPlayActivity.this, "\u7f51\u7edc\u4e0d\u7a33\u5b9a");
			break;
		case 14:
			setLoadingVisibility(View.VISIBLE);
			setLiveFragmentPlaying(false);
			break;
		case 15:
			setLoadingVisibility(View.GONE);
			break;
		case 16:
			setLoadingVisibility(View.VISIBLE);
			setLiveFragmentPlaying(false);
			break;
		case 17:
			seekDisabled = true;
			AppLog.info("MediaPlay seek set disable enableSeekbar "
					+ seekDisabled);
			break;
		case 18:
			seekDisabled = false;
			AppLog.info("MediaPlay seek set disable enableSeekbar "
					+ seekDisabled);
			break;
		default:
			break;
		}
	}

	private void resetPlayState() {

	}

	// Draws the record button for types 1 and 5 and the play/pause button for all types. The play
	// icon shows when stopped, or when paused without getRealPlay; a pause while getRealPlay is
	// true still shows the pause icon.
	private void updatePlayButtons() {
		PlayManager playManager = PlayManager.getInstance();
		// 录音按钮
		if (playManager.getPlayType() == 1) {
			if (playManager.isRecording()) {
				CommUtils.setImage(NewPlayActivity.this, modeButton,
						R.drawable.play_record_mode);
				modeButton.setContentDescription("\u7ed3\u675f\u5f55\u97f3");
			} else {
				CommUtils.setImage(NewPlayActivity.this, modeButton,
						R.drawable.new_play_record);
				modeButton.setContentDescription("\u5f00\u59cb\u5f55\u97f3");
			}
		} else if (playManager.getPlayType() == 5) {
			CommUtils.setImage(NewPlayActivity.this, modeButton,
					R.drawable.play_button_false_click);
			modeButton.setContentDescription("\u6309\u94ae\u4e0d\u53ef\u7528");
		}
		// 播放/暂停
		AppLog.debug("sync NewPlayActivity updateButtonState playstate "
				+ playManager.getPlayState() + "-- pm.isstop "
				+ (playManager.isStopped() || playManager.isPaused())
				+ "-- getRealPLay" + playManager.getRealPlay());

		if (playManager.isStopped() || (playManager.isPaused() && !playManager.getRealPlay())) {
			CommUtils.setImage(NewPlayActivity.this, playPauseButton,
					R.drawable.play_play);
			playPauseButton.setContentDescription("\u64ad\u653e");
		} else {
			CommUtils.setImage(NewPlayActivity.this, playPauseButton,
					R.drawable.play_pause);
			playPauseButton.setContentDescription("\u6682\u505c");
		}
	}

	// Only queues MSG_PREPARE_PLAY after commandDelayMs; the intent argument is not read.
	@SuppressLint("HandlerLeak")
	private void delayPrepare(Intent intent) {
		Message delayMsg = new Message();
		delayMsg.what = MSG_PREPARE_PLAY;
		handler.sendMessageDelayed(delayMsg, commandDelayMs);
	}

	// Returns the id of the latest entry in weiboStatuses from the user at shareIndex, scanning
	// from the end. It returns "0" when nothing matches or no IDs are configured.
	private String getCurrentStatusId() {
		String currentStatusId = "0";
		if (AppIds.weiboIds != null) {
			String ID = AppIds.weiboIds.currentIDS
					.get(shareIndex).ID;
			for (int i = NewPlayActivity.weiboStatuses.size() - 1; i >= 0; i--) {
				if (NewPlayActivity.weiboStatuses.get(i).getUser().getUid()
						.equals(ID)) {
					currentStatusId = NewPlayActivity.weiboStatuses.get(i)
							.getId();
					break;
				}
			}
		}
		return currentStatusId;
	}

	// Starts one request for the ID at shareIndex. Names containing sina_dj, sina_program or
	// sina_radio fetch that user's timeline with getCurrentStatusId(), and sina_topic fetches a
	// topic timeline. Any other name, or an index past the end, moves on through
	// advanceWeiboIndex.
	private void fetchWeiboPage() {
		if (AppIds.weiboIds == null) {
			return;
		}
		if (shareIndex >= AppIds.weiboIds.currentIDS
				.size()) { // 超出范围
			advanceWeiboIndex();
			return;
		}
		if (AppIds.weiboIds.currentIDS.get(shareIndex).Name
				.indexOf("sina_dj") >= 0) {
			appraiseApi.getUserTimeline(AppIds.weiboAccessToken,
					AppIds.weiboIds.currentIDS
							.get(shareIndex).ID, "0",
					getCurrentStatusId(), pageNumber,
					1, 0, 0, 0, handler);
		} else if (AppIds.weiboIds.currentIDS.get(shareIndex).Name
				.indexOf("sina_program") >= 0) {
			appraiseApi.getUserTimeline(AppIds.weiboAccessToken,
					AppIds.weiboIds.currentIDS
							.get(shareIndex).ID, "0",
					getCurrentStatusId(), pageNumber,
					1, 0, 0, 0, handler);
		} else if (AppIds.weiboIds.currentIDS.get(shareIndex).Name
				.indexOf("sina_radio") >= 0) {
			appraiseApi.getUserTimeline(AppIds.weiboAccessToken,
					AppIds.weiboIds.currentIDS
							.get(shareIndex).ID, "0",
					getCurrentStatusId(), pageNumber,
					1, 0, 0, 0, handler);
		} else if (AppIds.weiboIds.currentIDS.get(shareIndex).Name
				.indexOf("sina_topic") >= 0) {
			appraiseApi.getTopicTimeline(AppIds.weiboAccessToken,
					AppIds.weiboIds.currentIDS
							.get(shareIndex).ID, pageNumber,
					pageNumber, handler);
		} else {
			advanceWeiboIndex();
		}
	}

	// Steps to the next configured ID and fetches it, recursing past unknown names. After the last
	// ID it sorts the collected statuses and appends those not already in weiboStatuses. It then
	// clears the pending list and, if any status exists, drops queued commentMsgWhat messages.
	private void advanceWeiboIndex() {
		if (shareIndex < AppIds.weiboIds.currentIDS
				.size() - 1) {
			shareIndex++;
			fetchWeiboPage();
		} else {
			CommUtils.sortStatuses(pendingStatuses);
			for (int i = 0; i < pendingStatuses.size(); i++) {
				if (!WeiboUtils.containsStatus(NewPlayActivity.weiboStatuses,
						pendingStatuses.get(i))) {
					NewPlayActivity.weiboStatuses
							.add(pendingStatuses.get(i));
				}
			}
			pendingStatuses.clear();
			if (NewPlayActivity.weiboStatuses.size() > 0) {
				handler.removeMessages(commentMsgWhat);
			}
		}
	}

	// Sets which of the comment button, progress row and favorite button show for each type. For
	// type 3, local files hide the favorite button. A cast failure there is swallowed, and only
	// the progress row is made visible.
	private void updateButtonVisibility() {
		switch (PlayManager.getInstance().getPlayType()) {
		case 1:
			commentButton.setVisibility(View.VISIBLE);
			progressWrapper.setVisibility(View.VISIBLE);
			favoriteButton.setVisibility(View.VISIBLE);
			updateFavoriteButton();
			break;
		case 2:
			progressWrapper.setVisibility(View.VISIBLE);
			commentButton.setVisibility(View.VISIBLE);
			favoriteButton.setVisibility(View.VISIBLE);
			break;
		case 3:
			try {
				AodData aodData = (AodData) PlayManager.getInstance().getCurPlayData();
				if (!aodData.isLocalFile()) {
					commentButton.setVisibility(View.VISIBLE);
					favoriteButton.setVisibility(View.VISIBLE);
				} else {
					favoriteButton.setVisibility(View.GONE);
				}
			} catch (Exception ex) {

			}
			progressWrapper.setVisibility(View.VISIBLE);
			break;
		case 4:
			progressWrapper.setVisibility(View.VISIBLE);
			commentButton.setVisibility(View.INVISIBLE);
			favoriteButton.setVisibility(View.GONE);
			break;
		case 5:
			commentButton.setVisibility(View.VISIBLE);
			progressWrapper.setVisibility(View.VISIBLE);
			favoriteButton.setVisibility(View.VISIBLE);
			updateFavoriteButton();
			break;
		default:
			break;
		}
	}

	// Playback and action buttons all route to onClick; initTopButtons then adds the back button
	// and the comment button.
	private void bindClickListeners() {
		playlistButton.setOnClickListener(this);
		prevButton.setOnClickListener(this);
		playPauseButton.setOnClickListener(this);
		nextButton.setOnClickListener(this);
		modeButton.setOnClickListener(this);
		shareButton.setOnClickListener(this);
		favoriteButton.setOnClickListener(this);
		timerButton.setOnClickListener(this);
		downloadButton.setOnClickListener(this);
		stereoButton.setOnClickListener(this);
		initTopButtons();
	}

	private void initTopButtons() {
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityNavigator.goBack(NewPlayActivity.this);
			}
		});
		commentButton.setOnTouchListener(this);
		commentButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PlayManager playManager = PlayManager.getInstance();

				// Types 1, 2 and 5 open the activity's menu from the comment button; other types
				// ignore the tap.
				if (playManager.getPlayType() == 2) {
					showOrHideMenu(commentButton);
				}

				if (playManager.getPlayType() == 1
						|| playManager.getPlayType() == 5) {
					showOrHideMenu(commentButton);
				}
			}
		});
	}

	// Picks the icon and spoken description for play modes 0 to 3. Any other mode leaves the
	// button unchanged.
	private void updateModeButton() {
		switch (PlayManager.getInstance().getPlayMode()) {
		case 0:
			CommUtils.setImage(NewPlayActivity.this, modeButton,
					R.drawable.order_play);
			modeButton.setContentDescription("\u66f4\u6539\u64ad\u653e\u987a\u5e8f \u5f53\u524d\u4e3a\u987a\u5e8f\u64ad\u653e");
			break;
		case 1:
			CommUtils.setImage(NewPlayActivity.this, modeButton,
					R.drawable.loop_play);
			modeButton.setContentDescription("\u66f4\u6539\u64ad\u653e\u987a\u5e8f \u5f53\u524d\u4e3a\u5355\u66f2\u5faa\u73af\u64ad\u653e");
			break;
		case 2:
			CommUtils.setImage(NewPlayActivity.this, modeButton,
					R.drawable.loop_play2);
			modeButton.setContentDescription("\u66f4\u6539\u64ad\u653e\u987a\u5e8f \u5f53\u524d\u4e3a\u5faa\u73af\u64ad\u653e");
			break;
		case 3:
			CommUtils.setImage(NewPlayActivity.this, modeButton,
					R.drawable.random_play);
			modeButton.setContentDescription("\u66f4\u6539\u64ad\u653e\u987a\u5e8f \u5f53\u524d\u4e3a\u968f\u673a\u64ad\u653e\u64ad\u653e");
			break;
		default:
			break;
		}
	}

	// Reads the collection database to draw the favorite button: type 1 by the current radio's
	// ChannelID, type 2 by the album id and type 5 by the detail page's radio. Type 5 changes only
	// the icon and description, not the label text, and other types are left untouched.
	private void updateFavoriteButton() {
		PlayManager playManager = PlayManager.getInstance();
		AppDatabaseHelper db = AppDatabaseHelper.getInstance(getApplicationContext());
		CollectionManager cm = CollectionManager.getInstance();
		if (playManager.getPlayType() == 1) {
			RadioData data = getCurrentRadio();
			if (data != null) {
				if (cm.getCollType(db, CollectionBean
						.convertRadio2CollectionBean(data).ChannelID) == CollectionManager.CollType.COLL_HAVE) {
					setTopDrawable(favoriteButton, R.drawable.havesavechannel);
					favoriteButton.setText("\u5df2\u6536\u85cf");
					favoriteButton.setContentDescription("\u53d6\u6d88\u6536\u85cf\u7535\u53f0");
				} else {
					favoriteButton.setText("\u6536\u85cf");
					favoriteButton.setContentDescription("\u6536\u85cf\u7535\u53f0");
					setTopDrawable(favoriteButton,
							R.drawable.savechannel);
				}
			}
		} else if (playManager.getPlayType() == 2) {
			BaseListData dataList = playManager.getPlayListData();
			if (dataList != null && dataList instanceof AlbumChaptersListData) {
				AlbumChaptersListData aodPlayData = (AlbumChaptersListData) dataList;
				if (cm.getCollType(db, ((AlbumData) aodPlayData.album).id) == CollectionManager.CollType.COLL_HAVE) {
					favoriteButton.setContentDescription("\u53d6\u6d88\u8ba2\u9605\u4e13\u8f91");
					favoriteButton.setText("\u5df2\u8ba2\u9605");
					setTopDrawable(favoriteButton,
							R.drawable.havesavechannel_album);
				} else {
					favoriteButton.setContentDescription("\u8ba2\u9605\u4e13\u8f91");
					favoriteButton.setText("\u8ba2\u9605");
					setTopDrawable(favoriteButton,
							R.drawable.savechannel_album);
				}
			}
		} else if (playManager.getPlayType() == 5) {
			RadioDetailsPageData radioDetailsPageData = (RadioDetailsPageData) playManager
					.getPlayListData();
			if (radioDetailsPageData.radio != null) {
				if (cm.getCollType(db, CollectionBean
						.convertRadio2CollectionBean(radioDetailsPageData.radio).ChannelID) == CollectionManager.CollType.COLL_HAVE) {
					favoriteButton.setContentDescription("\u53d6\u6d88\u6536\u85cf\u7535\u53f0");
					setTopDrawable(favoriteButton,
							R.drawable.havesavechannel);
				} else {
					setTopDrawable(favoriteButton,
							R.drawable.savechannel);
					favoriteButton.setContentDescription("\u6536\u85cf\u7535\u53f0");
				}
			}
		}
	}

	// Sets the like menu entry's label to match PraiseManager's state for the current item before
	// the base class draws the menu.
	@Override
	public void refreshMenu(View view, int itemId) {
		if (itemId == R.id.menu_like) {
			PraiseData pd = new PraiseData();
			pd.albumID = ((GeneralBaseData) PlayManager.getInstance()
					.getCurPlayData()).id;
			RelativeLayout rl = (RelativeLayout) view
					.findViewById(itemId);
			TextView tv = (TextView) rl.findViewById(R.id.menu_tv);
			if (PraiseManager.getInstance().isPraised(pd)) {
				tv.setText("\u5df2\u70b9\u8d5e");
			} else {
				tv.setText("\u70b9\u8d5e");
			}
		}
		super.refreshMenu(view, itemId);
	}

	// Central click dispatcher for buttons and menu entries. Ids not handled here go to the base
	// class.
	@Override
	public void onClick(View v) {
		PlayManager playManager = PlayManager.getInstance();
		int playType = playManager.getPlayType();
		switch (v.getId()) {
		// Opens playback download for types 1 and 5, but only once schedule page 0 has data.
		case -2000000: {
			if (PlayManager.getInstance().getPlayType() != 1
					&& PlayManager.getInstance().getPlayType() != 5) {
				break;
			}
			RadioProgramSchedulePage schedulePage = PlayManager.getInstance()
					.getProgramSchedulePage(0);
			if (schedulePage != null && schedulePage.mData != null
					&& schedulePage.mData.size() > 0) {
				ActivityNavigator.openPlaybackDownload(this, "", "");
			}
			break;
		}
		// For album chapters with a community id, opens the community web page with an mid
		// parameter. openChatRoom is then tried for every kind of play data, and it acts only for
		// types 1 and 5.
		case R.id.menu_incommunity: {
			GeneralBaseData aodData = PlayManager.getInstance().getCurPlayData();
			if (aodData instanceof ChaptersData) {
				ChaptersData chapterdata = (ChaptersData) aodData;
				if (!TextUtils.isEmpty(chapterdata.album.getAlbumCommunityID())
						&& ((ChaptersData) aodData).album != null) {
					StringBuffer val = new StringBuffer();
					CommUtils.appendParam(val, "mid", "" + chapterdata.album.getAlbumCommunityID());
					ActivityNavigator.openWebPage(this, GetConf.getInstance().getAlbumCommunityUrl(), "\u793e\u533a", val.toString());
				}
			}
			openChatRoom();
			break;
		}
		case R.id.dlna_control_icon:// dlna图标
			DlnaSelectDeviceDialog selectdialog = new DlnaSelectDeviceDialog(
					v.getContext());
			selectdialog.showFullWidth();
			break;
		case R.id.iv_third:// 播放暂停
			Log.v("player", "iv_third onclick!");
			if (playManager.getPlayType() == 1) {
				StatService
						.onEvent(getApplicationContext(), "radio_ply_clk_play",
								"\u7535\u53f0\u64ad\u653e\u9875\u70b9\u51fb\u64ad\u653e/\u6682\u505c\u6309\u94ae", 1);
			} else if (playManager.getPlayType() == 2) {
				StatService.onEvent(getApplicationContext(),
						"audio_ply_clk_play", "\u4e13\u8f91\u64ad\u653e\u9875\u70b9\u51fb\u64ad\u653e/\u6682\u505c\u6309\u94ae", 1);
			}
			// At 100% the play button restarts the item from the beginning with seek(0) instead of
			// toggling.
			if (progressBar.getProgress() == 100) {
				double persent = 0;
				PlayManager.getInstance().seek(persent);// 播放结束时重头再播
				AppLog.error("PlayManager.getInstance().seek(0)");
				break;
			}
			togglePlayback();
			updatePlayButtons();
			break;
		// Types 3 and 4 show the album list fragment and types 1 and 5 the live schedule fragment.
		// Each fragment is added under its tag the first time and shown afterwards, and the main
		// frame is hidden. executePendingTransactions applies the commit now, so the fragment is
		// in place before its titles are set.
		case R.id.iv_fist: {// 播放列表
			int type = playType;
			if (type == 4 || type == 3) {
				FragmentManager fragmentManager = getSupportFragmentManager();
				PlayListFragment fragment = (PlayListFragment) fragmentManager
						.findFragmentByTag("album");

				FragmentTransaction transaction = fragmentManager
						.beginTransaction();
				if (fragment == null) {
					transaction.add(R.id.fragmentContent, playListFragment,
							"album");
				} else {
					transaction.show(fragment);
				}
				transaction.commit();
				getSupportFragmentManager().executePendingTransactions();
				playListFragment.setTitle(albumNameText.getText()
						.toString());
				playListFragment.setSubtitle(programNameText.getText()
						.toString());
				mainFrame.setVisibility(View.GONE);
			} else if (type == 1 || type == 5) {// 判断是否是电台播放
				if (type == 1) {
					// Radios that fail isStandardRadioId only get a toast, and no list is opened.
					if (!CommUtils.isStandardRadioId(((GeneralBaseData) playManager
							.getCurPlayData()).id)) {
						Toast.makeText(this, "\u81ea\u5b9a\u4e49\u7535\u53f0\u4e0d\u652f\u6301\u8282\u76ee\u5355\u529f\u80fd",
								Toast.LENGTH_SHORT).show();
						break;
					}
				} else if (type == 5) {
					RadioDetailsPageData radioDetailsPageData = (RadioDetailsPageData) playManager
							.getPlayListData();
					if (radioDetailsPageData.radio != null
							&& !CommUtils
									.isStandardRadioId(radioDetailsPageData.radio.id)) {
						Toast.makeText(this, "\u81ea\u5b9a\u4e49\u7535\u53f0\u4e0d\u652f\u6301\u8282\u76ee\u5355\u529f\u80fd",
								Toast.LENGTH_SHORT).show();
						break;
					}
				}

				FragmentManager fragmentManager = getSupportFragmentManager();
				PlayLiveBackReplayFragment fragment = (PlayLiveBackReplayFragment) fragmentManager
						.findFragmentByTag("live");
				FragmentTransaction transaction = fragmentManager
						.beginTransaction();
				if (fragment == null) {
					transaction.add(R.id.fragmentContent,
							liveBackReplayFragment, "live");
				} else {
					transaction.show(fragment);
				}
				transaction.commit();
				getSupportFragmentManager().executePendingTransactions();

				mainFrame.setVisibility(View.GONE);
				liveBackReplayFragment
						.setTitle(albumNameText.getText()
								.toString());
			} else {
				// Other types open the album of the current item when that item is a chapter.
				if (playManager.getCurPlayData() instanceof ChaptersData) {
					ActivityNavigator.openAlbum(this, ((ChaptersData) playManager.getCurPlayData()).album);
				}
			}
			break;
		}
		// Previous button. Type 1 replays the schedule entry before the current program, types 2
		// to 4 step the play list index back by one, and type 5 jumps to the nearest earlier item
		// with a playback URL. The bar and labels are zeroed before the new item starts.
		case R.id.iv_second:// 上一个
			if (playManager.getPlayType() == 1) {
				StatService
						.onEvent(getApplicationContext(), "radio_ply_clk_prev",
								"\u7535\u53f0\u64ad\u653e\u9875\u70b9\u51fb\u4e0a\u4e00\u9996", 1);
				RadioProgramSchedulePage radioProgramSchedulePage = playManager
						.getProgramSchedulePage(0);
				if (radioProgramSchedulePage != null
						&& radioProgramSchedulePage.mData != null
						&& radioProgramSchedulePage.mData.size() > 0) {
					RadioDetailsPageData radioDetailsPageData = radioProgramSchedulePage.mData
							.get(0);
					int curPlayIndex = radioDetailsPageData
							.getCurProgramIndex();
					if (curPlayIndex > 0) {
						PlayManager.getInstance().play(
								radioDetailsPageData, curPlayIndex - 1,
								NewPlayActivity.this);
						CommUtils.setImage(NewPlayActivity.this, nextButton,
								R.drawable.next_play);
					} else {
						CommUtils.setImage(NewPlayActivity.this, prevButton,
								R.drawable.pre_playbtn_false);
						CommUtils.showToast(NewPlayActivity.this, "\u5df2\u7ecf\u5230\u7b2c\u4e00\u4e2a");
					}
				}
			} else if (playManager.getPlayType() == 3
					|| playManager.getPlayType() == 2) {
				StatService.onEvent(getApplicationContext(),
						"audio_ply_clk_prev", "\u4e13\u8f91\u64ad\u653e\u9875\u70b9\u51fb\u524d\u4e00\u9996", 1);
				if (playManager.getPrevPlayData() != null) {
					progressBar.setProgress(0);
					seekFraction = 0;
					setTimeText(currentTimeText, 0);
					setTimeText(totalTimeText, 0);
					int aodIndex = playManager.getPlayListData().playIndex;
					playManager.play(null, aodIndex - 1,
							NewPlayActivity.this);
					CommUtils.setImage(NewPlayActivity.this, nextButton,
							R.drawable.next_play);
				} else {
					CommUtils.setImage(NewPlayActivity.this, prevButton,
							R.drawable.pre_playbtn_false);
					CommUtils.showToast(NewPlayActivity.this, "\u5df2\u7ecf\u5230\u7b2c\u4e00\u4e2a");
				}
			} else if (playManager.getPlayType() == 4) {
				if (playManager.getPrevPlayData() != null) {
					progressBar.setProgress(0);
					seekFraction = 0;
					setTimeText(currentTimeText, 0);
					setTimeText(totalTimeText, 0);
					int aodIndex = playManager.getPlayListData().playIndex;
					playManager.play(null, aodIndex - 1,
							NewPlayActivity.this);
					CommUtils.setImage(NewPlayActivity.this, nextButton,
							R.drawable.next_play);
				} else {
					CommUtils.setImage(NewPlayActivity.this, prevButton,
							R.drawable.pre_playbtn_false);
					CommUtils.showToast(NewPlayActivity.this, "\u5df2\u7ecf\u5230\u7b2c\u4e00\u4e2a");
				}
			} else if (playManager.getPlayType() == 5) {
				int nextPlayIndex = getPrevPlayIndex();
				if (nextPlayIndex >= 0) {
					progressBar.setProgress(0);
					seekFraction = 0;
					setTimeText(currentTimeText, 0);
					setTimeText(totalTimeText, 0);
					playManager.play(null, nextPlayIndex,
							NewPlayActivity.this);
					CommUtils.setImage(NewPlayActivity.this, nextButton,
							R.drawable.next_play);

					if (getPrevPlayIndex() >= 0) {
						CommUtils.setImage(NewPlayActivity.this, prevButton,
								R.drawable.prior_play);
					} else {
						CommUtils.setImage(NewPlayActivity.this, prevButton,
								R.drawable.pre_playbtn_false);
					}
				} else {
					CommUtils.setImage(NewPlayActivity.this, prevButton,
							R.drawable.pre_playbtn_false);
					CommUtils.showToast(NewPlayActivity.this, "\u5df2\u7ecf\u5230\u7b2c\u4e00\u4e2a");
				}
			}
			break;
		// Next button. Type 1 only shows a toast. Types 2 to 4 step the index forward when next
		// data exists. Type 5 first checks whether the next program is running now.
		case R.id.iv_four:// 下一个
			switch (playType) {
			case 1:
				StatService.onEvent(getApplicationContext(),
						"radio_ply_clk_next", "\u7535\u53f0\u64ad\u653e\u9875\u70b9\u51fb\u4e0b\u4e00\u9996", 1);
				CommUtils.showToast(NewPlayActivity.this, "\u5df2\u7ecf\u5230\u6700\u540e\u4e00\u4e2a");
				break;
			case 2:
				StatService.onEvent(getApplicationContext(),
						"audio_ply_clk_next", "\u4e13\u8f91\u64ad\u653e\u9875\u70b9\u51fb\u4e0b\u4e00\u9996", 1);
				if (playManager.getNextPlayData() != null) {
					progressBar.setProgress(0);
					seekFraction = 0;
					setTimeText(currentTimeText, 0);
					setTimeText(totalTimeText, 0);
					int aodIndex = playManager.getPlayListData()
							.playIndex;
					playManager.play(null, aodIndex + 1,
							NewPlayActivity.this);
				} else {
					CommUtils.setImage(NewPlayActivity.this, nextButton,
							R.drawable.next_playbtn_false);
					CommUtils.showToast(NewPlayActivity.this, "\u5df2\u7ecf\u5230\u6700\u540e\u4e00\u4e2a");
				}
				break;
			case 3:
				StatService.onEvent(getApplicationContext(),
						"audio_ply_clk_next", "\u4e13\u8f91\u64ad\u653e\u9875\u70b9\u51fb\u4e0b\u4e00\u9996", 1);
				if (playManager.getNextPlayData() != null) {
					progressBar.setProgress(0);
					seekFraction = 0;
					setTimeText(currentTimeText, 0);
					setTimeText(totalTimeText, 0);
					int aodIndex = playManager.getPlayListData()
							.playIndex;
					playManager.play(null, aodIndex + 1,
							NewPlayActivity.this);
				} else {
					CommUtils.setImage(NewPlayActivity.this, nextButton,
							R.drawable.next_playbtn_false);
					CommUtils.showToast(NewPlayActivity.this, "\u5df2\u7ecf\u5230\u6700\u540e\u4e00\u4e2a");
				}
				break;
			case 4:
				if (playManager.getNextPlayData() != null) {
					progressBar.setProgress(0);
					seekFraction = 0;
					setTimeText(currentTimeText, 0);
					setTimeText(totalTimeText, 0);
					int aodIndex = playManager.getPlayListData().playIndex;
					playManager.play(null, aodIndex + 1,
							NewPlayActivity.this);
					CommUtils.setImage(NewPlayActivity.this, prevButton,
							R.drawable.prior_play);
				} else {
					CommUtils.setImage(NewPlayActivity.this, nextButton,
							R.drawable.next_playbtn_false);
					CommUtils.showToast(NewPlayActivity.this, "\u5df2\u7ecf\u5230\u6700\u540e\u4e00\u4e2a");
				}
				break;
			case 5: {
				// If the next program's range contains the current time and its backDate is "0",
				// the detail page's radio is played through a one-item RadioListData instead of a
				// replay. Any exception here falls through to the replay path.
				if (playManager.getNextPlayData() != null) {
					ProgramData programData = (ProgramData) playManager.getNextPlayData();
					try {
						// 下一个节目正在直播时切换到直播
						if (CommUtils.isInTimeRange(programData.start_time,
								programData.end_time)
								&& "0".equals(programData.backDate)) {
							RadioDetailsPageData radioDetailsPageData = (RadioDetailsPageData) PlayManager
									.getInstance().getPlayListData();
							RadioListData plData = new RadioListData();
							plData.mList.add(radioDetailsPageData.radio);
							AppLog.debug("hls \u5207\u6362\u5230\u76f4\u64ad url "
									+ ((GeneralBaseData) plData.getCurPlayData()).url);
							PlayManager.getInstance().play(plData, 0,
									this);
							break;
						}
					} catch (Exception e) {
					}
				}

				int nextPlayIndex = getNextPlayIndex();
				if (nextPlayIndex >= 0) {
					progressBar.setProgress(0);
					seekFraction = 0;
					setTimeText(currentTimeText, 0);
					setTimeText(totalTimeText, 0);
					playManager.play(null, nextPlayIndex,
							NewPlayActivity.this);
					CommUtils.setImage(NewPlayActivity.this, prevButton,
							R.drawable.prior_play);

					if (getNextPlayIndex() >= 0) {
						CommUtils.setImage(NewPlayActivity.this, nextButton,
								R.drawable.next_play);
					} else {
						CommUtils.setImage(NewPlayActivity.this, nextButton,
								R.drawable.next_playbtn_false);
					}
				} else {
					CommUtils.setImage(NewPlayActivity.this, nextButton,
							R.drawable.next_playbtn_false);
					CommUtils.showToast(NewPlayActivity.this, "\u5df2\u7ecf\u5230\u6700\u540e\u4e00\u4e2a");
				}
				break;
			}
			default:
				break;
			}
			break;
		// Type 1 toggles recording, but only while playing and with an SD card. Types 2 and 3, and
		// any type not listed, cycle the play mode. Type 5 only shows a toast.
		case R.id.iv_five:
			if (playManager.getPlayType() == 1) {
				StatService.onEvent(getApplicationContext(),
						"radio_ply_clk_rec", "\u7535\u53f0\u64ad\u653e\u9875\u70b9\u51fb\u5f55\u97f3", 1);
				if (!playManager.isPaused()
						&& !playManager.isStopped()) {
					if (CommUtils.hasSdcard()) {
						if (playManager.isRecording()) {
							playManager.stopRecord();
							CommUtils.setImage(NewPlayActivity.this,
									modeButton, R.drawable.new_play_record);
							modeButton.setContentDescription("\u5f00\u59cb\u5f55\u97f3");
						} else {
							playManager.startRecord();
							CommUtils
									.showToast(getApplicationContext(),
											getResources().getString(
													R.string.record_start));
							CommUtils
									.setImage(NewPlayActivity.this, modeButton,
											R.drawable.play_record_mode);
							modeButton.setContentDescription("\u7ed3\u675f\u5f55\u97f3");
						}
					} else {
						CommUtils.showToast(this, R.string.no_sdcard_or_size);
					}
				} else {
					CommUtils
							.showToast(getApplicationContext(), "\u8bf7\u5148\u64ad\u653e\u7535\u53f0");
				}
			} else if (playManager.getPlayType() == 2) {

				StatService.onEvent(getApplicationContext(),
						"audio_ply_clk_dl", "\u4e13\u8f91\u64ad\u653e\u9875\u70b9\u51fb\u4e0b\u8f7d", 1);
				PlayManager.getInstance().switchPlayMode();
				updateModeButton();
			} else if (playManager.getPlayType() == 3) {

				StatService.onEvent(getApplicationContext(),
						"audio_ply_clk_dl", "\u4e13\u8f91\u64ad\u653e\u9875\u70b9\u51fb\u4e0b\u8f7d", 1);
				PlayManager.getInstance().switchPlayMode();
				updateModeButton();
			} else if (playManager.getPlayType() == 5) {
				CommUtils.showToast(getApplicationContext(),
						"\u56de\u64ad\u6587\u4ef6\u4e0d\u652f\u6301\u5f55\u97f3\u529f\u80fd");
			} else {
				PlayManager.getInstance().switchPlayMode();
				updateModeButton();
			}
			break;
		// Toggles the collection entry for the current radio (types 1 and 5) or album (type 2). A
		// delete counts as successful when updateCollection returns above 0, and an add counts as
		// failed when it returns below 0.
		case R.id.addButtontext: {
			CollectionManager cm = CollectionManager.getInstance();
			AppDatabaseHelper db = AppDatabaseHelper.getInstance(getApplicationContext());
			// 添加收藏
			if (playType == 1) {
				StatService.onEvent(getApplicationContext(),
						"radio_ply_clk_fav", "\u7535\u53f0\u64ad\u653e\u9875\u70b9\u51fb\u6536\u85cf", 1);
				RadioData radioData = getCurrentRadio();
				if (radioData != null) {
					CollectionBean bean = CollectionBean
							.convertRadio2CollectionBean(radioData);
					if (cm.getCollType(db,
							bean.ChannelID) == CollectionManager.CollType.COLL_HAVE) {
						int ret = cm.updateCollection(db, bean, "delete");
						// Removing a radio also removes its rid from AlbumChecker.
						AlbumChecker.getInstance().remove(bean.rid);
						if (ret > 0) {
							CommUtils.showToast(this, "\u5df2\u53d6\u6d88\u6536\u85cf");
						}
					} else {
						int ret = cm.updateCollection(db, bean, "add");
						if (ret < 0) {
							CommUtils.showToast(this, "\u6536\u85cf\u5931\u8d25");
						} else {
							CommUtils.showToast(this, "\u5df2\u6536\u85cf");
						}
					}
					updateFavoriteButton();
				}
			} else if (playType == 2) {
				StatService.onEvent(getApplicationContext(),
						"audio_ply_clk_fav", "\u4e13\u8f91\u64ad\u653e\u9875\u70b9\u51fb\u6536\u85cf", 1);
				BaseListData datalist = playManager.getPlayListData();
				if (datalist != null
						&& datalist instanceof AlbumChaptersListData) {
					AlbumChaptersListData aodPlayData = (AlbumChaptersListData) datalist;
					CollectionBean bean = CollectionBean
							.convertAlbum2CollectionBean(aodPlayData);
					if (cm.getCollType(db, ((AlbumData) aodPlayData.album).id) == CollectionManager.CollType.COLL_HAVE) {
						if (cm.updateCollection(db, bean, "delete") > 0) {
							CommUtils
									.showToast(this, R.string.Select_Save_delete);
							setTopDrawable(favoriteButton,
									R.drawable.savechannel_album);
						}
					} else {
						int ret = cm.updateCollection(db, bean, "add");
						if (ret < 0) {
							CommUtils
									.showToast(this, R.string.Select_Save_Failed);
							setTopDrawable(favoriteButton,
									R.drawable.savechannel_album);
						} else {
							CommUtils.showToast(this,
									R.string.Select_Save_Succeed);
							setTopDrawable(favoriteButton,
									R.drawable.havesavechannel_album);
						}
					}
				}
				updateFavoriteButton();
			} else if (playType == 5) {
				RadioDetailsPageData radioDetailsPageData = (RadioDetailsPageData) playManager
						.getPlayListData();
				if (radioDetailsPageData.radio != null) {
					CollectionBean bean = CollectionBean
							.convertRadio2CollectionBean(radioDetailsPageData.radio);
					if (cm.getCollType(db, bean.ChannelID) == CollectionManager.CollType.COLL_HAVE) {
						if (cm.updateCollection(db, bean, "delete") > 0) {
							CommUtils.showToast(this, "\u5df2\u53d6\u6d88\u6536\u85cf");
							setTopDrawable(favoriteButton,
									R.drawable.savechannel);
						}
					} else {
						int ret = cm.updateCollection(db, bean, "add");
						if (ret < 0) {
							CommUtils.showToast(this, "\u6536\u85cf\u5931\u8d25");
						} else {
							CommUtils.showToast(this, "\u5df2\u6536\u85cf");
							setTopDrawable(favoriteButton,
									R.drawable.havesavechannel);
						}
					}
					updateFavoriteButton();
				}
			}
			break;
		}
		// Local files cannot be downloaded. Types 1 and 5 open the playback download screen, and
		// types 2 and 3 open the album download screen when an SD card is present.
		case R.id.downloadBtn:
			if (CommUtils.isLocalPath(playManager.getPlayUrl())) {
				Toast.makeText(this, "\u672c\u5730\u97f3\u9891\u4e0d\u53ef\u4e0b\u8f7d", Toast.LENGTH_SHORT).show();
				break;
			}
			AppLog.error(" PlayManager.getInstance().getPlayType()"
					+ PlayManager.getInstance().getPlayType());
			if (PlayManager.getInstance().getPlayType() == 1
					|| PlayManager.getInstance().getPlayType() == 5) {
				ActivityNavigator.openPlaybackDownload(this, "",
						"");
			} else if (PlayManager.getInstance().getPlayType() == 2
					|| PlayManager.getInstance().getPlayType() == 3) {
				BaseListData playingListData = PlayManager.getInstance().getPlayListData();
				AlbumChaptersListData mPlayData = null;
				if (!CommUtils.hasSdcard()) {
					CommUtils.showToast(this, "\u8bf7\u63d2\u5165SD\u5361");
				} else {
					if (playingListData != null) {
						if (playingListData instanceof AlbumChaptersListData) {
							mPlayData = (AlbumChaptersListData) playingListData;
						}
						try {
							ActivityNavigator.openAlbumDownload(this, ((AlbumData) mPlayData.album).id,
									((AlbumData) mPlayData.album).url);
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				}
			}
			break;
		case R.id.sterocontrlBtn:
			stereoHelper.showAt(findViewById(R.id.allLayout));
			break;
		case R.id.btn_play_time:
			new AlarmDialog(this).showDialog();
			break;
		// Sharing is refused silently for type 1 radios that fail isStandardRadio while the chat
		// room is closed. It is refused with a toast for local paths, type 4 items and local type
		// 3 files, and with a network toast when offline. Otherwise the dialog toggles between
		// shown and cancelled.
		case R.id.btn_share:
			if (playManager.getPlayType() == 1
					&& !playManager.isStandardRadio()
					&& !GetConf.getInstance().isChatRoomOpen()) {
				break;
			}
			if (CommUtils.isLocalPath(playManager.getPlayUrl())) {
				Toast.makeText(this, "\u672c\u5730\u97f3\u9891\u4e0d\u53ef\u5206\u4eab", Toast.LENGTH_SHORT).show();
				break;
			}
			if (playManager.getPlayType() == 1) {
				StatService.onEvent(getApplicationContext(),
						"radio_ply_clk_share", "\u7535\u53f0\u64ad\u653e\u9875\u70b9\u51fb\u5206\u4eab", 1);
			} else if (playManager.getPlayType() == 2) {
				StatService.onEvent(getApplicationContext(),
						"audio_ply_clk_share", "\u4e13\u8f91\u64ad\u653e\u9875\u70b9\u51fb\u5206\u4eab", 1);
			} else if (playManager.getPlayType() == 4) {
				int stringId = R.string.Warn_record_cannot_share;
				if (playManager.isPlaybackFile()) {
					stringId = R.string.Warn_backplayfile_cannot_share;
				}
				CommUtils.showToast(getApplicationContext(), stringId);
				break;
			} else if (playManager.getPlayType() == 3
					&& ((AodData) playManager.getCurPlayData()).isLocalFile()) {
				CommUtils
						.showToast(getApplicationContext(),
								getResources()
										.getString(
												R.string.Warn_dfile_cannot_share));
				break;
			}

			if (!CommUtils.isNetworkAvailable(getApplicationContext())) {
				AppLog.showToast(getApplicationContext(),
						getString(R.string.Warn_isp),
						1);
				break;
			}
			if (shareDialog.isShowing()) {
				shareDialog.cancel();
			} else {
				SharedData data = new SharedData();
				playManager.getPlayType();
				data.init(playManager.getCurPlayData());
				shareDialog.setShareData(data, handler);
				shareDialog.show();
			}
			break;
		// 菜单项
		case R.id.menu_back_home:
			mMenuPopWindow.dismiss();
			ActivityNavigator.openHome(this, "");
			break;
		case R.id.menu_download_program:
			ActivityNavigator.openPlaybackDownload(this, "", "");
			mMenuPopWindow.dismiss();
			break;
		case R.id.menu_download_album: {
			mMenuPopWindow.dismiss();
			BaseListData playingListData = PlayManager.getInstance().getPlayListData();
			AlbumChaptersListData mPlayData = null;
			if (!CommUtils.hasSdcard()) {
				CommUtils.showToast(this, "\u8bf7\u63d2\u5165SD\u5361");
			} else {
				if (playingListData != null) {
					if (playingListData instanceof AlbumChaptersListData) {
						mPlayData = (AlbumChaptersListData) playingListData;
					}
					ActivityNavigator.openAlbumDownload(this, ((AlbumData) mPlayData.album).id,
							((AlbumData) mPlayData.album).url);
				}
			}
			break;
		}
		// Only type 2 opens album info, passing the album's url, id, name and sort order.
		case R.id.menu_album_info:
			mMenuPopWindow.dismiss();
			if (playManager.getPlayType() == 2) {

				ChaptersData chaptersData = (ChaptersData) playManager
						.getCurPlayData();
				if (chaptersData.album != null)
					ActivityNavigator.openAlbumInfo(getApplicationContext(),
							((AlbumData) chaptersData.album).url,
							((AlbumData) chaptersData.album).id,
							false,
							((AlbumData) chaptersData.album).name,
							chaptersData.album.sort_by);
			}
			break;
		case R.id.menu_download_manager:
			mMenuPopWindow.dismiss();
			ActivityNavigator.openDownloadManager(this);
			break;
		case R.id.menu_history:
			mMenuPopWindow.dismiss();
			ActivityNavigator.openHistory(this);
			break;
		case R.id.menu_dj_info: {
			if (playManager.getPlayType() == 2) {
				ChaptersData chaptersData = (ChaptersData) playManager
						.getCurPlayData();
				if (chaptersData.album != null
						&& chaptersData.album.getAlbumDJData() != null
						&& !TextUtils.isEmpty(((DjData) chaptersData.album
								.getAlbumDJData()).id)) {
					ActivityNavigator.openDjInfo(getApplicationContext(),
							chaptersData.album.getAlbumDJData());
				}
			}
			break;
		}
		// Local items cannot be liked. A tap on an already praised item cancels the local praise.
		// Otherwise the praise is recorded locally and an appraise request is sent for the chapter
		// with value "1".
		case R.id.menu_like: {
			mMenuPopWindow.dismiss();
			if (CommUtils.isLocalPath(playManager.getPlayUrl())) {
				Toast.makeText(this, "\u672c\u5730\u97f3\u9891\u4e0d\u53ef\u70b9\u8d5e", Toast.LENGTH_SHORT).show();
				break;
			}
			PraiseManager pm = PraiseManager.getInstance();
			PraiseData pd = new PraiseData();
			pd.albumID = ((GeneralBaseData) playManager.getCurPlayData()).id;
			if (pm.isPraised(pd)) {
				pm.cancelPraise(pd);
			} else {
				pm.addPraise(pd);
				Toast.makeText(v.getContext(), "\u5df2\u70b9\u8d5e",
						Toast.LENGTH_SHORT).show();
				UpApraiseData data = new UpApraiseData();
				data.ari = ((GeneralBaseData) playManager.getCurPlayData()).id;
				data.aro = "chapter";
				data.arv = "1";
				ApraisePage apraisePage = new ApraisePage("", data, null,
						null, false);
				apraisePage.setShowWaitDialogState(false);
				apraisePage.refresh(data);
			}
			break;
		}
		// Compares the current radio with the saved default radio. When they are equal it offers
		// to clear the default, and otherwise it offers to make the current radio the default.
		case R.id.menu_defualt_radio: {
			mMenuPopWindow.dismiss();
			RadioListData slisData = CommUtils.getDefaultRadio();
			RadioData radioData = null;
			if (playManager.getPlayType() == 1) {
				radioData = (RadioData) playManager.getCurPlayData();
			} else if (playManager.getPlayType() == 5) {
				radioData = ((RadioDetailsPageData) playManager.getPlayListData()).radio;
			}
			if (slisData != null && slisData.getCurPlayData() != null
					&& slisData.getCurPlayData().equals(radioData)) {
				new AlertDialog.Builder(this).setTitle("\u63d0\u793a")
						.setMessage("\u53d6\u6d88" + radioData.name + "\u4e3a\u5f00\u673a\u542f\u52a8\u64ad\u653e\u7535\u53f0\uff1f")
						.setPositiveButton("\u786e\u5b9a", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								DeleteRadio();
							}
						}).setNegativeButton("\u53d6\u6d88", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						}).show();
			} else {
				final RadioData defaultRadio = radioData;
				new AlertDialog.Builder(this).setTitle("\u63d0\u793a")
						.setMessage("\u8bbe\u7f6e" + radioData.name + "\u4e3a\u5f00\u673a\u542f\u52a8\u64ad\u653e\u7535\u53f0\uff1f")
						.setPositiveButton("\u786e\u5b9a", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								AppSettings.getInstance().setDefaultRadio(true);
								AddedRadioToDefault(defaultRadio);
							}
						}).setNegativeButton("\u53d6\u6d88", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						}).show();
			}
			break;
		}
		case R.id.menu_set:
			mMenuPopWindow.dismiss();
			ActivityNavigator.openSettings(this);
			break;
		case R.id.menu_exit:
			CommUtils.exitApp(this);
			break;
		default:
			super.onClick(v);
			break;
		}
	}

	// When paused, it resumes. When playing, it first stops any recording and resets the record
	// icon, then pauses. When stopped, it calls play(null, -1).
	private void togglePlayback() {
		PlayManager manager = PlayManager.getInstance();
		if (manager.isPaused()) {
			AppLog.error("PlayActivity \u7ee7\u7eed\u64ad\u653e");
			manager.resume();
		} else if (!manager.isStopped()) {
			AppLog.error("PlayActivity \u6682\u505c\u64ad\u653e");
			if (manager.isRecording()) {
				manager.stopRecord();
				// 录音按钮改变
				CommUtils.setImage(NewPlayActivity.this, modeButton,
						R.drawable.new_play_record);
				modeButton.setContentDescription("\u5f00\u59cb\u5f55\u97f3");
			}
			manager.pause();
		} else if (manager.isStopped()) {
			AppLog.error("PlayActivity \u5904\u4e8e\u505c\u6b62\u72b6\u6001\uff0c\u5f00\u59cb\u64ad\u653e");
			manager.play(null, -1, NewPlayActivity.this);
		}

	}

	// Back first closes the stereo popup, then any shown list fragment (restoring the main frame).
	// Only after that does it leave through ActivityNavigator.goBack. The back key is always
	// consumed.
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			if (stereoHelper != null && stereoHelper.isPopupShowing()) {
				stereoHelper.dismissPopup();
			} else {
				PlayManager pm = PlayManager.getInstance();
				if (pm.getPlayType() == 1 || pm.getPlayType() == 5) {
					if (mainFrame.getVisibility() == View.VISIBLE) {
						ActivityNavigator.goBack(this);
					} else {
						mainFrame.setVisibility(View.VISIBLE);
						FragmentManager fragmentManager = getSupportFragmentManager();
						PlayLiveBackReplayFragment fragment = (PlayLiveBackReplayFragment) fragmentManager
								.findFragmentByTag("live");
						FragmentTransaction transaction = fragmentManager
								.beginTransaction();
						transaction.hide(fragment);
						transaction.commit();
						getSupportFragmentManager().executePendingTransactions();
					}
				} else {
					if (mainFrame.getVisibility() == View.VISIBLE) {
						ActivityNavigator.goBack(this);
					} else {
						mainFrame.setVisibility(View.VISIBLE);
						FragmentManager fragmentManager = getSupportFragmentManager();
						PlayListFragment fragment = (PlayListFragment) fragmentManager
								.findFragmentByTag("album");
						FragmentTransaction transaction = fragmentManager
								.beginTransaction();
						transaction.hide(fragment);
						transaction.commit();
						getSupportFragmentManager().executePendingTransactions();
					}
				}
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	// unregisterDlna runs before super.onDestroy. When needClear is set, the whole app exits
	// instead of running the cleanup below. Otherwise the handler is detached from PlayManager,
	// emptied of pending messages and nulled, which also stops timer ticks and the background
	// loader from posting.
	@Override
	protected void onDestroy() {
		unregisterDlna();
		super.onDestroy();
		if (needClear) {
			needClear = false;
			CommUtils.exitApp(this);
		} else {
			// Exceptions during unregistering are swallowed, so the bitmap and timer cleanup after
			// this block still runs.
			try {
				ActivityRegistry.getInstance().unregister(this);
				PlayManager pm = SolteTroApplication.gPlayManager;
				if (pm != null) {
					pm.removeHandler(handler);
				}
				if (commentPage != null) {
					commentPage.delAllActivity();
					commentPage.delAllHandler();
					commentPage = null;
				}
				if (handler != null) {
					handler.removeCallbacksAndMessages(null);
					handler = null;
				}
			} catch (Exception ex) {

			}
			if (mainFrame != null) {
				mainFrame.setBackgroundDrawable(null);
			}
			if (backgroundBitmap != null && !backgroundBitmap.isRecycled()) {
				backgroundBitmap.recycle();
			}
			if (playbackTimer != null) {
				playbackTimer.cancel();
				playbackTimer = null;
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		Bundle bs = getIntent().getExtras();
		if (bs != null && bs.getBoolean("ClearState", false)) {
		}
	}

	// Touches are never consumed, so clicks still reach onClick.
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		PlayManager playManager = PlayManager.getInstance();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			switch (view.getId()) {
			case R.id.iv_second:
				if (playManager.getPlayType() != 4
						&& playManager.getPlayType() != 3
						&& playManager.getPlayType() == 2) {
				}
				break;
			case R.id.iv_four:
				if (playManager.getPlayType() != 4
						&& playManager.getPlayType() != 3
						&& playManager.getPlayType() == 2) {
				}
				break;
			default:
				break;
			}
			break;
		case MotionEvent.ACTION_UP:
			switch (view.getId()) {
			case R.id.iv_second:
				if (playManager.getPlayType() != 4
						&& playManager.getPlayType() != 3
						&& playManager.getPlayType() == 2) {
				}
				break;
			case R.id.iv_four:
				if (playManager.getPlayType() != 4
						&& playManager.getPlayType() != 3
						&& playManager.getPlayType() == 2) {
				}
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
		return false;
	}

	// Intents carrying ClearState skip all refreshing. Otherwise type 1 requests its praise state
	// and the favorite button is redrawn. After one second the titles are redrawn and
	// MSG_REFRESH_STATE is queued commandDelayMs later. The stereo button shows only when a sound
	// box is configured and a device is current.
	@Override
	protected void onResume() {
		super.onResume();
		Bundle bs = getIntent().getExtras();
		if (bs != null && bs.getBoolean("ClearState", false)) {
			return;
		}
		if (PlayManager.getInstance().getPlayType() == 1) {
			requestPraise(
					((GeneralBaseData) PlayManager.getInstance().getCurPlayData()).id,
					0);
		}
		updateFavoriteButton();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				updateTitleViews();
				Message msg = new Message();
				msg.what = MSG_REFRESH_STATE;
				handler.sendMessageDelayed(msg, commandDelayMs);
			}
		}, 1 * 1000);
		boolean isConnect = false;
		if (GetConf.getInstance().gethavesond_box()) {
			StereoManager stereoManager = StereoManager
					.getInstance(getApplicationContext());
			if (stereoManager.getCurrentDevice() != null) {
				isConnect = true;
			}
		}
		setStereoVisible(isConnect);
	}

	private void clearStopTime() {
		showStopTime("");
	}

	// An empty time, "01" or "-1" hides the label. Otherwise the text depends on saved prefs. With
	// stopSeconds set and stopJis empty it is the time itself. With only stopJis set and a
	// positive time it is the time plus a suffix. In any other case the label is visible but
	// empty.
	@Override
	public void showStopTime(String time) {
		if (stopTimeText != null) {
			String text = "";
			if (time.equals("") || time.equals("01") || time.equals("-1")) {
				stopTimeText.setVisibility(View.GONE);
			} else {
				stopTimeText.setVisibility(View.VISIBLE);
				String seconds = SharedPrefs.getString(this, "stopSeconds",
						"");
				String jis = SharedPrefs.getString(this, "stopJis",
						"");
				if (!seconds.equals("") && jis.equals("")) {
					text = "" + time;
				} else if (seconds.equals("") && !jis.equals("")
						&& CommUtils.parseInt(time) > 0) {
					text = time + "\u96c6";
				}
			}
			stopTimeText.setText(text);
		}
	}

	// Per-type work after preparing. Type 1 starts the program timing, types 2 and 3 warn when
	// there is no SD card, type 4 stops the timer, and type 5 takes the subtitle from the current
	// item.
	private void updateByPlayType() {
		switch (PlayManager.getInstance().getPlayType()) {
		case 1:
			AppLog.debug("record initUpListView");
			initProgramData();
			break;
		case 2:
			if (!CommUtils.hasSdcard()) {
				CommUtils.showToast(this,
						"\u4e13\u8f91\u64ad\u653e\u9700\u8981\u5b89\u88c5SDcard\u624d\u80fd\u64ad\u653e!");
			}
			onAlbumChanged();
			break;
		case 3:
			if (!CommUtils.hasSdcard()) {
				CommUtils.showToast(this,
						"\u70b9\u64ad\u64ad\u653e\u9700\u8981\u5b89\u88c5SDcard\u624d\u80fd\u64ad\u653e!");
			}
			break;
		case 4:
			if (playbackTimer != null) {
				playbackTimer.cancel();
				playbackTimer = null;
			}
			onLiveState();
			break;
		case 5:
			updateTitleFromPlay();// 更新标题
			break;
		default:
			break;
		}
	}

	private void updateTitleFromPlay() {
		GeneralBaseData aodData = PlayManager.getInstance().getCurPlayData();
		String name = aodData.name;
		subTitle = name;
		AppLog.debug("sync playactivity title2 " + subTitle);
		programNameText.setText(name);
	}

	// Rejects a time equal to the current hour and minute. Otherwise it sets the sleep time,
	// clears the stop label and shows a toast with the chosen time, zero-padded.
	@Override
	public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
		Date date = new Date(System.currentTimeMillis());
		if (date.getHours() == hourOfDay && date.getMinutes() == minute) {
			CommUtils.showToast(view.getContext(),
					"\u8bf7\u8bbe\u5b9a\u548c\u5f53\u524d\u65f6\u95f4\u4e0d\u4e00\u6837\u7684\u65f6\u95f4");
		} else {
			PlayManager.getInstance().setSleepTime(hourOfDay, minute);
			clearStopTime();
			AppLog.showToast(this,
					getString(R.string.Warn_FixedTimeMessage1)
							+ CommUtils.padZero(""
									+ hourOfDay)
							+ ":"
							+ CommUtils.padZero(""
									+ minute),
					1);
		}
	}

	// Any recording is stopped when the sleep timer ends, whatever the value of `exit`.
	@Override
	public void onSleepTimerExit(boolean exit) {
		PlayManager pm = PlayManager.getInstance();
		if (pm.isRecording()) {
			pm.stopRecord();
		}
	}

	// Skips setVisibility when the visibility would not change.
	private void setLoadingVisibility(int state) {
		AppLog.debug("sync setLoadingCircleVisibility " + state);
		if (state != loadingBar.getVisibility()) {
			loadingBar.setVisibility(state);
		}

	}

	private void setLiveFragmentPlaying(boolean state) {
		if (state) {
			if (liveFragment != null) {
				liveFragment.showPlaying();
			}
		} else {
			if (liveFragment != null) {
				liveFragment.showStopped();
			}
		}
	}

	// Both branches put only playImageFragment in the list; for types other than 1 and 5 it also
	// receives the pager. The adapter wraps pageFragments by reference, and setAdapter plus
	// setCurrentItem(0) make the pager re-read the list and start at the first page.
	private void setupPager() {
		int playType = PlayManager.getInstance().getPlayType();
		pageFragments.clear();
		if (playType == 1 || playType == 5) {
			pageFragments.add(playImageFragment);
			CommUtils.setImage(this, commentButton,
					R.drawable.image_play_more);
		} else {
			if (playType == 2) {
				CommUtils.setImage(this, commentButton,
						R.drawable.image_play_more);
			}
			pageFragments.add(playImageFragment);
			playImageFragment.setPager(viewPager);
			CommUtils.setImage(this, commentButton,
					R.drawable.image_play_more);
		}
		if (pagerAdapter == null) {
			pagerAdapter = new NewPlayActivity.PlayPagerAdapter(
					getSupportFragmentManager(), pageFragments);
		}
		if (viewPager != null) {
			if (pagerAdapter != null) {
				viewPager.setAdapter(pagerAdapter);
				viewPager.setCurrentItem(0);
			}
		}
	}

	// Item 0 opens details for the current content according to type, item 1 the alarm dialog
	// (created once), and item 2 the flow monitor screen. Every path ends in the base class.
	@Override
	public boolean onContextItemSelected(MenuItem item) {// 添加顶部菜单的回调方法
		if (item.getItemId() == 0) {
			PlayManager playManager = PlayManager.getInstance();
			if (playManager.getPlayType() == 1) {
				if (!playManager.isStandardRadio()) {
					CommUtils.showToast(this,
							R.string.self_radio_not_supported);
					return super.onContextItemSelected(item);
				}
			} else {
				switch (playManager.getPlayType()) {
				case 2:
					ActivityNavigator.openAlbum(this, ((ChaptersData) playManager.getCurPlayData()).album);
					break;
				case 3:
					if (((AodData) playManager.getCurPlayData()).isLocalFile()) {
						CommUtils
								.showToast(this,
										R.string.local_play_not_supported);
						break;
					}
					ActivityNavigator.openAodDetail(this, playManager.getCurPlayData());
					break;
				case 4:
					CommUtils.showToast(this,
							R.string.record_play_not_supported);
					break;
				default:
					break;
				}
			}
		}

		if (item.getItemId() == 1) {
			if (alarmDialog == null) {
				alarmDialog = new AlarmDialog(this, this);
			}
			alarmDialog.showDialog();
		}

		if (item.getItemId() == 2) {
			ActivityNavigator.openActivity(this, FlowMonitor.class);
		}

		if (item.getItemId() == 3) {

		}
		if (item.getItemId() == 4) {

		}
		return super.onContextItemSelected(item);
	}

	// Builds the ari, aro and arv parameters plus the common params, URL-encoding each value. It
	// encrypts the whole string with CommUtils.encryptParams, wraps it with the action and json
	// format, and sends it; the reply goes to `handler`.
	private void requestPraise(String id, int listIndex) {
		AppraiseApi praiseApi = new AppraiseApi(null);
		String cmd = CommUtils.getCommonParams();
		String parameter = "ari=" + CommUtils.urlEncode(id) + "&aro="
				+ CommUtils.urlEncode("radio") + "&arv="
				+ CommUtils.urlEncode(Integer.toString(listIndex)) + "&" + cmd;
		parameter = CommUtils.encryptParams(parameter);
		String paraRaise = "action=appraiseRadio&" + parameter + "&format=json";
		AppLog.info("paraRaise = " + paraRaise);
		praiseApi.request(paraRaise, handler);
	}

	private String formatTitle(String title) {
		return CommUtils.formatTitle(title);
	}

	public void refreshFavorite() {
		updateFavoriteButton();
	}

	// Codes 0, 1 and 2 each show their own toast and then close this activity. Other codes are
	// ignored.
	@Override
	public void onResponse(BaseResponse baseResp) {
		switch (baseResp.errCode) {
		case 0:
			ShareResultTracker.onShareSuccess(this);
			CommUtils.showToast(this, "\u53d1\u5e03\u6210\u529f");
			finish();
			break;
		case 1:
			CommUtils.showToast(this, "\u53d1\u5e03\u53d6\u6d88");
			finish();
			break;
		case 2:
			CommUtils.showToast(this, "\u53d1\u5e03\u5931\u8d25");
			finish();
			break;
		default:
			break;
		}
	}

	// Blank text becomes a fixed default. Text over 61 characters keeps its first 57 plus "...",
	// so 70 characters become 60.
	protected String buildShareText(String text) {
		if (TextUtils.isEmpty(text.trim())) {// 判断本地文本是否为空
			text = "我正在使用悦听收听哦，一起来听吧！";
		} else if (text.length() > 61) {
			text = text.substring(0, 57) + "...";
		}
		return text;
	}

	// For type 1 it shows the activity's own menu from the comment button. Returning false for
	// every type keeps the system menu panel from opening.
	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		if (PlayManager.getInstance().getPlayType() == 1) {
			showOrHideMenu(commentButton);
		}
		return false;
	}

	// Scans forward from playIndex + 1 for the first item with a non-empty playback_url and
	// returns its index, or -1 if there is none. Every item is cast to ProgramData, so the list
	// must hold ProgramData. Example: at index 2, with items 3 and 4 lacking URLs and item 5
	// having one, it returns 5.
	public int getNextPlayIndex() {
		BaseListData dataList = PlayManager.getInstance().getPlayListData();
		int index = -1;
		for (int nextIndex = dataList.playIndex + 1; nextIndex < dataList.mList
				.size(); nextIndex++) {
			ProgramData data = (ProgramData) ((GeneralBaseData) dataList.mList
					.get(nextIndex));
			if (!TextUtils.isEmpty(data.playback_url)) {
				index = nextIndex;
				break;
			}
		}
		return index;
	}

	public void setProgressVisibility(int state) {
		progressWrapper.setVisibility(state);
	}

	// Same scan, backward from playIndex - 1. As a side effect it sets subTitle to the current
	// item's name when the index is in range.
	public int getPrevPlayIndex() {
		BaseListData dataList = PlayManager.getInstance().getPlayListData();
		int index = -1;
		int curIndex = dataList.playIndex;
		if (curIndex < dataList.mList.size()) {
			ProgramData pData = (ProgramData) dataList.mList.get(curIndex);
			subTitle = pData.name;
			AppLog.debug("sync playactivity title3 " + subTitle);
		}
		for (int nextIndex = curIndex - 1; nextIndex >= 0; nextIndex--) {
			ProgramData data = (ProgramData) ((GeneralBaseData) dataList.mList
					.get(nextIndex));
			if (!TextUtils.isEmpty(data.playback_url)) {
				index = nextIndex;
				break;
			}
		}
		return index;
	}

	// Brings the main frame back and hides the list fragment for the current type. That fragment
	// must already have been added by a playlist click.
	public void showPlayList() {
		mainFrame.setVisibility(View.VISIBLE);
		PlayManager playManager = PlayManager.getInstance();
		if (playManager.getPlayType() == 1 || playManager.getPlayType() == 5) {
			FragmentManager fragmentManager = getSupportFragmentManager();
			PlayLiveBackReplayFragment fragment = (PlayLiveBackReplayFragment) fragmentManager
					.findFragmentByTag("live");
			FragmentTransaction transaction = fragmentManager
					.beginTransaction();
			transaction.hide(fragment);
			transaction.commit();
			getSupportFragmentManager().executePendingTransactions();
		} else {
			FragmentManager fragmentManager = getSupportFragmentManager();
			PlayListFragment fragment = (PlayListFragment) fragmentManager
					.findFragmentByTag("album");
			FragmentTransaction transaction = fragmentManager
					.beginTransaction();
			transaction.hide(fragment);
			transaction.commit();
			getSupportFragmentManager().executePendingTransactions();
		}
	}

	// Clears a pending seek, so progress updates stop holding the bar at it.
	public void resetSeek() {
		seekFraction = 0;
	}

	// Sends the title to both list fragments; nothing else in this class displays it.
	@Override
	public void setTitle(String title) {
		if (playListFragment != null) {
			playListFragment.setTitle(title);
		}

		if (liveBackReplayFragment != null) {
			liveBackReplayFragment.setTitle(title);
		}
	}

	public void updateSubtitle(String album) {
		if (playListFragment != null) {
			playListFragment.setSubtitle(album);
		}
		if (liveBackReplayFragment != null) {
			liveBackReplayFragment.setSubtitle(album);
		}
	}

	// Serves pages straight from the list it was given, so changes to pageFragments show once the
	// adapter is set on the pager again.
	private class PlayPagerAdapter extends FragmentStatePagerAdapter {
		private ArrayList<BaseFragment> pages;

		public PlayPagerAdapter(FragmentManager supportFragmentManager,
				ArrayList<BaseFragment> pageFragments) {
			super(supportFragmentManager);
			pages = pageFragments;
		}

		@Override
		public int getCount() {
			return pages.size();
		}

		@Override
		public Fragment getItem(int index) {
			return pages.get(index);
		}
	}

	// Appends the current millisecond time to the id: "abc" at 1000 ms gives "abc1000". A null id
	// yields the time alone.
	private String makeUniqueKey(String channelId) {
		if (channelId == null) {
			return String.valueOf(System.currentTimeMillis());
		}
		return channelId + System.currentTimeMillis();
	}

	// Opens the station's chat room for types 1 and 5, but only when the schedule has data and its
	// chat_room_enable is exactly "open".
	private void openChatRoom() {
		PlayManager playManager = PlayManager.getInstance();
		if (playManager.getPlayType() == 5
				|| playManager.getPlayType() == 1) {
			RadioProgramSchedulePage radioProgramSchedulePage = playManager
					.getProgramSchedulePage(0);
			if (radioProgramSchedulePage != null
					&& radioProgramSchedulePage.mData != null
					&& radioProgramSchedulePage.mData.size() > 0) {
				String group_id = radioProgramSchedulePage.getRadioData().chat_room_id;
				String open = radioProgramSchedulePage.getRadioData().chat_room_enable;
				if (!"open".equals(open)) {
					return;
				}
				ActivityNavigator.openChatRoom(this, radioProgramSchedulePage.getRadioData());
			}
		}

	}

	private void shareToQQ(Bundle params) {
		tencent.shareToQQ(this, params, new IUiListener() {
			@Override
			public void onComplete(Object response) {
				ShareResultTracker.onShareSuccess(NewPlayActivity.this);
			}

			@Override
			public void onError(UiError e) {
			}

			@Override
			public void onCancel() {
			}
		});
	}

	// Redraws the title rows by type after showing both time labels. Type 1 uses the current
	// item's name. An empty subtitle, or an id longer than six characters, becomes a fixed
	// literal; with that literal the thumb is an empty drawable, the bar sits at 0 and both labels
	// hide. Type 2 shows album and chapter, types 3 and 4 a file's parent folder, and type 5 the
	// station name with subTitle.
	private void updateTitleViews() {
		PlayManager playManager = PlayManager.getInstance();
		String name = ((GeneralBaseData) PlayManager.getInstance().getCurPlayData()).name;
		int type = playManager.getPlayType();
		BaseListData dataList = playManager.getPlayListData();
		totalTimeText.setVisibility(View.VISIBLE);
		currentTimeText.setVisibility(View.VISIBLE);
		switch (type) {
		case 1:
			if (albumNameText != null) {
				setTitle(formatTitle(name));
				PlayManager.getInstance().getCurPlayData();
				albumNameText
						.setText(formatTitle(name));
				AppLog.debug("sync default radio title " + name + " subTitle "
						+ subTitle);

				if (TextUtils.isEmpty(subTitle)
						|| ((GeneralBaseData) playManager.getCurPlayData()).id
								.length() > 6) {
					subTitle = "\u76f4\u64ad\u4e2d";
				}

				if (subTitle.equals("\u76f4\u64ad\u4e2d")) {
					if (progressBar != null) {
						progressBar.setThumb(new BitmapDrawable());
						progressBar.setProgress(0);
					}
					totalTimeText.setVisibility(View.INVISIBLE);
					currentTimeText.setVisibility(View.INVISIBLE);
				} else {
					if (progressBar != null) {
						progressBar.setThumb(this.getResources()
								.getDrawable(
										R.drawable.play_progress_thumb));
					}
					totalTimeText.setVisibility(View.VISIBLE);
					currentTimeText.setVisibility(View.VISIBLE);
				}
				programNameText.setText(subTitle);
			}
			break;
		case 2:
			if (dataList instanceof AlbumChaptersListData) {
				AlbumChaptersListData aodPlayData = (AlbumChaptersListData) dataList;
				if (albumNameText != null) {
					albumNameText.setText(((AlbumData) aodPlayData.album).name);
				}
				updateSubtitle(((AlbumData) aodPlayData.album).name);

				if (programNameText != null) {
					programNameText.setVisibility(View.VISIBLE);
					programNameText.setText(formatTitle(name));
				}
				progressBar.setThumb(this.getResources().getDrawable(
						R.drawable.play_progress_thumb));
			}
			break;
		case 3:
			try {
				AodData fileData = (AodData) playManager.getCurPlayData();
				String path = fileData.url;
				if (fileData.isLocalFile()) {
					AppLog.error("initAodListData path " + path);
					// The parent folder is the second-to-last path part. "/sdcard/music/a.mp3"
					// splits into four parts, and index 2 gives "music".
					String[] folders = path.split(File.separator);
					if (folders.length > 2) {
						// 显示所在文件夹的名称
						int index = folders.length - 2;
						if (albumNameText != null) {
							albumNameText.setText(folders[index]);
						}
					}
					if (programNameText != null) {
						programNameText.setVisibility(View.VISIBLE);
						programNameText.setText(formatTitle(name));
					}
				}
			} catch (Exception e) {
			}
			break;
		case 4: {
			RecordItemBean itemBean = ((RecordListData) PlayManager
					.getInstance().getPlayListData()).getCurRecordItemBean();
			if (itemBean != null) {
				// An empty playbackPath shows a label built from formatRecordName(showName), with
				// chineseName as the title. Otherwise the file's folder and the item name are
				// shown.
				if (itemBean.playbackPath.equals("")) {
					String programte = "\u5f55\u97f3 "
							+ formatRecordName(itemBean.showName);
					if (programNameText != null) {
						programNameText.setVisibility(View.VISIBLE);
						programNameText.setText(programte);
					}
					if (albumNameText != null) {
						albumNameText.setText(itemBean.chineseName);
					}
				} else {
					String[] folders = itemBean.playbackPath.split(File.separator);
					if (folders.length > 2) {
						// 显示所在文件夹的名称
						int index = folders.length - 2;
						albumNameText.setText(folders[index]);
					}
					if (programNameText != null) {
						programNameText.setVisibility(View.VISIBLE);
						programNameText.setText(formatTitle(name));
					}
				}

			}
			break;
		}
		case 5:
			if (dataList instanceof RadioDetailsPageData) {
				RadioDetailsPageData list = (RadioDetailsPageData) dataList;
				if (list.radio != null) {
					albumNameText.setText(formatTitle(list.radio.name));
					setTitle(formatTitle(list.radio.name));
				} else {
					String radioName = ((GeneralBaseData) PlayManager.getInstance().getCurPlayData()).name;
					albumNameText.setText(formatTitle(radioName));
					setTitle(formatTitle(radioName));
				}
			}

			if (programNameText != null) {
				programNameText.setVisibility(View.VISIBLE);
				programNameText.setText(subTitle);
			}
			break;
		default:
			break;
		}
	}

	// Takes the part after the first "_" and splits it on dots. With at least four pieces, the
	// first three are joined with colons, so "x_12.30.45.mp3" gives "12:30:45". Any other shape
	// returns an empty string.
	public String formatRecordName(String str) {
		String initFormat = "";
		String[] rs = str.split("_");
		if (rs != null && rs.length > 1) {
			String[] rs1 = rs[1].split("[.]");
			if (rs1 != null && rs1.length >= 4) {
				String min = rs1[0];
				String maxTime = rs1[1];
				String second = rs1[2];
				initFormat = min + ":" + maxTime + ":" + second;
			}
		}

		return initFormat;
	}

	// Writes one of two fixed labels. The sign-in click handler compares the button text against
	// the label written for the true case.
	private void setSignButtonState(boolean isChecked) {
		if (isChecked) {
			signButton.setText("\u5df2\u7b7e\u5230");
		} else {
			signButton.setText("\u7b7e\u5230");
		}
	}

	// Decodes the background once and caches it in backgroundBitmap; it is called on the loader
	// thread.
	public Bitmap loadBackground() {
		if (backgroundBitmap == null) {
			backgroundBitmap = CommUtils.decodeBitmap(this,
					R.drawable.newplay_mainpage_background);
		}
		return backgroundBitmap;
	}

	@Override
	public void onSeekStart() {
		onSeekChanged();
	}

	@Override
	public void onSeekEnd() {
		onSeekChanged();
	}

	// Returns the album id for a chapter that has an album, otherwise the current item's own id.
	@Override
	public String getCreateCommunityAlbumId() {
		GeneralBaseData data = PlayManager.getInstance().getCurPlayData();
		if (data instanceof ChaptersData) {
			ChaptersData chaptersData = (ChaptersData) data;
			if (chaptersData.album != null) {
				return ((AlbumData) chaptersData.album).id;
			}
		}
		return data.id;
	}

	// Catches and prints any exception from setting the image, so a failed resource load does not
	// crash the screen.
	private void setImageSafe(ImageView iv, int resId) {
		try {
			iv.setImageResource(resId);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// The launch intent waits for the first focus gain after onCreate and runs once. Clearing
	// pendingIntent blocks later focus changes from handling it again.
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus && pendingIntent) {
			handleIntent(launchIntent);
			pendingIntent = false;
		}
	}

	private Intent launchIntent;

	private void setStereoVisible(boolean visible) {
		if (stereoButton != null) {
			if (visible) {
				stereoButton.setVisibility(View.VISIBLE);
			} else {
				stereoButton.setVisibility(View.GONE);
			}
		}
	}

	// Creates the stereo handler, which shows or hides the stereo button on its two message codes
	// and ignores all others.
	@Override
	protected void initContent() {
		stereoHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 16393:// 立体声连接成功
					setStereoVisible(true);
					break;
				case 16400:
					setStereoVisible(false);
					break;
				default:
					break;
				}
			}

		};
	}

	// setCompoundDrawables draws nothing without bounds, so the drawable is first sized to its
	// minimum width and height, then placed above the text.
	private void setTopDrawable(TextView view, int resid) {
		Drawable favoriteDrawable = getResources().getDrawable(resid);
		favoriteDrawable.setBounds(0, 0,
				favoriteDrawable.getMinimumWidth(),
				favoriteDrawable.getMinimumHeight());
		view.setCompoundDrawables(null, favoriteDrawable, null, null);
	}

	// Weibo auth listener whose callbacks all do nothing.
	class WeiboAuthAdapter implements WeiboAuthListener {
		@Override
		public void onComplete(Bundle values) {
		}

		@Override
		public void onWeiboException(WeiboException e) {
		}

		@Override
		public void onCancel() {

		}
	}

	// Shows the DLNA icon only for play types other than 1, 3, 4 and 5, and only when devices have
	// been found. A current device switches it to the connected image.
	private void initDlnaIcon() {
		dlnaIcon = (ImageView) findViewById(R.id.dlna_control_icon);
		dlnaIcon.setOnClickListener(this);
		List<Device> devices = MDLNAManager.getInstance(this).getDeviceList();
		// 0: 隐藏, 1: 发现设备, 2: 已连接设备
		int dlnaState = 0;
		if (devices != null && devices.size() > 0) {
			dlnaState = 1;
			if (MDLNAManager.getInstance(this).getCurrentDevice() != null) {
				dlnaState = 2;
			}
		}
		if (PlayManager.getInstance().getPlayType() == 1
				|| PlayManager.getInstance().getPlayType() == 5
				|| PlayManager.getInstance().getPlayType() == 3
				|| PlayManager.getInstance().getPlayType() == 4) {
			dlnaState = 0;
		}

		switch (dlnaState) {
		case 0:
			dlnaIcon.setVisibility(View.GONE);
			break;
		case 1:
			dlnaIcon.setVisibility(View.VISIBLE);
			dlnaIcon.setImageResource(R.drawable.dlna_find_icon);
			break;
		case 2:
			dlnaIcon.setVisibility(View.VISIBLE);
			dlnaIcon.setImageResource(R.drawable.dlna_connect_icon);
			break;
		default:
			break;
		}
	}

	// Redraws the DLNA icon on message 1000 from MDLNAManager; the message is ignored while
	// finishing.
	private Handler mdlnaHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (isFinishing()) {
				return;
			}
			switch (msg.what) {
			case 1000:
				initDlnaIcon();
				break;
			default:
				break;
			}
		}
	};

	// Registered in onCreate and removed in onDestroy, before super.onDestroy.
	private void registerDlna() {
		MDLNAManager.getInstance(this).addHandler(mdlnaHandler);
	}

	private void unregisterDlna() {
		MDLNAManager.getInstance(this).removeHandler(mdlnaHandler);
	}
}
