package InternetRadio.all;

import InternetRadio.all.bean.WelcomeAd;
import InternetRadio.all.fragments.DownloadFragment;
import InternetRadio.all.fragments.FindFragment;
import InternetRadio.all.fragments.MineFragment;
import InternetRadio.all.lib.SolteTroApplication;
import InternetRadio.all.lib.BaseFragmentActivity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.soltetro.alarm.AlarmClockManager;
import cn.soltetro.dlna.MDLNAManager;
import cn.soltetro.protocol.Action;
import cn.soltetro.protocol.ActivityItem;
import cn.soltetro.protocol.BaseListData;
import cn.soltetro.protocol.ClickPushPage;
import cn.soltetro.protocol.PushMsgData;
import cn.soltetro.protocol.UmengData;
import cn.soltetro.protocol.UpClickPushData;
import cn.soltetro.recommend.RecommendPopManager;
import cn.soltetro.stereo.PlayerController;
import cn.soltetro.utils.ActivityNavigator;
import cn.soltetro.utils.ApiRequestHelper;
import cn.soltetro.utils.AppLog;
import cn.soltetro.utils.AppSettings;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.GetConf;
import cn.soltetro.utils.ObjectFileUtils;
import cn.soltetro.utils.PlayManager;
import cn.soltetro.utils.uMengShow;

import com.baidu.mobstat.StatService;
import com.igexin.sdk.PushManager;

import java.util.ArrayList;

@SuppressLint("HandlerLeak")

/**
 * 通过Tab导航的 首页
 * 
 */
