package cn.soltetro.thirdparty;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;

/**
 * One third-party sign-in (QQ, Sina Weibo, WeChat). login() reports to the handler:
 * ThirdPartyCommon.MSG_LOGIN_OK with a Bundle {mode, token, oid, nickName, sex, headPhoto},
 * MSG_LOGIN_FAIL or MSG_LOGIN_CANCEL. SDKs that answer through onActivityResult get the result
 * through handleActivityResult.
 */
public interface ThirdPartyLogin {
	/**
	 * Returns at once; the result arrives later as a Message on handler.
	 */
	void login(Handler handler, Activity activity);

	/**
	 * WechatUtils does nothing here; its answer comes through onAuthResult.
	 */
	void handleActivityResult(int requestCode, int resultCode, Intent data);
}
