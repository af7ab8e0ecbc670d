/*
 * Requests push data through UmengMsgProtocol and keeps polling for it with a repeating alarm
 * aimed at SolteTro_UmengInfoIOSReceiver. The constructor resolves a context, builds one protocol
 * that reports to the shared handler, and starts ChatConfigLoader with that same handler.
 * requestBind lets one request run at a time, tracked by currentTig, and then resets the alarm.
 * The handler clears currentTig when result 530 or 531 arrives. On success it shows the data
 * through uMengShow and saves the next poll time to the iOS push record file.
 */
package cn.soltetro.utils;

import InternetRadio.all.ChatConfigLoader;
import InternetRadio.all.lib.SolteTroApplication;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import cn.soltetro.protocol.UmengData;
import cn.soltetro.protocol.UmengMsgProtocol;
import cn.soltetro.protocol.UpPhoneInfoData;

import com.baidu.mobstat.StatService;

import java.util.Calendar;

@SuppressLint("HandlerLeak")
public class UmengIOSMsgManager {
	/**
	 * Static, so every instance shares the last context given; a null argument falls back to the
	 * application context.
	 */
	private static Context appContext = null;
	public AlarmManager alarmManager = null;
	public PendingIntent pendingIntent = null;

	public UmengIOSMsgManager(Context context) {
		if (context != null) {
			appContext = context;
		} else {
			appContext = SolteTroApplication.mContext;
		}
		// With no context at all the constructor stops here, leaving alarmManager and protocol
		// null.
		if (appContext == null) {
			return;
		}
		alarmManager = (AlarmManager) appContext
				.getSystemService(Context.ALARM_SERVICE);

		protocol = new UmengMsgProtocol(null, handler, null);
		protocol.setShowWaitDialogState(false);
		start2();
	}

	/**
	 * Gets messages from both the protocol and ChatConfigLoader. Only 530 (success) and 531
	 * (failure) are acted on, and both end the running request by clearing currentTig.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			AppLog.debug("Umeng IOS handleMessage msg.what: " + msg.what);
			switch (msg.what) {
			case 530:
				if (AppLog.isDebug) {
					CommUtils.showToast(appContext, currentTig + " is end. ok");
				}
				currentTig = null;
				StatService.onEvent(appContext, "get_IOS_bind_ok", "获取IOSgetBind成功", 1);
				UmengData umengData = protocol.getUmengData();
				AppLog.info("UmengIOSMsgManager ---获取getBind成功--data.data_type="
						+ umengData.data_type);
				// Every branch below makes the same show call with the same data; data_type and
				// the dufaultIMEI length only decide which branch runs.
				if (umengData.data_type.equals("android")) {
					// 获取的是android设备推送的的包信息
					uMengShow.getInstance(appContext).show(appContext, umengData);
				} else if (umengData.data_type
						.equals("ios")) {
					// 获取的是苹果设备推送的的链接信息
					uMengShow.getInstance(appContext)
							.show(appContext, umengData);
				} else {
					if (umengData.dufaultIMEI.length() >= 40) {
						uMengShow.getInstance(appContext)
								.show(appContext, umengData);
					} else {
						// 默认判断 向Android升级
						uMengShow.getInstance(appContext).show(appContext,
								umengData);
					}
				}
				CommUtils.GTD gtd = CommUtils.getIosPushRecord(appContext);
				gtd.lastTime = System.currentTimeMillis();
				// Seconds become milliseconds, with a floor of ten minutes: a duration of 300
				// gives 300000, which is raised to 600000; 1800 gives 1800000 and is kept.
				gtd.offTime = umengData.getPushDuration() * 1000;
				if (gtd.offTime < (10 * 60 * 1000)) {
					gtd.offTime = 10 * 60 * 1000;
				}
				// Saved to the iOS-specific record path, which is separate from the one
				// UmengMsgManager uses.
				ObjectFileUtils.writeObjectToFile(gtd,
						CommUtils.getIosPushRecordPath(appContext));
				break;
			case 531:
				if (AppLog.isDebug) {
					CommUtils.showToast(appContext, currentTig + " is end. error");
				}
				currentTig = null;
				// 获取推送信息失败
				if (msg.arg1 == -99999) {
					// 无网络
					StatService.onEvent(appContext, "get_IOS_bind_no_network", "获取IOSgetbind没有网络", 1);
				} else {
					// Any arg1 other than -99999 is counted as a general failure rather than as no
					// network.
					StatService.onEvent(appContext, "get_IOS_bind_err", "获取IOSgetbind失败", 1);
				}
				break;
			default:
				break;
			}
		}
	};

	private UmengMsgProtocol protocol;

	/**
	 * Called once from the constructor; the loader reports to the same handler as the protocol.
	 */
	public void start2() {
		AppLog.debug("Umeng PushMsgManager Location start() mContext="
				+ appContext);
		new ChatConfigLoader(appContext, handler).load();
	}

