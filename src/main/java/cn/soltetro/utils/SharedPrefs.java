package cn.soltetro.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Small values kept in the app's shared preferences file.
 */
public class SharedPrefs {
	private static final String NAME = "soltetro_prefs";

	private static SharedPreferences prefs(Context context) {
		// Uses the application context when there is one, the given context otherwise.
		Context app = context.getApplicationContext();
		return (app != null ? app : context).getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Every getter returns def, and every putter does nothing, when context is null.
	 */
	public static String getString(Context context, String key, String def) {
		if (context == null) {
			return def;
		}
		return prefs(context).getString(key, def);
	}

	public static void putString(Context context, String key, String value) {
		if (context == null) {
			return;
		}
		// commit() writes synchronously on the calling thread.
		prefs(context).edit().putString(key, value).commit();
	}

	public static int getInt(Context context, String key, int def) {
		if (context == null) {
			return def;
		}
		return prefs(context).getInt(key, def);
	}

	public static void putInt(Context context, String key, int value) {
		if (context == null) {
			return;
		}
		prefs(context).edit().putInt(key, value).commit();
	}

	public static boolean getBoolean(Context context, String key, boolean def) {
		if (context == null) {
			return def;
		}
		return prefs(context).getBoolean(key, def);
	}

	public static void putBoolean(Context context, String key, boolean value) {
		if (context == null) {
			return;
		}
		prefs(context).edit().putBoolean(key, value).commit();
	}
}
