package cn.soltetro.utils;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Background service of the push polling: "start_push_umeng" asks for the Android push data,
 * "start_push_umeng_ios" for the iOS one. The extra "tig" says what triggered it (welcome,
 * alarm, push).
 */
public class YtService extends Service {

	public static final String ACTION_PUSH_UMENG = "start_push_umeng";
	public static final String ACTION_PUSH_UMENG_IOS = "start_push_umeng_ios";

	private UmengMsgManager umengMsgManager;
	private UmengIOSMsgManager umengIOSMsgManager;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent is ignored.
		if (intent != null) {
			String action = intent.getAction();
			String tig = intent.getStringExtra("tig");
			if (tig == null) {
				tig = "";
			}
			AppLog.debug("YtService " + action + " tig=" + tig);
			if (ACTION_PUSH_UMENG.equals(action)) {
				// Made once and kept for the service's life, so repeated starts reuse the same
				// manager.
				if (umengMsgManager == null) {
					umengMsgManager = new UmengMsgManager(getApplicationContext());
				}
				umengMsgManager.requestBind(tig);
			} else if (ACTION_PUSH_UMENG_IOS.equals(action)) {
				if (umengIOSMsgManager == null) {
					umengIOSMsgManager = new UmengIOSMsgManager(getApplicationContext());
				}
				umengIOSMsgManager.requestBind(tig);
			}
		}
		// Not restarted by the system after being killed.
		return START_NOT_STICKY;
	}
}
