package cn.soltetro.utils;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import InternetRadio.all.lib.SolteTroApplication;

/**
 * The storage root chosen for the app's files (phone storage or an SD card). The app's folder
 * lives under it; the phone's external storage is the default.
 */
public class StoragePathSetting {
	private static final String KEY_PATH = "storage_path";

	private static String defaultPath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	public String getStoragePath() {
		Context c = SolteTroApplication.mContext;
		// With no context or nothing saved, the phone's external storage is used.
		String path = c == null ? "" : SharedPrefs.getString(c, KEY_PATH, "");
		return TextUtils.isEmpty(path) ? defaultPath() : path;
	}

	public void setStoragePath(String path) {
		Context c = SolteTroApplication.mContext;
		if (c != null) {
			// null is stored as empty, which getStoragePath reads as the default.
			SharedPrefs.putString(c, KEY_PATH, path == null ? "" : path);
		}
	}
}
