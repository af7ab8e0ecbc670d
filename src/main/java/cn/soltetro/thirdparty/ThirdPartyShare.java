package cn.soltetro.thirdparty;

import android.app.Activity;
import android.os.Handler;

/**
 * One third-party share target family. share() sends data to mode and reports problems to the
 * handler (ThirdPartyCommon.MSG_WX_NOT_INSTALLED, MSG_WX_API_NOT_SUPPORTED, MSG_SHARE_FAIL,
 * MSG_SHARE_OK, MSG_SHARE_CANCEL).
 */
public interface ThirdPartyShare {
	/**
	 * Returns at once; any result arrives later on handler.
	 */
	void share(ShareMode mode, Handler handler, Activity activity, SharedData data);
}
