package cn.soltetro.utils;

import android.content.Context;

/**
 * The user's city, kept in the shared preferences.
 */
public class LocationPrefs {
	private static final String KEY_CITY = "location_city";

	public static void saveCity(Context context, String city) {
		// A null city is stored as "", the same value getCity falls back to when nothing was
		// saved.
		SharedPrefs.putString(context, KEY_CITY, city == null ? "" : city);
	}

	public static String getCity(Context context) {
		return SharedPrefs.getString(context, KEY_CITY, "");
	}
}
