package cn.soltetro.utils;

import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

/**
 * Refreshes the data the app keeps between runs, each kind no more often than its interval.
 * refresh may be called from any thread; the work runs on the main thread, where the pages
 * and managers it uses are made.
 */
public class DataRefreshManager {

	/** Every kind whose interval has passed. */
	public static final int TYPE_ALL = 0;
	/** New chapters of the subscribed albums (the Mine tab's update list). */
	public static final int TYPE_SUBSCRIPTIONS = 1;

	/**
	 * 30 × 60 × 1000 = 1,800,000 ms, so subscriptions refresh at most every 30 minutes.
	 */
	private static final long SUBSCRIPTIONS_INTERVAL = 30 * 60 * 1000L;

	private static DataRefreshManager instance;

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final SparseArray<Long> lastRefresh = new SparseArray<Long>();

	public static synchronized DataRefreshManager getInstance() {
		if (instance == null) {
			instance = new DataRefreshManager();
		}
		return instance;
	}

	/**
	 * Posting to the main thread keeps lastRefresh on one thread; SparseArray is not synchronized.
	 */
	public void refresh(final int type) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				// TYPE_ALL reaches a kind only through its check here.
				if (type == TYPE_ALL || type == TYPE_SUBSCRIPTIONS) {
					if (due(TYPE_SUBSCRIPTIONS, SUBSCRIPTIONS_INTERVAL)) {
						SubscribeManager.getInstance().refresh(null);
					}
				}
			}
		});
	}

	private boolean due(int type, long interval) {
		long now = System.currentTimeMillis();
		Long last = lastRefresh.get(type);
		// A kind never refreshed before is due at once.
		if (last != null && now - last.longValue() < interval) {
			return false;
		}
		// Stamped before the refresh runs, so a refresh that fails still waits the full interval.
		lastRefresh.put(type, now);
		return true;
	}
}
