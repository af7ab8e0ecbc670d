package InternetRadio.all;

import InternetRadio.all.lib.BaseSecondFragmentActivity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import cn.soltetro.utils.UserManager;

/**
 * Sign-in with the app's own account (the login page's radio-account entry): name and password go
 * to UserManager.loginWithPassword and each result is shown. On success the user is signed in as
 * LoginMode.YOUTING, and this page and the login page close.
 */
public class LoginActivity extends BaseSecondFragmentActivity {
	private EditText nameEdit;
	private EditText passwordEdit;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A result arriving after the page closes is dropped, so no toast or broadcast
			// outlives it.
			if (isFinishing()) {
				return;
			}
			switch (msg.what) {
			case UserManager.RESULT_SUCCESS:
				hideWaitDialog();
				Toast.makeText(LoginActivity.this, R.string.LoginSucceed, Toast.LENGTH_SHORT).show();
				// Tells receivers of this action that the sign-in state changed, before the page
				// closes.
				sendBroadcast(new Intent("android.login.action.state"));
				finish();
				break;
			case UserManager.RESULT_FAIL:
				// Each failure closes the wait dialog and keeps the page open for another try.
				show(R.string.LoginFaild);
				break;
			case UserManager.RESULT_PARAM_ERROR:
				show(R.string.Parameter_Error_Register);
				break;
			case UserManager.RESULT_NOT_ACTIVATED:
				show(R.string.RegisterNoActiv);
				break;
			case UserManager.RESULT_NETWORK_ERROR:
				show(R.string.connect_failuer_toast);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		initTitleBar();
		setTitle(R.string.activty_title_login);
		nameEdit = (EditText) findViewById(R.id.editname);
		passwordEdit = (EditText) findViewById(R.id.editPassword);
		findViewById(R.id.login_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog stays up until one of the handled result codes arrives.
				showWaitDialog("登录中...");
				// Fields go as typed; UserManager checks them and answers RESULT_PARAM_ERROR if
				// they are unusable.
				UserManager.getInstance().loginWithPassword(handler, nameEdit.getText().toString(), passwordEdit.getText().toString());
			}
		});
	}

	private void show(int resId) {
		hideWaitDialog();
		Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
	}
}
