package InternetRadio.all;

import InternetRadio.all.lib.BaseSecondFragmentActivity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import cn.soltetro.protocol.GetTaskListPage;
import cn.soltetro.protocol.TaskData;

/**
 * 积分任务 (ActivityNavigator.openTaskPage): the signed-in user's points tasks (getTaskList),
 * each with its points and whether it is done.
 */
public class TaskDetailActivity extends BaseSecondFragmentActivity {

	private GetTaskListPage taskListPage;
	private ArrayAdapter<String> adapter;

	private final Handler taskHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// DATA_NOT_CHANGE rebuilds the list as well. Any other reply, such as a failure,
			// leaves the rows as they are.
			if (msg.what == GetTaskListPage.MSG_WHAT_OK || msg.what == GetTaskListPage.MSG_WHAT_DATA_NOT_CHANGE) {
				// Cleared first so that a repeated reply does not add the same rows again.
				adapter.clear();
				for (TaskData task : taskListPage.mData) {
					// For example, a task worth 5 points that is done reads "name  +5积分  已完成".
					adapter.add(task.task_name + "  +" + task.task_points + "积分  " + (task.isFinish() ? "已完成" : "未完成"));
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.task_detail_activity);
		initTitleBar();
		setTitle("积分任务");
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		((ListView) findViewById(R.id.listView)).setAdapter(adapter);
		// taskHandler was created on the main thread, so replies update the adapter there.
		taskListPage = new GetTaskListPage(null, null, taskHandler, this);
		taskListPage.setShowWaitDialogState(false);
		taskListPage.refresh(null);
	}
}
