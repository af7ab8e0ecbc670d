package cn.soltetro.task;

/**
 * Told when the list of points tasks (and the number of unfinished ones) changes.
 */
public interface TaskRefreshListener {
	/**
	 * Carries no data; listeners read the current tasks themselves.
	 */
	void onTaskRefresh();
}
