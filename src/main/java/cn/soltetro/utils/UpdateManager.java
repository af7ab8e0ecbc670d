package cn.soltetro.utils;

import InternetRadio.all.lib.SolteTroApplication;

import android.text.TextUtils;

/**
 * Whether a newer version of the app is offered (same rule as the update dialog: the server's
 * apk path is longer than 15 characters).
 */
public class UpdateManager {

	private static UpdateManager instance;

	public static synchronized UpdateManager getInstance() {
		if (instance == null) {
			instance = new UpdateManager();
		}
		return instance;
	}

	public boolean hasUpdate() {
		if (!SolteTroApplication.supportUpdataVersion()) {
			return false;
		}
		String apk = GetConf.getInstance().getApkFilePath();
		// Same rule as the update dialog: a path of 15 characters or fewer means no update is
		// offered.
		return !TextUtils.isEmpty(apk) && apk.length() > 15;
	}
}
