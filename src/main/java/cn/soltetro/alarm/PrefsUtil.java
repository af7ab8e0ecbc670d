package cn.soltetro.alarm;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Small values kept in a named SharedPreferences file.
 */
public class PrefsUtil {

	/**
	 * Each file name is its own preferences file, private to the app.
	 */
	private static SharedPreferences prefs(Context context, String file) {
		return context.getSharedPreferences(file, Context.MODE_PRIVATE);
	}

	public static void putValue(Context context, String file, String key, boolean value) {
		// commit writes to disk on the calling thread before returning.
		prefs(context, file).edit().putBoolean(key, value).commit();
	}

	public static void putValue(Context context, String file, String key, int value) {
		prefs(context, file).edit().putInt(key, value).commit();
	}

	public static void putValue(Context context, String file, String key, String value) {
		prefs(context, file).edit().putString(key, value).commit();
	}

	public static boolean getBoolean(Context context, String file, String key, boolean defValue) {
		return prefs(context, file).getBoolean(key, defValue);
	}

	public static int getInt(Context context, String file, String key, int defValue) {
		return prefs(context, file).getInt(key, defValue);
	}

	/**
	 * defValue is returned when the key is missing.
	 */
	public static String getString(Context context, String file, String key, String defValue) {
		return prefs(context, file).getString(key, defValue);
	}
}