public class SolteTroMainActivity extends BaseFragmentActivity implements MainPageListener,
		Handler.Callback, View.OnClickListener {
	private FindFragment findFragment;
	private MineFragment mineFragment;
	private DownloadFragment downloadFragment;

	public static final String APP_ID = "100465496";
	public static final String EXTRA_START_PLAY_ACTIVITY = "StartPlayActivity";
	public static final String EXTRA_START_APPLICATION = "StartApplication";
	public static final String EXTRA_START_APP_DATA = "StartAppData";
	public static final String EXTRA_START_PLAY_DATA = "StartPlayData";
	public static final String EXTRA_START_PLAY_INDEX = "StartPlayIndex";
	public static final String EXTRA_BACKGROUND_RUN = "BackgroundRun";
	public static final String EXTRA_WELCOME_MSG = "welcomeMsg";
	public static final String EXTRA_EXIT = "Exit";
	protected static final String MAIN_PAGE_TAG = "MainPage";

	private RadioGroup tabGroup;

	private Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (SolteTroMainActivity.this.isFinishing()) {
				return;
			}
			switch (msg.what) {
			case 1:
				initMain(getIntent(), true);
				break;
			case 12: {
				// count is bumped on every 500 ms tick, so count / 2 is elapsed whole seconds.
				// With arg1 = 3 the page moves on after the sixth tick, about three seconds in.
				count++;
				AppLog.debug("Umeng SolteTroMainActivity count " + count);
				// If the app left the foreground mid-wait, this page closes and the sequence is
				// handed back as interrupted instead of advancing.
				if (!CommUtils.isForeground(SolteTroMainActivity.this)) {
					finish();
					AppLog.debug("Umeng 被打断了，，，SolteTroMainActivity");
					uMengShow show = uMengShow.getInstance(SolteTroMainActivity.this);
					UmengData data = (UmengData) msg.getData().getSerializable("UmengData");
					show.saveInterruptedData(SolteTroMainActivity.this, data);
					break;
				}
				if (count / 2 >= msg.arg1) {
					UmengData data = (UmengData) msg.getData().getSerializable("UmengData");
					// Advances to the next entry. The matching branches below open it with a
					// cleared stack, and names are compared in lower case.
					data.index++;
					if (data.index < data.mActivityList.size()) {
						ActivityItem item = data.mActivityList.get(data.index);
						if (item.activityName.toLowerCase().equals("newplayactivity")) {
							AppLog.debug("Umeng SolteTroMainActivity startClearPlayActivity ");
							ActivityNavigator.startClearPlayActivity(SolteTroMainActivity.this, data);
						}
						if (item.activityName.toLowerCase().equals("welcome")) {
							AppLog.debug("Umeng SolteTroMainActivity startClearPlayActivity ");
							ActivityNavigator.startClearWelcome(SolteTroMainActivity.this, data);
						}
						if (item.activityName.toLowerCase().equals("classifymain")) {
							AppLog.debug("Umeng SolteTroMainActivity startClearClassifyMainActivity ");
							ActivityNavigator.startClearClassifyMainActivity(SolteTroMainActivity.this, data);
						}
						if (item.activityName.toLowerCase().equals("newalbuminfoactivity")) {
							ActivityNavigator.startClearAlbumInfoActivity(SolteTroMainActivity.this, data);
						}
					}
					AppLog.debug("Umeng SolteTroMainActivity data.mActivityList.size() "
							+ data.mActivityList.size());
					// Past the last entry, the saved sequence is read back from the file and shown
					// again from the start.
					if (data.index >= data.mActivityList.size()) {
						uMengShow show = uMengShow.getInstance(SolteTroMainActivity.this);
						Object saved = ObjectFileUtils.readObjectFromFile(show.getSavePath());
						show.show(SolteTroMainActivity.this, (UmengData) saved);
					}
					if (data.index >= data.mActivityList.size()) {
						// Makes onDestroy call clearAndExit and skip the usual fragment release
						// and cleanup.
						needClear = true;
					}
					finish();
					break;
				}
				// 未到展示时间，继续等待
				UmengData data = (UmengData) msg.getData().getSerializable("UmengData");
				Message next = new Message();
				next.what = 12;
				next.arg1 = msg.arg1;
				Bundle bun = new Bundle();
				bun.putSerializable("UmengData", data);
				next.setData(bun);
				SolteTroMainActivity.this.uiHandler.sendMessageDelayed(next, 500);
				break;
			}
			case 100: {
				Bundle data = msg.getData();
				if (data != null) {
					BaseListData playObj = (BaseListData) data.getSerializable(EXTRA_START_PLAY_DATA);
					int index = data.getInt(EXTRA_START_PLAY_INDEX);
					// Without play data the index is forced to -1, whatever the extras held.
					int playIndex = playObj == null ? -1 : index;
					ActivityNavigator.startPlayActivity(SolteTroMainActivity.this, playObj, playIndex, null);
				}
				break;
			}
			// Refreshes the mine tab only if that fragment has already been created.
			case 10010:
				if (mineFragment != null) {
					mineFragment.refreshPage();
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle arg0) {
		// 启动DLNA自动检测线程
		MDLNAManager.getInstance(this).startAutoDetect();
        //启动全局的controller
		PlayerController.getInstance().attach(this);
		PlayerController.getInstance().init();
		AlarmClockManager.AD_SUCCESS = true;
		// Runs before super.onCreate and may open Welcome when start_goto_main is set; creation of
		// this page still goes on.
		if (arg0 == null) { // a re-created page has been through Welcome already
			handleWelcomeRedirect();
		}
		super.onCreate(arg0);
		count = 0;
		Bundle data1 = getIntent().getExtras();
		if (data1 != null) {
			boolean clearState = data1.getBoolean("ClearState", false);
			AppLog.debug("Umeng SolteTroMainActivity clearState "
					+ clearState);
			// ClearState launches only schedule the timed step and return. No layout is set and
			// the handler is not added, so onPause and onResume skip the find fragment for them.
			if (clearState == true) {
				UmengData data = (UmengData) getIntent().getSerializableExtra(
						"ClearData");
				Message msg = new Message();
				msg.what = 12;
				// Reads the entry at data.index without a bounds check, so the sender must pass an
				// index inside mActivityList.
				ActivityItem item = data.mActivityList.get(data.index);
				if (item.activityName.toLowerCase().equals("anyradiomainactivity")) {
					msg.arg1 = item.showTime;
					AppLog.debug("Umeng SolteTroMainActivity message.arg1 " + msg.arg1);
					Bundle bun = new Bundle();
					bun.putSerializable("UmengData", data);
					msg.setData(bun);
					uiHandler.sendMessageDelayed(msg, 500);
				}
				return;
			}
		}

		addHandler(uiHandler);
		setContentView(R.layout.home);

		StatService.onEvent(getApplicationContext(),
				"entry_home_f_app_launch_ex", "启动App进入首页EX", 1);
		// fromPPT delays initMain by 100 ms through message 1 instead of running it inline.
		if ((data1 != null) && ((data1.getBoolean("fromPPT")))) {
			uiHandler.sendEmptyMessageDelayed(1, 100);
		} else {
			initMain(getIntent(), true);
		}
		new ApiRequestHelper().requestUnikeyIfNeeded(this);
		// 注册设置变化监听
		registerPreferenceReceiver();

		// 触发显示首页推荐弹窗逻辑
		RecommendPopManager.getInstance(getApplicationContext()).tryShow();
	}

	private void registerPreferenceReceiver() {
		// The null check keeps the receiver from being registered twice. Unregistering clears the
		// field so registration can happen again.
		if (preferenceReceiver == null) {
			preferenceReceiver = new PreferenceBroadcastReceiver();
			preferenceReceiver.setListener(this);
			IntentFilter filter = new IntentFilter();
			filter.addAction("action.preference.change");
			registerReceiver(preferenceReceiver, filter);
		}
	}

	private void unregisterPreferenceReceiver() {
		if (preferenceReceiver != null) {
			unregisterReceiver(preferenceReceiver);
			preferenceReceiver = null;
		}
	}

	protected void initMain(Intent intent, boolean checkVersion) {

		if (AppLog.isDebug) {// 如果是测试环境，广告等待时间改为一分钟
			CommUtils.adWaitTime = 60 * 1000;
		}

		// These ids are added on every initMain call, and onNewIntent calls initMain too.
		mCurActivityShowMenu.add(R.id.menu_account);
		mCurActivityShowMenu.add(R.id.menu_my_integral);
		mCurActivityShowMenu.add(R.id.menu_alarm);
		mCurActivityShowMenu.add(R.id.menu_set);
		mCurActivityShowMenu.add(R.id.menu_exit);
		SolteTroApplication.mRunning = true;//设置运行标记
		// 启动公共数据刷新
		GetConf.getInstance().refreshData(uiHandler);
		// 初始化导航
		initTabs();

		if (checkVersion == true) {
			checkNewVersionOnStart();
		}
		dispatchIntent(intent);
	}

	private void checkNewVersionOnStart() {
		if (CommUtils.isNetworkAvailable(this) && AppSettings.getInstance().isCheckUpdate()) {
			CheckNewVersion(false, true);
		}
	}

	private void dispatchIntent(Intent intent) {
		mIsHome = true;
		Bundle bundle = intent.getExtras();
		// With no extras, dispatch only clears the welcome flag and stops. onTabChanged here is
		// empty.
		if (bundle == null) {
			onTabChanged(0);
			SolteTroApplication.isFromWelcome = -1;
			return;
		}
		//根据消息跳到相应列表
		int tabIndex = bundle.getInt("TabIndex");
		if (findFragment != null) {
			findFragment.setCurrentTabIndex(tabIndex);
		}
		if (bundle.containsKey(ActivityNavigator.EXTRA_ROOT_TAB)) {
			switchTab(bundle.getInt(ActivityNavigator.EXTRA_ROOT_TAB));
		}

		// 显示 欢迎信息
		if (bundle.getBoolean("FirstTab", false)) {
			String welcomeMsg = bundle.getString(EXTRA_WELCOME_MSG);
			if (!TextUtils.isEmpty(welcomeMsg)) {
				new AlertDialog.Builder(this)
						.setMessage(welcomeMsg)
						.setTitle(R.string.app_name)
						.setPositiveButton(R.string.Warn_Yes,
								null).show();
			}
		}
		if (bundle.getBoolean(EXTRA_START_APPLICATION)) {// 启动别的应用
			Action action = (Action) bundle
					.getSerializable(EXTRA_START_APP_DATA);
			if (action != null) {
				// The Action is given a throwaway View, only so onClick has something to run
				// against.
				action.onClick(new View(this));
			}
		}
		if (bundle.getBoolean(EXTRA_START_PLAY_ACTIVITY)) {// 启动播放器
			// 用户行为记录
			StatService.onEvent(getApplicationContext(),
					"entry_f_background_ex", "后台重新进入AppEX", 1);
			BaseListData playObj = (BaseListData) bundle
					.getSerializable(EXTRA_START_PLAY_DATA);
			int playindex = bundle
					.getInt(EXTRA_START_PLAY_INDEX);
			// No saved play data, so play starts from the top at index -1.
			if (playObj == null) {// 没有上次播放数据时，从头开始播放
				playindex = -1;
			}
			PlayManager.getInstance().startPlayService();

			Message msg1 = new Message();
			Bundle bundle1 = new Bundle();
			bundle1.putSerializable(
					EXTRA_START_PLAY_DATA, playObj);
			bundle1.putInt(EXTRA_START_PLAY_INDEX,
					playindex);
			msg1.what = 100;
			msg1.setData(bundle1);
			// 延时0.8秒进入播放
			uiHandler.sendMessageDelayed(msg1, 800);
		} else {
			// 欢迎界面自动切换进来时自动播放
			if (SolteTroApplication.isFromWelcome == 0
					&& AppSettings.getInstance().isAutoPlay()) {
				resumePlayback();
			} 
		}
		SolteTroApplication.isFromWelcome = -1;

		// EXIT wins over BACKGROUND_RUN. Push and welcome ad handling runs only when neither is
		// set.
		if (bundle.getBoolean(EXTRA_EXIT)) {
			this.finish();
		} else if (bundle.getBoolean(EXTRA_BACKGROUND_RUN)) {
			ActivityNavigator.goSystemHome(this);
		} else {
			PushMsgData data = (PushMsgData) bundle.getSerializable("internetradio.all.action_pushdata");
			if (data != null ) {
				// Feedback to the push SDK is sent only when both the task id and the message id
				// are present.
				if (!TextUtils.isEmpty(data.gt_task_id) && !TextUtils.isEmpty(data.gt_msg_id)) {
					PushManager.getInstance().sendFeedbackMessage(this, data.gt_task_id, data.gt_msg_id, data.fb_click);
				}
				UpClickPushData clickData = new UpClickPushData();
				clickData.hid = CommUtils.parseId(data.pushId);
				ClickPushPage clickPushPage = new ClickPushPage(clickData, uiHandler, this);
				clickPushPage.refresh(clickData);
				ImageView imageView = new ImageView(this);
				Action.actionOnClick(data.actionList, imageView);
			}

			WelcomeAd welcomeAd = (WelcomeAd) bundle.getSerializable("WelcomeAd");
			if (welcomeAd != null && !TextUtils.isEmpty(welcomeAd.welcome_click)) {
				// Only show types 2 and 4 open a page. Any other type, or an empty welcome_click,
				// is ignored.
				switch (welcomeAd.show_type) {
				case 2: // 电台
					ActivityNavigator.startRadioPage(this, welcomeAd.welcome_click);
					break;
				case 4: // 图片 网页
					ActivityNavigator.openWebPage(this, welcomeAd.welcome_click, welcomeAd.title, "");
					break;
				default:
					break;
				}
			}
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// If the page was first created through the ClearState path, it has no layout yet, so it
		// is set here before initMain looks up tab views.
		if (this.findViewById(R.id.root_layout) == null) {
			setContentView(R.layout.home);
		}
		// 设置为跟initMain一样的流程
		initMain(intent, false);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK: // 返回键
			CommUtils.setBackgroundRun(this);
			flag = true;
			break;
		default:
			break;
		}
		if (flag == false) {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	private boolean noWifiWarning = false;
	private PreferenceBroadcastReceiver preferenceReceiver;

	public void onNetworkChanged(boolean isConnected) {
	}

	public void onTabChanged(int index) {
	}

	public void onShareResult(final String platform, final String url,
			final String uid, final boolean isCancel, final boolean isSucess) {
	};

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

	}

	private void showNetworkWarning() {
		String msg = "";
		boolean showDialog = AppSettings.getInstance().isWifiWarningOn();
		if (!CommUtils.isNetworkAvailable(this)) {
			msg = getString(R.string.Warn_isp);
		} else {
			String net = CommUtils.getNetworkType(this);
			// On wifi nothing is shown. The dialog only appears when offline or on another network
			// type, and only if the warning setting is on.
			if (net.equals("wifi")) {
				return;
			} else {
				msg = getString(R.string.Warn_Message);
			}
		}
		if (showDialog) {
			LayoutInflater factory = LayoutInflater.from(this);
			final View view = factory.inflate(R.layout.wifi_prompt, null);
			final CheckBox checkBox = (CheckBox) view
					.findViewById(R.id.checkBox1);
			checkBox.setChecked(showDialog);
			new AlertDialog.Builder(this).setView(view).setTitle(R.string.Warn_Title)
					.setMessage(msg).setPositiveButton(R.string.Warn_Continue, new DialogInterface.OnClickListener() {


						@Override
						public void onClick(DialogInterface dialog, int which) {
							noWifiWarning = checkBox.isChecked();
							// The setting is stored as the inverse of the checkbox: checked means
							// warn no more.
							AppSettings.getInstance().setWifiWarningOn(!noWifiWarning);

						}
					}).setNegativeButton(R.string.Warn_No1, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

							CommUtils.stopServices(SolteTroMainActivity.this);
							ActivityNavigator.goSystemHome(SolteTroMainActivity.this);
						}
					}).show();
		}
	}

	private void resumePlayback() {
		PlayManager playManager = PlayManager.getInstance();
		boolean flag = playManager.needResumePlay();
		if (flag) {
			BaseListData listData = CommUtils.getLastPlayData();
			if (listData != null && listData.getCurPlayData() != null) {
				playManager.play(listData, listData.playIndex, this);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onPause() {
		super.onPause();
		Bundle data1 = getIntent().getExtras();
		// Fragment pause is skipped for ClearState launches, which never built the tabs.
		if (data1 == null || data1.getBoolean("ClearState", false) != true) {
			try {
				if (findFragment != null) {
					findFragment.onPause();
				}
			} catch (Exception e) {

			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		Bundle data1 = getIntent().getExtras();
		if (data1 == null || data1.getBoolean("ClearState", false) != true) {
			if (findFragment != null)
				findFragment.onResume();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AlarmClockManager.AD_SUCCESS = false;
		// A finished sequence exits the app right away and skips fragment release and cleanup of
		// the receiver.
		if (needClear) {
			needClear = false;
			CommUtils.exitApp(this);
			return;
		}
		try {
			if (findFragment != null) {
				findFragment.release();
			}
			if (mineFragment != null) {
				mineFragment.releasePage();
			}
			if (downloadFragment != null) {
				downloadFragment.releaseViews();
			}
			SolteTroApplication.mRefreshRecommendList = false;
			SolteTroApplication.mRunning = false;
		} catch (Exception e) {
		}

		CommUtils.stopServices(this);

		unregisterPreferenceReceiver();
	}

	@Override
	public boolean handleMessage(Message msg) {
		return false;
	}

	private final int maxItems = 100;
	private int currentTab = -1;

	/**
	 * 切换fragment
	 *
	 * @param which_tab
	 */
	private void switchTab(int which_tab) {

		// tabGroup.check below calls back here through the group's listener, as does a tap on
		// the tab shown: each tab's page is put in once.
		if (which_tab == currentTab) {
			return;
		}
		currentTab = which_tab;
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

		switch (which_tab) {
			// 首页
			case 0:

				if (findFragment == null) {
					findFragment = new FindFragment();
				}
				transaction.replace(R.id.client_layout, findFragment);
				break;
			// 我的电台
			case 1:
				if (mineFragment == null) {
					mineFragment = new MineFragment();
				}
				transaction.replace(R.id.client_layout, mineFragment);

				break;
			// 下载页面
			case 2:
				if (downloadFragment == null) {
					downloadFragment = new DownloadFragment();
				}
				transaction.replace(R.id.client_layout, downloadFragment);

				break; 
			default:
				break;
		}
		try {
			// Commit with state loss is tried first so a tab switch after onSaveInstanceState does
			// not throw. A plain commit is the fallback.
			transaction.commitAllowingStateLoss();
		} catch (Exception e) {
			e.printStackTrace();
			try {
				transaction.commit();
			}catch (Exception e1){
				e1.printStackTrace();
			}
		}

		//仅首页需要刷新
		if(findFragment != null){
            // Only the find tab keeps live refresh; it is paused whenever another tab is shown.
            if(which_tab == 0){
				findFragment.onResume();
			}else {
				findFragment.onPause();
			}
		}

		// Assumes root_tab_1, _2 and _3 have consecutive ids, so the tab index can be added to
		// root_tab_1.
		tabGroup.check(R.id.root_tab_1 + which_tab);
		findViewById(R.id.playbar_layout).setVisibility(which_tab == 0 ? View.VISIBLE : View.VISIBLE);

	}

	private ArrayList<View> viewList = new ArrayList<View>();

	/**
	 * 初始化底部导航栏
	 */
	private void initTabs() {

		super.initTitleBar();

		//初始化底部Tab
		tabGroup = (RadioGroup) this.findViewById(R.id.root_tab_layout);
		tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup radioGroup, int i) {
				// check() also reports the tab it unchecks
				if (!((RadioButton) radioGroup.findViewById(i)).isChecked()) {
					return;
				}
				switch (i){
					case R.id.root_tab_1:
						switchTab(0);
						break;
					case R.id.root_tab_2:
						switchTab(1);
						break;
					case R.id.root_tab_3:
						switchTab(2);
						break;
				}
			}
		});

		initPlayState();

		//显示默认页面
		switchTab(0);

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
			case R.id.root_tab_1:
				switchTab(0);
				break;
			case R.id.root_tab_2:
				switchTab(1);
				break;
			case R.id.root_tab_3:
				switchTab(2);
				break;
			case R.id.title_right_img_1:
				// 跳转到搜索页
				StatService.onEvent(v.getContext(), "entry_search_by_clk_nav_tab", "通过点击底部导航标签进入搜索页", 1);
				ActivityNavigator.openActivity(v.getContext(), SearchFragment_Child.class);
				break;
		
			default:
				super.onClick(v);
				break;
		}
	}

	public void onFragmentReady() {
		

	}

	public void onFragmentPaused() {
		

	}

	@Override
	public void stopRefresh() {
		if (findFragment != null) {
			//停止刷新动态
			findFragment.stopRefresh();
		}

	}
	public void refreshFindFragment(){
		if(findFragment != null){
			findFragment.refresh();
		}

	}

	// 需要时先进入欢迎页
	private void handleWelcomeRedirect() {
		Intent intent = getIntent();
		if (intent != null) {
			if (intent.getBooleanExtra("start_goto_main", false)) {
				ActivityNavigator.startActivity(this, new Intent(this, Welcome.class));
			}
		}
	}
}
