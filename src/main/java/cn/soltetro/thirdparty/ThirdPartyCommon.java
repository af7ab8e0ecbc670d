package cn.soltetro.thirdparty;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import InternetRadio.all.lib.SolteTroApplication;

import cn.soltetro.utils.AppLog;

import com.sina.weibo.sdk.auth.sso.SsoHandler;

import java.net.URLEncoder;

/**
 * Entry to the third-party sign-ins and shares. login() starts the QQ, Sina Weibo or WeChat
 * sign-in and keeps it as the current login, so BaseFragmentActivity.onActivityResult can hand
 * the SDK's answer back (getCurrentLogin); share() sends a SharedData to a target and keeps the
 * service used (getShareService) for the same reason.
 */
public class ThirdPartyCommon {
	/** Login result: Bundle {mode, token, oid, nickName, sex, headPhoto}. */
	public static final int MSG_LOGIN_OK = 609001;
	/**
	 * Login codes are 609xxx and share codes 608xxx. They share the what space of the caller's
	 * Handler.
	 */
	public static final int MSG_LOGIN_FAIL = 609002;
	public static final int MSG_LOGIN_CANCEL = 609003;

	public static final int MSG_SHARE_OK = 608001;
	public static final int MSG_SHARE_FAIL = 608002;
	public static final int MSG_SHARE_CANCEL = 608003;
	/** The WeChat client is too old for the call. */
	public static final int MSG_WX_API_NOT_SUPPORTED = 608008;
	/** The WeChat client is not installed. */
	public static final int MSG_WX_NOT_INSTALLED = 608009;

	/**
	 * Created on first use. getInstance is synchronized so two threads cannot create two
	 * instances.
	 */
	private static ThirdPartyCommon instance;

	private ThirdPartyLogin currentLogin;
	private ThirdPartyShare shareService;

	public static synchronized ThirdPartyCommon getInstance() {
		if (instance == null) {
			instance = new ThirdPartyCommon();
		}
		return instance;
	}

	private ThirdPartyCommon() {
	}

	private Context context(Activity activity) {
		// Without an activity the application context from SolteTroApplication is used.
		return activity != null ? activity.getApplicationContext() : SolteTroApplication.mContext;
	}

	/**
	 * Starts the sign-in of mode. The result goes to handler (MSG_LOGIN_*); once it is there the
	 * login stops being current.
	 */
	public void login(final Handler handler, LoginMode mode, Activity activity) {
		ThirdPartyLogin login = null;
		if (mode == LoginMode.QQ) {
			login = new QQUtils(context(activity));
		} else if (mode == LoginMode.SINA) {
			login = new SinaUtils(context(activity));
		} else if (mode == LoginMode.WECHAT) {
			login = new WechatUtils(context(activity));
		}
		// NONE, YOUTING and null start nothing and send no message.
		if (login == null) {
			return;
		}
		final ThirdPartyLogin started = login;
		// Replaces any login still running. The older login's results still reach its handler, but
		// getCurrentLogin no longer returns it.
		currentLogin = login;
		// Runs on the main looper. Every message is copied because the one being handled is
		// recycled after handleMessage returns.
		Handler relay = new Handler(android.os.Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == MSG_LOGIN_OK || msg.what == MSG_LOGIN_FAIL || msg.what == MSG_LOGIN_CANCEL) {
					// Cleared only if no newer login has become current meanwhile.
					if (currentLogin == started) {
						currentLogin = null;
					}
				}
				if (handler != null) {
					Message m = Message.obtain(handler, msg.what, msg.arg1, msg.arg2, msg.obj);
					m.setData(msg.getData());
					handler.sendMessage(m);
				}
			}
		};
		login.login(relay, activity);
	}

	/** The Sina Weibo SSO handler of the running Weibo sign-in, or null. */
	public SsoHandler getSsoHandler() {
		if (currentLogin instanceof SinaUtils) {
			return ((SinaUtils) currentLogin).getSsoHandler();
		}
		return null;
	}

	public ThirdPartyLogin getCurrentLogin() {
		return currentLogin;
	}

	public ThirdPartyShare getShareService() {
		return shareService;
	}

	/** Sends data to mode; problems and results go to handler. */
	public void share(ShareMode mode, Handler handler, Activity activity, SharedData data) {
		// A null mode or null data does nothing and sends no message.
		if (mode == null || data == null) {
			return;
		}
		AppLog.debug("ThirdPartyCommon share " + mode + " " + data.title);
		switch (mode) {
		case QQ:
		case QQZONE:
			shareService = new QQUtils(context(activity));
			break;
		case SINA:
			shareService = new SinaUtils(context(activity));
			break;
		case WECHAT:
		case WECHATRINF:
			shareService = new WechatUtils(context(activity));
			break;
		case QQ_WB:
			// Cleared because Tencent Weibo has no service to hand results back to.
			shareService = null;
			shareToTencentWeibo(activity, data);
			return;
		default:
			return;
		}
		shareService.share(mode, handler, activity, data);
	}

	/** Tencent Weibo has no SDK here: its web share page opens in the browser. */
	private void shareToTencentWeibo(Activity activity, SharedData data) {
		if (activity == null) {
			return;
		}
		try {
			// Each part is URL-encoded as UTF-8. The catch also covers a device with no browser
			// for the page.
			String url = "http://share.v.t.qq.com/index.php?c=share&a=index&title="
					+ URLEncoder.encode(data.longStr, "UTF-8") + "&url=" + URLEncoder.encode(data.share_url, "UTF-8")
					+ "&pic=" + URLEncoder.encode(data.imageUrl, "UTF-8");
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		} catch (Exception e) {
			AppLog.error("shareToTencentWeibo " + e);
		}
	}

	static void send(Handler handler, int what) {
		// With a null handler the message is dropped.
		if (handler != null) {
			handler.sendEmptyMessage(what);
		}
	}
}
