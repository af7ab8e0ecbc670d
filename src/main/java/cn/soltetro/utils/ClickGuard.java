package cn.soltetro.utils;

import android.os.SystemClock;

/**
 * Swallows a second tap that follows the previous one too quickly.
 */
public class ClickGuard {
	private static final long MIN_INTERVAL = 500;
	/**
	 * Rejected taps don't move lastClickTime, so steady fast tapping still lets one tap through
	 * every 500 ms. The guard is shared by every caller.
	 */
	private static long lastClickTime = 0;

	/** true when this tap came less than 500 ms after the last accepted one. */
	public static synchronized boolean isFastClick() {
		// elapsedRealtime is unaffected by changes to the wall clock.
		long now = SystemClock.elapsedRealtime();
		if (now - lastClickTime < MIN_INTERVAL) {
			return true;
		}
		lastClickTime = now;
		return false;
	}
}
