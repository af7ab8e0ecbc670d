package cn.soltetro.share;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.soltetro.protocol.GetTaskListPage;
import cn.soltetro.protocol.SubmitTaskPage;
import cn.soltetro.protocol.TaskData;
import cn.soltetro.task.TaskRefreshListener;
import cn.soltetro.utils.AppLog;
import cn.soltetro.utils.UserManager;

import java.util.ArrayList;

/**
 * Points tasks of the signed-in user. report() fetches the task list (getTaskList) and tells the
 * listeners (the Mine tab shows "还有N个任务未完成"); onShareSuccess() submits the share task
 * after a share went through and then fetches the list again.
 */
public class ShareResultTracker {
	/** Task id of "share" in the points task list (1001 is sign-in, 1004 viewing an ad). */
	public static final String SHARE_TASK_ID = "1002";

	private static ShareResultTracker instance;

	private final ArrayList<TaskRefreshListener> listeners = new ArrayList<TaskRefreshListener>();
	private int unfinishedCount = 0;
	private GetTaskListPage taskListPage;
	private SubmitTaskPage submitPage;

	/**
	 * Bound to the main looper, so page replies and listener callbacks run on the UI thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GetTaskListPage.MSG_WHAT_OK:
			// An unchanged reply also recounts from the page's current list, so listeners hear
			// back after every fetch.
			case GetTaskListPage.MSG_WHAT_DATA_NOT_CHANGE:
				if (taskListPage != null && taskListPage.mData != null) {
					int count = 0;
					for (TaskData task : taskListPage.mData) {
						// Null entries are skipped. For example, three tasks with one finished
						// give a count of 2.
						if (task != null && !task.isFinish()) {
							count++;
						}
					}
					unfinishedCount = count;
					notifyListeners();
				}
				break;
			case 6825:
				// The share task was accepted: the task list changes.
				report(null, null);
				break;
			default:
				break;
			}
		}
	};

	public static synchronized ShareResultTracker getInstance() {
		if (instance == null) {
			instance = new ShareResultTracker();
		}
		return instance;
	}

	private ShareResultTracker() {
	}

	/** Called by the share callbacks once a share has gone through. */
	public static void onShareSuccess(Context context) {
		AppLog.debug("ShareResultTracker onShareSuccess");
		getInstance().submitShareTask();
	}

	private void submitShareTask() {
		// When signed out, nothing is submitted and the list is not fetched again.
		if (!UserManager.getInstance().isLogin()) {
			return;
		}
		// A new page is created for each submission, and its reply goes to handler.
		submitPage = new SubmitTaskPage(null, null, handler, null);
		// No wait dialog is shown; the page is created without an activity.
		submitPage.setShowWaitDialogState(false);
		submitPage.refresh(SHARE_TASK_ID);
	}

	/**
	 * Fetches the task list of the signed-in user and updates the unfinished count. Signed out,
	 * the count is 0. Callable from any thread.
	 */
	public void report(Object unused, Context context) {
		if (!UserManager.getInstance().isLogin()) {
			// The count is reset first, and listeners are notified on the main thread, as they are
			// after a fetch.
			unfinishedCount = 0;
			handler.post(new Runnable() {
				public void run() {
					notifyListeners();
				}
			});
			return;
		}
		// Each call replaces taskListPage; the handler counts from whichever page is current when
		// a reply arrives.
		taskListPage = new GetTaskListPage(null, null, handler, null);
		taskListPage.setShowWaitDialogState(false);
		taskListPage.refresh(null);
	}

	public int getUnfinishedTaskCount() {
		return unfinishedCount;
	}

	/**
	 * Null and duplicate listeners are ignored.
	 */
	public synchronized void addListener(TaskRefreshListener l) {
		if (l != null && !listeners.contains(l)) {
			listeners.add(l);
		}
	}

	public synchronized void removeListener(TaskRefreshListener l) {
		listeners.remove(l);
	}

	private void notifyListeners() {
		ArrayList<TaskRefreshListener> copy;
		// Listeners are copied under the lock, so one can add or remove itself during
		// onTaskRefresh.
		synchronized (this) {
			copy = new ArrayList<TaskRefreshListener>(listeners);
		}
		for (TaskRefreshListener l : copy) {
			l.onTaskRefresh();
		}
	}
}
