package InternetRadio.all;

import InternetRadio.all.lib.BaseFragmentActivity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.soltetro.utils.AppLog;

import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Members of a chat room ("gid"), fetched from the chat server. Picking one returns its user
 * name ("username") to the chat room, which adds an @mention.
 */
public class GroupListActivity extends BaseFragmentActivity {
	private static final int MSG_MEMBERS = 1;
	private static final int MSG_FAILED = 2;

	private final ArrayList<String> members = new ArrayList<String>();
	private ArrayAdapter<String> adapter;
	private TextView emptyView;

	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Replies that arrive after the page is finishing are ignored.
			if (isFinishing()) {
				return;
			}
			// The spinner is hidden on both success and failure.
			hideWaitGIF();
			if (msg.what == MSG_MEMBERS) {
				members.clear();
				members.addAll((List<String>) msg.obj);
				adapter.notifyDataSetChanged();
			}
			// The empty view also shows for a room with no members. Only a failure changes its
			// text.
			emptyView.setVisibility(members.isEmpty() ? View.VISIBLE : View.GONE);
			if (msg.what == MSG_FAILED) {
				emptyView.setText("获取成员失败");
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_radio_grouplist);
		addHandler(handler);
		initTitleBar();
		setTitle("聊天室成员");
		ListView listView = (ListView) findViewById(R.id.list);
		emptyView = (TextView) findViewById(R.id.emptyTextView);
		emptyView.setVisibility(View.GONE);
		// The adapter holds the members list itself, so the clear, addAll and notify in the
		// handler are enough to refresh it.
		adapter = new ArrayAdapter<String>(this, R.layout.item_group_member, R.id.itemName, members);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent data = new Intent();
				data.putExtra("username", members.get(position));
				// The picked name goes back in "username" with RESULT_OK.
				setResult(RESULT_OK, data);
				finish();
			}
		});
		final String groupId = getIntent().getStringExtra("gid");
		initWaitGIF();
		showWaitGIF();
		// The server call runs off the main thread, and its result reaches the UI through the
		// handler.
		new Thread("GroupList") {
			@Override
			public void run() {
				try {
					EMGroup group = EMGroupManager.getInstance().getGroupFromServer(groupId);
					// The members are copied into a new list before they are handed to the UI
					// thread.
					List<String> list = new ArrayList<String>(group.getMembers());
					handler.obtainMessage(MSG_MEMBERS, list).sendToTarget();
				} catch (Exception e) {
					AppLog.error("GroupListActivity " + e);
					handler.sendEmptyMessage(MSG_FAILED);
				}
			}
		}.start();
	}
}
