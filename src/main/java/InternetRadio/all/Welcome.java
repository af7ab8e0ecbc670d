/*
 * A splash screen that starts the app's background work, or replays a queued chain of screens.
 * With no "ClearState" extra, onCreate registers both handlers and loads chat config. It then
 * checks the first-run flag and posts MSG_REFRESH_DATA, whose handling runs a background thread of
 * network refreshes. It also starts YtService, restores alarms and tags the push client. With
 * "ClearState" true, onCreate only posts message 12, which polls every 500 ms until the current
 * item's showTime elapses. It then opens the next item in the UmengData activity list and
 * finishes, and onDestroy exits the app once needClear has been set after the last item.
 */
package InternetRadio.all;

import InternetRadio.all.alarm.AlarmHelper;
import InternetRadio.all.lib.SolteTroApplication;
import InternetRadio.all.lib.AppState;
import InternetRadio.all.lib.BaseFragmentActivity;

import android.content.Intent;
import android.graphics.Movie;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;

import cn.soltetro.alarm.AlarmClockManager;
import cn.soltetro.openscreen.OpenScreenManager;
import cn.soltetro.protocol.Action;
import cn.soltetro.protocol.ActivityItem;
import cn.soltetro.protocol.AdListProtocol;
import cn.soltetro.protocol.AdSwitchPage;
import cn.soltetro.protocol.MainTabTextProtocol;
import cn.soltetro.protocol.UmengData;
import cn.soltetro.protocol.doUnicomDataPackagePage;
import cn.soltetro.share.ShareResultTracker;
import cn.soltetro.utils.ActivityNavigator;
import cn.soltetro.utils.AppLog;
import cn.soltetro.utils.AppServerUtils;
import cn.soltetro.utils.AppSettings;
import cn.soltetro.utils.CollectionManager;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.DataRefreshManager;
import cn.soltetro.utils.GetConf;
import cn.soltetro.utils.ObjectFileUtils;
import cn.soltetro.utils.SharedPrefs;
import cn.soltetro.utils.SubscribeManager;
import cn.soltetro.utils.UnicomAccess;
import cn.soltetro.utils.YtService;
import cn.soltetro.utils.uMengShow;

import com.igexin.sdk.PushManager;
import com.igexin.sdk.Tag;

import java.util.ArrayList;

/**
 * 欢迎页面
 * 
 */

public class Welcome extends BaseFragmentActivity{
	private static final int MSG_CHECK_AD = 3;
	
