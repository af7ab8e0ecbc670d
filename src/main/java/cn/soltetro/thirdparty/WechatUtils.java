package cn.soltetro.thirdparty;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendAuth;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.weibo.android.ui.AppIds;

/**
 * WeChat sign-in and share (chat or moments). WeChat answers in the app's wxapi entry activity,
 * which passes the sign-in result to onAuthResult.
 */
public class WechatUtils implements ThirdPartyLogin, ThirdPartyShare {
	/**
	 * Static because WeChat's answer reaches onAuthResult from another activity, without this
	 * instance. Only one login waits at a time, and a new one replaces the earlier.
	 */
	private static Handler pendingLogin;

	private final IWXAPI api;

	public WechatUtils(Context context) {
		api = WXAPIFactory.createWXAPI(context, AppIds.WX_APP_ID, true);
		api.registerApp(AppIds.WX_APP_ID);
	}

	/** Sends MSG_WX_NOT_INSTALLED / MSG_WX_API_NOT_SUPPORTED and returns false when WeChat can't be used. */
	private boolean checkClient(Handler handler) {
		if (!api.isWXAppInstalled()) {
			ThirdPartyCommon.send(handler, ThirdPartyCommon.MSG_WX_NOT_INSTALLED);
			return false;
		}
		if (!api.isWXAppSupportAPI()) {
			ThirdPartyCommon.send(handler, ThirdPartyCommon.MSG_WX_API_NOT_SUPPORTED);
			return false;
		}
		return true;
	}

	@Override
	public void login(Handler handler, Activity activity) {
		// The handler then gets two messages: the WeChat code from checkClient, then
		// MSG_LOGIN_FAIL, which ends the current login.
		if (!checkClient(handler)) {
			ThirdPartyCommon.send(handler, ThirdPartyCommon.MSG_LOGIN_FAIL);
			return;
		}
		pendingLogin = handler;
		SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		// WeChat returns state unchanged with its answer.
		req.state = "soltetro_login";
		if (!api.sendReq(req)) {
			// Cleared so no later answer is delivered for a request WeChat refused.
			pendingLogin = null;
			ThirdPartyCommon.send(handler, ThirdPartyCommon.MSG_LOGIN_FAIL);
		}
	}

	/**
	 * Sign-in answer from WeChat: errCode 0 with the auth code (the server exchanges it), -2 when
	 * the user cancelled, anything else failed.
	 */
	public static void onAuthResult(int errCode, String code) {
		Handler handler = pendingLogin;
		// Cleared before reporting, so each login is answered once and a second answer is dropped.
		pendingLogin = null;
		if (handler == null) {
			return;
		}
		if (errCode == 0) {
			Message msg = handler.obtainMessage(ThirdPartyCommon.MSG_LOGIN_OK);
			Bundle b = new Bundle();
			b.putString("mode", "wechat");
			// "token" holds the auth code. oid and the profile fields are always empty for WeChat.
			b.putString("token", code);
			b.putString("oid", "");
			b.putString("nickName", "");
			b.putString("sex", "");
			b.putString("headPhoto", "");
			msg.setData(b);
			handler.sendMessage(msg);
		} else if (errCode == -2) {
			handler.sendEmptyMessage(ThirdPartyCommon.MSG_LOGIN_CANCEL);
		} else {
			handler.sendEmptyMessage(ThirdPartyCommon.MSG_LOGIN_FAIL);
		}
	}

	@Override
	public void handleActivityResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	public void share(ShareMode mode, Handler handler, Activity activity, SharedData data) {
		// checkClient has already reported the reason; no MSG_SHARE_FAIL is added.
		if (!checkClient(handler)) {
			return;
		}
		WXWebpageObject page = new WXWebpageObject();
		page.webpageUrl = data.share_url;
		WXMediaMessage message = new WXMediaMessage(page);
		message.title = data.title;
		message.description = data.subTitle;
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = "webpage" + System.currentTimeMillis();
		req.message = message;
		// WECHATRINF goes to moments; every other mode goes to chat.
		req.scene = mode == ShareMode.WECHATRINF ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
		if (!api.sendReq(req)) {
			ThirdPartyCommon.send(handler, ThirdPartyCommon.MSG_SHARE_FAIL);
		}
	}
}