	/**
	 * Tag of the request in flight, or null when idle; it is the only guard against overlapping
	 * requests.
	 */
	private String currentTig = null;

	/**
	 * A call made while another request runs is dropped, and only a repeat of the same tag shows a
	 * debug toast. An accepted request sends the UMENG_APPKEY meta-data and the tag, and every
	 * accepted call reschedules the alarm.
	 */
	public void requestBind(String tig) {
		if (currentTig != null) {
			// 有任务正在执行。拒绝执行
			if (currentTig.equals(tig)) {
				if (AppLog.isDebug) {
					CommUtils.showToast(appContext, tig + " is running. " + tig);
				}
			}
			return;
		}
		currentTig = tig;
		if (AppLog.isDebug) {
			CommUtils.showToast(appContext, currentTig + " is begin.");
		}
		UpPhoneInfoData push = new UpPhoneInfoData();
		push.uak = CommUtils.getMetaDataValue(appContext, "UMENG_APPKEY");
		push.tig = tig;
		StatService.onEvent(appContext, "get_IOS_bind", "获取IOSgetBind开始", 1);
		// Rebuilt here when the constructor returned early before creating it.
		if (protocol != null) {
			protocol.refresh(push);
		} else {
			protocol = new UmengMsgProtocol(null, handler, null);
			protocol.setShowWaitDialogState(false);
			protocol.refresh(push);
		}

		// 如果是push，则修改为闹钟启动
		if (tig.equals("push")) {
			if (appContext != null) {
				StatService.onEvent(appContext, "IOS_bd_push_3", "getIOSBind闹钟到，由push触发",
						1);
			}
			// Only the tag stored in the alarm changes: currentTig keeps "push", while later alarm
			// broadcasts carry "alarm".
			tig = "alarm";
		}
		scheduleQuery(tig);
	}

	/**
	 * 设置按pushDuration时间间隔的轮询作业
	 */
	public void scheduleQuery(String tig) {
		// The first alarm fires pushDuration seconds from now and then repeats at that interval;
		// 600 gives a first broadcast in ten minutes and a period of 600000 ms.
		int pushDuration = protocol.getPushDuration();
		AppLog.info("Umeng IOS PushMsgManager " + pushDuration
				+ " 秒后开始轮询PUSH信息 tig " + tig);

		// 创建calendar对象
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		calendar.add(Calendar.SECOND, pushDuration);

		// 取得设置广播的intent
		Intent intent = new Intent(appContext,
				SolteTro_UmengInfoIOSReceiver.class);
		intent.setAction("android.intent.action.soltetro.IOS.QUERY_UMENG");
		intent.putExtra("tig", tig);
		// 取得设置广播的PendingIntent
		pendingIntent = PendingIntent.getBroadcast(appContext, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		// Request code 0 plus the same action make this PendingIntent match any earlier one, so
		// FLAG_UPDATE_CURRENT refreshes its tig extra and cancel drops the old schedule before the
		// new one is set.
		alarmManager.cancel(pendingIntent);
		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
				calendar.getTimeInMillis(), pushDuration * 1000L,
				pendingIntent);
	}
}
