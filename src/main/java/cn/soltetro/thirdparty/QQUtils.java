package cn.soltetro.thirdparty;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import cn.soltetro.share.ShareResultTracker;
import cn.soltetro.utils.AppLog;

import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.weibo.android.ui.AppIds;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * QQ sign-in and share through the Tencent SDK. The SDK answers in the calling activity's
 * onActivityResult (request 11101 for login, 10103/10104/11104 for shares), which
 * BaseFragmentActivity hands to handleActivityResult / handleShareResult.
 */
public class QQUtils implements ThirdPartyLogin, ThirdPartyShare {
	private final Context context;
	private final Tencent tencent;
	private Handler loginHandler;
	private Handler shareHandler;
	private Activity shareActivity;

	public QQUtils(Context context) {
		this.context = context;
		// Each QQUtils has its own Tencent instance. ThirdPartyCommon creates a new QQUtils for
		// every login and every share.
		this.tencent = Tencent.createInstance(AppIds.QQ_APP_ID, context);
	}

	@Override
	public void login(Handler handler, Activity activity) {
		// Stored before the activity check. The listeners report to this handler, which is the
		// last one given to this instance.
		loginHandler = handler;
		if (activity == null) {
			ThirdPartyCommon.send(handler, ThirdPartyCommon.MSG_LOGIN_FAIL);
			return;
		}
		// The answer arrives only through handleActivityResult on this same instance, because
		// loginListener belongs to it.
		tencent.login(activity, "all", loginListener);
	}

	@Override
	public void handleActivityResult(int requestCode, int resultCode, Intent data) {
		Tencent.onActivityResultData(requestCode, resultCode, data, loginListener);
	}

	public void handleShareResult(Integer requestCode, Integer resultCode, Intent data) {
		// Unboxing: a null requestCode or resultCode throws NullPointerException.
		Tencent.onActivityResultData(requestCode.intValue(), resultCode.intValue(), data, shareListener);
	}

	private final IUiListener loginListener = new IUiListener() {
		@Override
		public void onComplete(Object response) {
			JSONObject jo = response instanceof JSONObject ? (JSONObject) response : null;
			// An answer without an openid counts as a failed login even though the SDK called
			// onComplete.
			if (jo == null || jo.optString("openid").length() == 0) {
				ThirdPartyCommon.send(loginHandler, ThirdPartyCommon.MSG_LOGIN_FAIL);
				return;
			}
			final String openId = jo.optString("openid");
			final String token = jo.optString("access_token");
			tencent.setOpenId(openId);
			// The openid and token must be set before getQQToken() below, which the profile call
			// uses.
			tencent.setAccessToken(token, jo.optString("expires_in"));
			// The profile (nick name, sex, head photo) comes from a second call; without it the
			// login still succeeds with an empty profile.
			new UserInfo(context, tencent.getQQToken()).getUserInfo(new IUiListener() {
				@Override
				public void onComplete(Object info) {
					JSONObject ji = info instanceof JSONObject ? (JSONObject) info : new JSONObject();
					// The head photo is figureurl_qq_2, else figureurl_qq_1, else "".
					sendLoginOk(token, openId, ji.optString("nickname"), ji.optString("gender"),
							ji.optString("figureurl_qq_2", ji.optString("figureurl_qq_1")));
				}

				@Override
				public void onError(UiError e) {
					sendLoginOk(token, openId, "", "", "");
				}

				@Override
				public void onCancel() {
					sendLoginOk(token, openId, "", "", "");
				}
			});
		}

		@Override
		public void onError(UiError e) {
			AppLog.error("QQ login error " + (e == null ? "" : e.errorMessage));
			ThirdPartyCommon.send(loginHandler, ThirdPartyCommon.MSG_LOGIN_FAIL);
		}

		@Override
		public void onCancel() {
			ThirdPartyCommon.send(loginHandler, ThirdPartyCommon.MSG_LOGIN_CANCEL);
		}
	};

	private void sendLoginOk(String token, String openId, String nickName, String sex, String head) {
		// Without a handler the result is dropped.
		if (loginHandler == null) {
			return;
		}
		Message msg = loginHandler.obtainMessage(ThirdPartyCommon.MSG_LOGIN_OK);
		Bundle b = new Bundle();
		// The keys follow the Bundle described at ThirdPartyCommon.MSG_LOGIN_OK.
		b.putString("mode", "qq");
		b.putString("token", token);
		b.putString("oid", openId);
		b.putString("nickName", nickName);
		b.putString("sex", sex);
		b.putString("headPhoto", head);
		msg.setData(b);
		loginHandler.sendMessage(msg);
	}

	@Override
	public void share(ShareMode mode, Handler handler, Activity activity, SharedData data) {
		shareHandler = handler;
		// Kept so a successful share can be recorded against the activity.
		shareActivity = activity;
		if (activity == null) {
			ThirdPartyCommon.send(handler, ThirdPartyCommon.MSG_SHARE_FAIL);
			return;
		}
		// Keys are the Tencent SDK's QQShare / QzoneShare parameter names.
		Bundle params = new Bundle();
		params.putString("title", data.title);
		params.putString("summary", data.subTitle);
		params.putString("targetUrl", data.share_url);
		if (mode == ShareMode.QQZONE) {
			params.putInt("req_type", 1); // SHARE_TO_QZONE_TYPE_IMAGE_TEXT
			ArrayList<String> images = new ArrayList<String>();
			// An empty imageUrl gives an empty list, not a list holding "".
			if (data.imageUrl.length() > 0) {
				images.add(data.imageUrl);
			}
			params.putStringArrayList("imageUrl", images);
			tencent.shareToQzone(activity, params, shareListener);
		} else {
			// With a play_url the QQ share is an audio share; otherwise it is a plain link share.
			if (data.play_url.length() > 0) {
				params.putInt("req_type", 2); // SHARE_TO_QQ_TYPE_AUDIO
				params.putString("audio_url", data.play_url);
			} else {
				params.putInt("req_type", 1); // SHARE_TO_QQ_TYPE_DEFAULT
			}
			// QQ takes a single image string, whereas Qzone above takes a list.
			params.putString("imageUrl", data.imageUrl);
			tencent.shareToQQ(activity, params, shareListener);
		}
	}

	private final IUiListener shareListener = new IUiListener() {
		@Override
		public void onComplete(Object response) {
			// Success is recorded only when share() was given an activity.
			if (shareActivity != null) {
				ShareResultTracker.onShareSuccess(shareActivity);
			}
			ThirdPartyCommon.send(shareHandler, ThirdPartyCommon.MSG_SHARE_OK);
		}

		@Override
		public void onError(UiError e) {
			ThirdPartyCommon.send(shareHandler, ThirdPartyCommon.MSG_SHARE_FAIL);
		}

		@Override
		public void onCancel() {
			ThirdPartyCommon.send(shareHandler, ThirdPartyCommon.MSG_SHARE_CANCEL);
		}
	};
}
