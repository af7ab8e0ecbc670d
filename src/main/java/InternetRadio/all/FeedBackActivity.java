package InternetRadio.all;

import InternetRadio.all.lib.BaseSecondFragmentActivity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.soltetro.protocol.UpErrorReportPage;
import cn.soltetro.protocol.UpErrorReportParams;

/**
 * 意见反馈: the user writes a problem or suggestion (optionally pre-filled through the extra
 * "content", e.g. an operator error) and a contact; it goes to the server as a report of type
 * "feedback".
 */
public class FeedBackActivity extends BaseSecondFragmentActivity {
	private EditText contentEdit;
	private EditText contactEdit;
	private Button sendButton;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Replies that arrive after the page is finishing are dropped.
			if (isFinishing()) {
				return;
			}
			switch (msg.what) {
			case UpErrorReportPage.MSG_WHAT_OK:
			// An unchanged-data reply counts as success: the user is thanked and the page closes.
			case UpErrorReportPage.MSG_WHAT_DATA_NOT_CHANGE:
				Toast.makeText(FeedBackActivity.this, "感谢您的反馈！", Toast.LENGTH_SHORT).show();
				finish();
				break;
			case UpErrorReportPage.MSG_WHAT_FAIL:
				// The button comes back only on failure. On success the page closes instead.
				sendButton.setEnabled(true);
				Toast.makeText(FeedBackActivity.this, "提交失败，请稍后再试", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addHandler(handler);
		setContentView(R.layout.feedbackactivity);
		mCurActivityShowMenu.add(R.id.menu_exit);
		initTitleBar();
		setTitle("意见反馈");
		contentEdit = (EditText) findViewById(R.id.feedback_content);
		contactEdit = (EditText) findViewById(R.id.feedback_contact);
		sendButton = (Button) findViewById(R.id.feedback_send);
		String content = getIntent().getStringExtra("content");
		if (!TextUtils.isEmpty(content)) {
			contentEdit.setText(content);
		}
		sendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				send();
			}
		});
	}

	private void send() {
		String content = contentEdit.getText().toString().trim();
		// Text that is blank after trimming is rejected and no request is made.
		if (content.length() == 0) {
			Toast.makeText(this, "请输入反馈内容", Toast.LENGTH_SHORT).show();
			return;
		}
		UpErrorReportParams params = new UpErrorReportParams();
		params.rtp = "feedback";
		params.plt = "android";
		// The contact may be empty; it is sent as it is.
		params.ren = contactEdit.getText().toString().trim();
		params.ect = content;
		// The button is disabled until a reply arrives, so one tap sends one report.
		sendButton.setEnabled(false);
		UpErrorReportPage page = new UpErrorReportPage(null, params, handler, this);
		page.refresh(params);
	}
}
