package cn.soltetro.thirdparty;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import cn.soltetro.utils.AppLog;

import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.weibo.android.ui.AppIds;

/**
 * Sina Weibo sign-in (SSO) and share. The SSO answer comes back through the login screen's
 * onActivityResult, which passes it to getSsoHandler().authorizeCallBack.
 */
public class SinaUtils implements ThirdPartyLogin, ThirdPartyShare {
	private final Context context;
	/**
	 * Replaced by every login. Before the first login, handleActivityResult does nothing.
	 */
	private SsoHandler ssoHandler;
	private Handler loginHandler;

	public SinaUtils(Context context) {
		this.context = context;
	}

	public SsoHandler getSsoHandler() {
		return ssoHandler;
	}

	@Override
	public void login(Handler handler, Activity activity) {
		loginHandler = handler;
		if (activity == null) {
			ThirdPartyCommon.send(handler, ThirdPartyCommon.MSG_LOGIN_FAIL);
			return;
		}
		AuthInfo authInfo = new AuthInfo(context, AppIds.SINA_APP_KEY, AppIds.SINA_REDIRECT_URL, AppIds.SINA_SCOPE);
		// The SsoHandler is tied to this activity. That activity's onActivityResult must pass the
		// answer to authorizeCallBack.
		ssoHandler = new SsoHandler(activity, authInfo);
		ssoHandler.authorize(new WeiboAuthListener() {
			@Override
			public void onComplete(Bundle values) {
				Oauth2AccessToken token = Oauth2AccessToken.parseAccessToken(values);
				// A token that does not parse or is not valid counts as a failed login.
				if (token == null || !token.isSessionValid()) {
					ThirdPartyCommon.send(loginHandler, ThirdPartyCommon.MSG_LOGIN_FAIL);
					return;
				}
				Message msg = loginHandler.obtainMessage(ThirdPartyCommon.MSG_LOGIN_OK);
				Bundle b = new Bundle();
				b.putString("mode", "sina_weibo");
				b.putString("token", token.getToken());
				b.putString("oid", token.getUid());
				// The nick name and head photo come only from the auth answer, "" when absent. Sex
				// is always "".
				b.putString("nickName", values.getString("screen_name", ""));
				b.putString("sex", "");
				b.putString("headPhoto", values.getString("profile_image_url", ""));
				msg.setData(b);
				loginHandler.sendMessage(msg);
			}

			@Override
			public void onCancel() {
				ThirdPartyCommon.send(loginHandler, ThirdPartyCommon.MSG_LOGIN_CANCEL);
			}

			@Override
			public void onWeiboException(WeiboException e) {
				AppLog.error("Weibo login " + e);
				ThirdPartyCommon.send(loginHandler, ThirdPartyCommon.MSG_LOGIN_FAIL);
			}
		});
	}

	@Override
	public void handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	/**
	 * Sends the long text (title and link) to the Weibo client; its answer reaches the sharing
	 * activity through IWeiboHandler.Response.
	 */
	@Override
	public void share(ShareMode mode, Handler handler, Activity activity, SharedData data) {
		// No handler is kept. Results after this method reach only the activity, never handler.
		if (activity == null) {
			ThirdPartyCommon.send(handler, ThirdPartyCommon.MSG_SHARE_FAIL);
			return;
		}
		IWeiboShareAPI api = WeiboShareSDK.createWeiboAPI(context, AppIds.SINA_APP_KEY);
		// Registered on every share, before sendRequest.
		api.registerApp();
		TextObject text = new TextObject();
		text.text = data.longStr;
		WeiboMultiMessage message = new WeiboMultiMessage();
		message.textObject = text;
		SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
		// The current time in milliseconds tags the request.
		request.transaction = String.valueOf(System.currentTimeMillis());
		request.multiMessage = message;
		// Only a request the SDK refuses is reported here. share() never sends MSG_SHARE_OK or
		// MSG_SHARE_CANCEL itself.
		if (!api.sendRequest(activity, request)) {
			ThirdPartyCommon.send(handler, ThirdPartyCommon.MSG_SHARE_FAIL);
		}
	}
}