	/**
	 * Posted 100 ms after a normal start so that the background refresh begins only after onCreate
	 * has returned.
	 */
	private static final int MSG_REFRESH_DATA = 4;
	private boolean firstRun;
	public static final String adFirst = "adfirst";
	private doUnicomDataPackagePage unicomProtocol;
	private Handler messageHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{	
			// Delayed messages can arrive after finish(), so they are dropped here rather than
			// starting work or activities for a screen that is closing.
			if(isFinishing()){
				return;
			}
			switch (msg.what)
			{				
			case MSG_REFRESH_DATA:
			{
				startBackgroundTasks();
				GetConf.getInstance().refreshDataNoLimit();
			}
			break;
			// 延时跳转指定的Activity
			case 12:{
		        // Each message-12 tick is 500 ms apart, so count / 2 gives elapsed whole seconds,
		        // which are compared with arg1 (the item's showTime in seconds).
		        count = count + 1;
		        AppLog.debug("Umeng Welcome count " + count);
		        // If the user has left the app, the chain stops here and the UmengData is handed
		        // to uMengShow so the sequence can be resumed later.
		        if (!CommUtils.isForeground(Welcome.this)) {
		            finish();
		            AppLog.debug("Umeng 被打断了，，，Welcome");
		            uMengShow show = uMengShow.getInstance(Welcome.this);
		            UmengData udata = (UmengData) msg.getData().getSerializable("UmengData");
		            show.saveInterruptedData(Welcome.this, udata);
		        } else {

		            // Example with arg1 = 3: counts 1 to 5 give 0, 1, 1, 2, 2, all below 3, so the
		            // message re-posts; count 6 gives 3 and moves on, about three seconds after
		            // the first tick.
		            if (count / 2 < msg.arg1) {
		                //继续延时跳转指定的Activity
		                UmengData udata = (UmengData) msg.getData().getSerializable("UmengData");
		                // A new Message is built because the delivered one is recycled by the
		                // looper once handleMessage returns.
		                Message message = new Message();
		                message.what = 12;
		                message.arg1 = msg.arg1;
		                Bundle clearBundle = new Bundle();
		                clearBundle.putSerializable("UmengData", udata);
		                message.setData(clearBundle);
		                messageHandler.sendMessageDelayed(message, 500);
		            } else {
		                UmengData data = (UmengData) msg.getData().getSerializable("UmengData");
		                // Advances to the next screen in the chain. Names are compared in lower
		                // case, and a name matching none of the four starts nothing, though this
		                // screen still finishes below.
		                data.index = data.index + 1;
		                ActivityItem item;
		                if (data.index < data.mActivityList.size()) {
		                    item = data.mActivityList.get(data.index);
		                    if (item.activityName.toLowerCase().equals("anyradiomainactivity")) {
		                        AppLog.debug("Umeng welcome startClearPlayActivity ");
		                        ActivityNavigator.startClearMainActivity(Welcome.this, data);
		                    }
		                    if (item.activityName.toLowerCase().equals("newplayactivity")) {
		                        AppLog.debug("Umeng welcome startClearPlayActivity ");
		                        ActivityNavigator.startClearPlayActivity(Welcome.this, data);
		                    }
		                    if (item.activityName.toLowerCase().equals("classifymain")) {
		                        AppLog.debug("Umeng welcome startClearClassifyMainActivity ");
		                        ActivityNavigator.startClearClassifyMainActivity(Welcome.this, data);
		                    }
		                    if (item.activityName.toLowerCase().equals("newalbuminfoactivity")) {
		                        ActivityNavigator.startClearAlbumInfoActivity(Welcome.this, data);
		                    }
		                }
		                AppLog.debug("Umeng welcome data.mActivityList.size() " + data.mActivityList.size());
		                // Once the last item is shown, the stored data is read from
		                // show.getSavePath() and handed back to uMengShow to continue the display.
		                if(data.index >= data.mActivityList.size()){
		                    uMengShow show = uMengShow.getInstance(Welcome.this);
		                    Object object = ObjectFileUtils.readObjectFromFile(show.getSavePath());
		                    UmengData newdata = (UmengData) object;
		                    show.show(Welcome.this, newdata);
		                }
		                // Marks the chain as done so onDestroy exits the whole app instead of only
		                // closing this screen.
		                if(data.index >= data.mActivityList.size()){
		                	needClear = true;
		                }
		                finish();
		            }

		        }
		    }				
			break;			
			}
		}
	};

	/**
	 * Key of the SharedPrefs flag that marks the first run of this version.
	 */
	public static String getFirstVersion(){
		return "first_3.0.0";
	}

	@Override
	protected void onCreate(Bundle status) {
		AppLog.debug("Welcome.onCreate "+this);
		// These flags are set before super.onCreate so they already hold while the base activity
		// initialises.
		AlarmClockManager.appStarted = true;
		AppState.launched = true;

		super.onCreate(status);

		count = 0;
		Bundle bundle = getIntent().getExtras();
		if(bundle != null) {
			boolean clearState = bundle.getBoolean("ClearState", false);
			AppLog.debug("Umeng welcome clearState "+ clearState);
			// In the replay path, data.index must point inside mActivityList. The message is
			// posted only if that item is "welcome", and normal startup is skipped either way.
			if(clearState) {
				UmengData data = (UmengData)getIntent().getSerializableExtra("ClearData");
				Message message = new Message();
				message.what = 12;
				ActivityItem item = data.mActivityList.get(data.index);
				if(item.activityName.toLowerCase().equals("welcome")) {
					message.arg1 = item.showTime;
					AppLog.debug("Umeng welcome message.arg1 " + message.arg1);
					Bundle bundle1 = new Bundle();
					bundle1.putSerializable("UmengData", data);
					message.setData(bundle1);
					messageHandler.sendMessageDelayed(message, 500);
				}
				//如果是"ClearState", true的话，就不走下面的代码了
				return;
			}
		}

		// The handlers are registered only on the normal path; the replay path above returns
		// before reaching this.
		addHandler(messageHandler);
		addHandler(protocolHandler);
		SolteTroApplication.mRunning = true;
		setContentView(R.layout.welcome);
		ChatConfigLoader chatConfigLoader = new ChatConfigLoader(getApplicationContext(), messageHandler);
		chatConfigLoader.load();
		CommUtils.initScreenSize(this);
		AppLog.info("cid "+SolteTroApplication.getChannelID()+" --  sid "+SolteTroApplication.getSubVersionID());
		OpenScreenManager.getInstance().initialize(this);
		//判断是否第一次运行
		firstRun = SharedPrefs.getBoolean(this, getFirstVersion(),true);
		if(firstRun){
			AppSettings.getInstance().setFirstRun(true);
			SubscribeManager.getInstance().clearList();
		}

		messageHandler.sendEmptyMessageDelayed(MSG_REFRESH_DATA, 100);



        // Asks YtService to start the push-related work, with "welcome" passed as the caller tag.
        Intent i = new Intent(this,YtService.class);
        i.setAction("start_push_umeng");
        i.putExtra("tig", "welcome");
        startService(i);
		// Alarms are restored before they are checked, so the check sees the rebuilt set.
		AlarmHelper.restoreAlarms(this);
		AlarmHelper.checkAlarms(this);

		/**
		 * 个推的推送
		 */
		PushManager mPushManager = PushManager.getInstance();
		mPushManager.initialize(this.getApplicationContext());
		Tag sys_id = new Tag();
		sys_id.setName(SolteTroApplication.getSysID() + "");
		Tag ver_id = new Tag();
		ver_id.setName(SolteTroApplication.getVersionID() + "");
		Tag channel_id = new Tag();
		channel_id.setName(SolteTroApplication.getChannelID() + "");
		Tag sub_version_id = new Tag();
		sub_version_id.setName(SolteTroApplication.getSubVersionID() + "");
		Tag tag_id = new Tag();
		// The combined tag joins the four IDs without separators. For example, IDs 1, 20, 3 and 4
		// give "12034".
		tag_id.setName(sys_id.getName() + ver_id.getName() + channel_id.getName() + sub_version_id.getName());

		Tag[] tags = new Tag[5];
		tags[0] = sys_id;
		tags[1] = ver_id;
		tags[2] = channel_id;
		tags[3] = sub_version_id;
		tags[4] = tag_id;
		mPushManager.setTag(this.getApplicationContext(),tags);
	}
	@Override
	protected void onResume(){
		super.onResume();
	}
	/**
	 * Holds the last Movie decoded by decodeMovie, or null if that decode failed.
	 */
	private Movie movie = null;
	/**
	 * 解码一个Movie文件
	 * @param str 文件路径
	 * @return 解码成功返回true，否则返回false
	 */
	private Boolean decodeMovie(String str)
	{
		// Returns false for a null path or when Movie.decodeFile cannot decode the file, and true
		// otherwise.
		Boolean flag = false;
		if (null == str)
		{
			return false;
		}
		movie = Movie.decodeFile(str);

		if (null == movie)
		{
			flag = false;
		}
		else
		{
			flag = true;
		}

		return flag;
	}	

	/** 
	 * @see InternetRadio.all.lib.BaseFragmentActivity#onStop()
	 */
	@Override
	protected void onStop() {
		super.onStop();
	}

	/** 
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		switch (keyCode)
		{
			case KeyEvent.KEYCODE_BACK:
				// Only the first back press, not key repeats, exits the app and stops its
				// services, and it reports the key as consumed.
				if (event.getRepeatCount() == 0)
				{
					CommUtils.exitApp(this);
					CommUtils.stopServices(getApplicationContext());
					ret = true;
					break;
				}
				ret = super.onKeyDown(keyCode, event);
				break;
			case KeyEvent.KEYCODE_MENU:
				ret = super.onKeyDown(keyCode, event);
				break;
			case KeyEvent.KEYCODE_VOLUME_UP:
				ret =super.onKeyDown(keyCode, event);
				return ret;
			case KeyEvent.KEYCODE_VOLUME_DOWN:
				ret =super.onKeyDown(keyCode, event);
				return ret;
			default:
				ret = super.onKeyDown(keyCode, event);
				break;
		}
		return ret;
	}
	
	/** 
	 * @see InternetRadio.all.lib.BaseFragmentActivity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		OpenScreenManager.getInstance().clearViews();
		// needClear is set only after the last screen of a replay chain; otherwise pending
		// check-ad and refresh messages are removed so they cannot fire after destruction.
		if (needClear == true) {
			needClear = false;
			CommUtils.exitApp(Welcome.this);
		} else {
			try {
				AppLog.debug("Welcome.onDestroy "+this);
				messageHandler.removeMessages(MSG_CHECK_AD);
				messageHandler.removeMessages(MSG_REFRESH_DATA);
			} catch (Exception e) {
			}
		}
	}
	
	/**
	 * Forwards every message to the normal Handler dispatch; it also serves as the callback
	 * handler for the Unicom package query.
	 */
	private Handler protocolHandler = new Handler()
	{
		@Override
		public void dispatchMessage(Message msg)
		{			
			super.dispatchMessage(msg);
			switch (msg.what)
			{					
				default:
					break;
			}
		}
	}; 
	
	/**
	 * 加载广告列表
	 */
	private void loadAdList() {
		// The protocol is stored in a global so other screens can read the ad list. Its results
		// are posted to messageHandler, and no wait dialog is shown because this runs during
		// startup.
		SolteTroApplication.gAdListProtocol = new AdListProtocol(null, messageHandler, this);
		SolteTroApplication.gAdListProtocol.setShowWaitDialogState(false);
		SolteTroApplication.gAdListProtocol.refresh(null);				
	}
	
	private void startBackgroundTasks(){
		// Runs all the network and file refreshes off the main thread, one after another, in the
		// order written.
		Thread thread = new Thread(){
			public void run(){
				CommUtils.loadInsertAd();
				CommUtils.requestGroupInfo();
				new MainTabTextProtocol().refresh("");
				DataRefreshManager.getInstance().refresh(0);

				AppServerUtils.getInstance().requestServerList(false);	
				AdSwitchPage.getInstance().refresh(null);
				loadAdList();
				ShareResultTracker.getInstance().report(null, Welcome.this);
				CollectionManager.getInstance().load();
        		UnicomAccess.requestUnicomConfig(); //请求联通配置信息
        		UnicomAccess.updateAllowState();
        		UnicomAccess.queryUnicomPackage();
        		CommUtils.checkUpdate(Welcome.this);
			}
		};
		thread.start();		
	}
	
	private void queryUnicomData() {
		UnicomAccess.updateAllowState();
		// Created once and reused on later queries, again without a wait dialog.
		if (unicomProtocol == null) {
			unicomProtocol = new doUnicomDataPackagePage(protocolHandler, this);
			unicomProtocol.setShowWaitDialogState(false);
		}
		doUnicomDataPackagePage.upDoUnicomDataPackagePageData param = new doUnicomDataPackagePage.upDoUnicomDataPackagePageData();
		param.uca = "query";
		unicomProtocol.refresh(param);
	}
	
	 @Override
	    public void actionLoadOnClick(ArrayList<Action> list) {

	        //如果是空接口，交给父类处理
	        if (list == null || list.size() == 0) {
	            super.actionLoadOnClick(list);
	            return;
	        }

	        // If any action carries iData of type 14, the whole list is dropped. For example,
	        // types [3, 14] lead to no action at all.
	        for (Action disActionList : list) {
	            //类型为14的动作不交给父类处理
	            if (disActionList.iData != null && disActionList.iData.type == 14) {
	                return;
	            }
	        }
	        super.actionLoadOnClick(list);
	    }
}
