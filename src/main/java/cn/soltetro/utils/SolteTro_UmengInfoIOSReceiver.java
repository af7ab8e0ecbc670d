package cn.soltetro.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The repeating alarm of UmengIOSMsgManager.scheduleQuery: asks YtService for the iOS push data
 * again, passing on the alarm's tig.
 */
public class SolteTro_UmengInfoIOSReceiver extends BroadcastReceiver {

	public static final String ACTION_QUERY = "android.intent.action.soltetro.IOS.QUERY_UMENG";

	@Override
	public void onReceive(Context context, Intent intent) {
		// Only ACTION_QUERY starts the service; a null intent or any other action does nothing.
		if (intent == null || !ACTION_QUERY.equals(intent.getAction())) {
			return;
		}
		Intent service = new Intent(context, YtService.class);
		service.setAction(YtService.ACTION_PUSH_UMENG_IOS);
		String tig = intent.getStringExtra("tig");
		// An alarm that carries no tig is passed on as "alarm".
		service.putExtra("tig", tig == null ? "alarm" : tig);
		context.startService(service);
	}
}
