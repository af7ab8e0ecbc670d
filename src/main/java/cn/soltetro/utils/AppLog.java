package cn.soltetro.utils;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

/**
 * Application log. Debug and info lines are written only while {@link #isDebug} is on (a test
 * build, or the hidden ten-tap switch on the Unicom page); warnings and errors always go out.
 */
public class AppLog {
	private static final String TAG = "soltetro";

	/** The one debug switch of the app. */
	public static boolean isDebug = false;

	/**
	 * String.valueOf turns a null message into "null".
	 */
	public static void debug(String msg) {
		if (isDebug) {
			Log.d(TAG, String.valueOf(msg));
		}
	}

	public static void debug(String tag, String msg) {
		if (isDebug) {
			Log.d(tag, String.valueOf(msg));
		}
	}

	/**
	 * A null class falls back to the app tag.
	 */
	public static void debug(Class<?> tag, String msg) {
		if (isDebug) {
			Log.d(tag == null ? TAG : tag.getSimpleName(), String.valueOf(msg));
		}
	}

	public static void info(String msg) {
		if (isDebug) {
			Log.i(TAG, String.valueOf(msg));
		}
	}

	public static void warn(String msg) {
		Log.w(TAG, String.valueOf(msg));
	}

	public static void error(String msg) {
		Log.e(TAG, String.valueOf(msg));
	}

	public static void error(Throwable e) {
		if (e != null) {
			Log.e(TAG, e.toString(), e);
		}
	}

	/**
	 * Shows a toast with the given duration (Toast.LENGTH_SHORT / LENGTH_LONG, or 0/1).
	 */
	public static void showToast(Context context, String msg, int duration) {
		// Nothing is shown without a context or a message.
		if (context == null || msg == null) {
			return;
		}
		// Any duration other than LENGTH_LONG gives a short toast.
		Toast.makeText(context, msg, duration == Toast.LENGTH_LONG ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
	}
}
