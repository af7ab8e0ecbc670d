package InternetRadio.all;

import InternetRadio.all.lib.BaseSecondFragmentActivity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.soltetro.protocol.AddCommentPage;
import cn.soltetro.protocol.UploadCommentData;
import cn.soltetro.utils.UserManager;

/**
 * 发表评论: opened by ActivityNavigator.openCommentEditor with the target (extra "data", an
 * UploadCommentData with rtp/rid) and the album name (extra "title"). The text goes to the server;
 * once it is kept, the album page is told to reload its comments (AlbumInfoActivity.ACTION_FLASH).
 */
public class CommentEditorActivity extends BaseSecondFragmentActivity {
	private EditText contentEdit;
	private Button sendButton;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A reply that arrives after the screen is closing is ignored.
			if (isFinishing()) {
				return;
			}
			switch (msg.what) {
			case AddCommentPage.MSG_WHAT_OK:
			// DATA_NOT_CHANGE also counts as a kept comment.
			case AddCommentPage.MSG_WHAT_DATA_NOT_CHANGE:
				sendBroadcast(new Intent(AlbumInfoActivity.ACTION_FLASH));
				Toast.makeText(CommentEditorActivity.this, "评论成功", Toast.LENGTH_SHORT).show();
				finish();
				break;
			case AddCommentPage.MSG_WHAT_FAIL:
				// The button is enabled again only on failure; success closes the screen.
				sendButton.setEnabled(true);
				Toast.makeText(CommentEditorActivity.this, "评论失败，请稍后再试", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addHandler(handler);
		setContentView(R.layout.activity_comment_editor);
		mCurActivityShowMenu.add(R.id.menu_exit);
		initTitleBar();
		setTitle(getIntent().getStringExtra("title"));
		contentEdit = (EditText) findViewById(R.id.comment_content);
		sendButton = (Button) findViewById(R.id.comment_send);
		sendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				send();
			}
		});
	}

	private void send() {
		String content = contentEdit.getText().toString().trim();
		// The text is trimmed, so whitespace only counts as empty.
		if (content.length() == 0) {
			Toast.makeText(this, "请输入评论内容", Toast.LENGTH_SHORT).show();
			return;
		}
		UploadCommentData data = (UploadCommentData) getIntent().getSerializableExtra("data");
		// Disabled while the request runs, so a second tap can't send twice.
		sendButton.setEnabled(false);
		new AddCommentPage(data, UserManager.getInstance().getNickName(), content, handler, this).refresh(data);
	}
}
