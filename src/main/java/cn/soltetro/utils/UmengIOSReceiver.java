/*
 * Answers the iOS push broadcast by asking uMengShow to show its next item; intents with any other
 * action are ignored.
 */
package cn.soltetro.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 
 * 接收推送IOS的提示消息广播类
 * 
 */
public class UmengIOSReceiver extends BroadcastReceiver {
	public static final String ACTION_IOS_UMENG = "android.intent.action.soltetro.iosumeng";

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent != null) {
			String action = intent.getAction();
			AppLog.debug("push SolteTro_AdsReceiver onReceive action: "
					+ action);
			final String action_ads = ACTION_IOS_UMENG;
			// Only an exact match with ACTION_IOS_UMENG triggers showNext.
			if (action.equals(action_ads)) {
				uMengShow.getInstance(context).showNext(context);
			}
		}
	}

}
