package InternetRadio.all;

import InternetRadio.all.lib.BaseSecondFragmentActivity;
import InternetRadio.all.lib.SolteTroApplication;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.Toast;

import cn.soltetro.protocol.UpUserInfoPage;
import cn.soltetro.protocol.UploadUserInfoData;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.UserManager;

/**
 * Account page of a user signed in with the app's own account (the title menu's account row):
 * photo, nickname and sex; saving sends the nickname and sex through UserManager.uploadUserInfo
 * and then reads the profile back from the server.
 */
public class UserDetailActivity extends BaseSecondFragmentActivity {
	private EditText nameEdit;
	private RadioGroup sexGroup;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Replies that arrive after the page is closing are dropped, with no toast.
			if (isFinishing()) {
				return;
			}
			switch (msg.what) {
			case UpUserInfoPage.MSG_WHAT_OK:
			case UpUserInfoPage.MSG_WHAT_DATA_NOT_CHANGE:
				Toast.makeText(UserDetailActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
				// Reads the profile back from the server so that other pages show the saved
				// values.
				UserManager.getInstance().refreshUserInfo();
				break;
			case UpUserInfoPage.MSG_WHAT_FAIL:
				Toast.makeText(UserDetailActivity.this, "保存失败，请稍后再试", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_detail);
		initTitleBar();
		setTitle("账户信息");
		UserManager m = UserManager.getInstance();
		CommUtils.displayImage((ImageView) findViewById(R.id.editHead), m.getUserPhoto(), SolteTroApplication.getDjOption());
		nameEdit = (EditText) findViewById(R.id.editname);
		nameEdit.setText(m.getNickName());
		sexGroup = (RadioGroup) findViewById(R.id.user_sex);
		// Any value other than "male", including null or empty, shows as female.
		sexGroup.check("male".equals(m.getSex()) ? R.id.user_sex_male : R.id.user_sex_female);
		findViewById(R.id.user_save).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UploadUserInfoData data = new UploadUserInfoData();
				// The nickname is trimmed before it is sent.
				data.unk = nameEdit.getText().toString().trim();
				// Only "male" or "female" is ever sent.
				data.usx = sexGroup.getCheckedRadioButtonId() == R.id.user_sex_male ? "male" : "female";
				UserManager.getInstance().uploadUserInfo(handler, data, UserDetailActivity.this);
			}
		});
	}
}
