/*
 * Offers QQ, WeChat and Sina Weibo login plus links to PrivAuthActivity and
 * ActivityNavigator.openRadio. Each login button shows a wait dialog and hands messageHandler to
 * UserManager.thirdPartyLogin; each message that arrives hides the wait dialog, then toasts the
 * result. The screen closes on THIRD_PARTY_LOGIN_OK or on any "android.login.action.state"
 * broadcast. For Sina, the SsoHandler read after the login starts receives onActivityResult so the
 * SDK can finish its authorization.
 */
package InternetRadio.all;

import InternetRadio.all.lib.BaseSecondFragmentActivity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.soltetro.thirdparty.LoginMode;
import cn.soltetro.thirdparty.ThirdPartyCommon;
import cn.soltetro.utils.ActivityNavigator;
import cn.soltetro.utils.AppLog;
import cn.soltetro.utils.UserManager;

import com.sina.weibo.sdk.auth.sso.SsoHandler;

public class SelcetLoginActivity extends BaseSecondFragmentActivity {
	private LinearLayout qqLoginButton, wechatLoginButton, sinaLoginButton;
	private TextView radioLoginView;
	private BroadcastReceiver loginReceiver;
	private Handler messageHandler = new Handler() {

		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			if (!isFinishing()) {
				hideWaitDialog();
				switch (msg.what) {
				case ThirdPartyCommon.MSG_LOGIN_OK:
					AppLog.debug("SelcetLoginActivity UserLoginUtils.MSG_WHAT_OK");
					// This step only reports success. A new wait dialog shows while user info is
					// fetched, and the login result comes later as UserManager.THIRD_PARTY_LOGIN_OK or THIRD_PARTY_LOGIN_FAIL.
					showWaitDialog("获取用户信息...");
					break;
				case ThirdPartyCommon.MSG_LOGIN_CANCEL:
					Toast.makeText(SelcetLoginActivity.this, R.string.LoginCancel, Toast.LENGTH_SHORT).show();
					break;
				case ThirdPartyCommon.MSG_LOGIN_FAIL:
					Toast.makeText(SelcetLoginActivity.this, R.string.LoginFaild, Toast.LENGTH_SHORT).show();
					break;
				case ThirdPartyCommon.MSG_WX_NOT_INSTALLED:
					Toast.makeText(SelcetLoginActivity.this, R.string.wx_no_install, Toast.LENGTH_SHORT).show();
					break;
				case ThirdPartyCommon.MSG_WX_API_NOT_SUPPORTED:
					Toast.makeText(SelcetLoginActivity.this, R.string.wx_non_api, Toast.LENGTH_SHORT).show();
					break;
				// The only message case that closes the screen; failures and cancels leave it open
				// so another login can be tried.
				case UserManager.THIRD_PARTY_LOGIN_OK:
					AppLog.debug("SelcetLoginActivity UserManager.MSG_LOGIN_OK");
					Toast.makeText(SelcetLoginActivity.this, R.string.LoginSucceed, Toast.LENGTH_SHORT).show();
					finish();
					break;
				case UserManager.THIRD_PARTY_LOGIN_FAIL:
					Toast.makeText(SelcetLoginActivity.this, R.string.LoginFaild, Toast.LENGTH_SHORT).show();
					break;

				case 10010:
					// Shows the hint popup at the bottom centre of R.id.layout_main.
					new InternetRadio.all.fragments.LoginHintPopup(SelcetLoginActivity.this).showAtLocation((View) SelcetLoginActivity.this.findViewById(R.id.layout_main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
					break;
				default:
					break;
				}
			}
		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog);
		// 设置mCurActivityShowMenu
		mCurActivityShowMenu.add(R.id.menu_set);
		mCurActivityShowMenu.add(R.id.menu_exit);
		initTitleBar();
		setTitle(R.string.activty_title_login);

		TextView privAuthView = (TextView) findViewById(R.id.pri_auth);
		qqLoginButton = (LinearLayout) findViewById(R.id.qq_login);
		wechatLoginButton = (LinearLayout) findViewById(R.id.wechat_login);
		sinaLoginButton = (LinearLayout) findViewById(R.id.sina_login);
		radioLoginView = (TextView) findViewById(R.id.radio_login);
		privAuthView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ActivityNavigator.openActivity(SelcetLoginActivity.this, PrivAuthActivity.class);
			}
		});
		wechatLoginButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// WeChat passes null where QQ and Sina pass this activity as the third argument.
				showWaitDialog("登录中...");
				// 微信登录
				UserManager.getInstance().thirdPartyLogin(messageHandler, LoginMode.WECHAT, null);
			}
		});
		qqLoginButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showWaitDialog("登录中...");
				// QQ登录
				UserManager.getInstance().thirdPartyLogin(messageHandler, LoginMode.QQ, SelcetLoginActivity.this);
			}
		});
		sinaLoginButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showWaitDialog("登录中...");
				// 新浪登录
				UserManager.getInstance().thirdPartyLogin(messageHandler, LoginMode.SINA, SelcetLoginActivity.this);
				// Read right after the Sina login is started and kept for onActivityResult; it
				// stays null until this button is used.
				ssoHandler = ThirdPartyCommon.getInstance().getSsoHandler();
			}
		});

		radioLoginView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ActivityNavigator.openRadio(SelcetLoginActivity.this);
			}
		});

		// registerLoginReceiver only builds the receiver, registerReceiver subscribes it, and
		// onDestroy unregisters it; any broadcast with this action closes the screen, whatever its
		// extras.
		registerLoginReceiver();
		IntentFilter localIntentFilter = new IntentFilter("android.login.action.state");
		registerReceiver(loginReceiver, localIntentFilter);
		
		// Delayed by 200 ms rather than shown in onCreate, since a PopupWindow needs the
		// activity's window to be attached before showAtLocation.
		messageHandler.sendEmptyMessageDelayed(10010, 200);
	}

	private void registerLoginReceiver() {
		// Built once; a second call keeps the existing receiver.
		if (loginReceiver == null) {
			loginReceiver = new BroadcastReceiver() {

				@Override
				public void onReceive(Context context, Intent intent) {
					finish();
				}
			};
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (loginReceiver != null) {
			unregisterReceiver(loginReceiver);
		}
	}

	private SsoHandler ssoHandler;

	// 完成Web认证或者SSO认证的结果回调
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Forwards the result to the Weibo SsoHandler before the base class sees it; without a
		// Sina login ssoHandler is null and only the base class handles the result.
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
