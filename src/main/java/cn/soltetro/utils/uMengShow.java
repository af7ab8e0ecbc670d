package cn.soltetro.utils;

import InternetRadio.all.lib.SolteTroApplication;

import android.content.Context;
import android.text.TextUtils;

import cn.soltetro.protocol.ActivityItem;
import cn.soltetro.protocol.UmengData;

import java.io.File;

/**
 * Runs a scripted page tour from push data: each ActivityItem names a screen and how many
 * seconds it stays. The screen is started with the extras "ClearState"=true and
 * "ClearData"=the tour; the screen waits its time and starts the next one. The whole tour is
 * saved so it can be shown again; a tour cut short (the app left the foreground) is saved
 * apart and resumed by showNext.
 */
public class uMengShow {

	private static uMengShow instance;

	private final Context appContext;

	private uMengShow(Context context) {
		// The application context is kept so the singleton holds no activity.
		appContext = context == null ? null : context.getApplicationContext();
	}

	/**
	 * Only the first caller's context is kept.
	 */
	public static synchronized uMengShow getInstance(Context context) {
		if (instance == null) {
			instance = new uMengShow(context);
		}
		return instance;
	}

	private static String baseDir(Context context) {
		String base = SolteTroApplication.gFilePath;
		// The separator is added because file names are joined straight onto the base.
		if (TextUtils.isEmpty(base) && context != null) {
			base = context.getFilesDir().getAbsolutePath() + File.separator;
		}
		// With no base the file paths are relative.
		if (base == null) {
			base = "";
		}
		return base;
	}

	/** File of the whole tour last started. */
	public String getSavePath() {
		return baseDir(appContext) + "umeng_show.dat";
	}

	/** File of a tour that was cut short. */
	public String getInterruptedPath() {
		return baseDir(appContext) + "umeng_show_interrupted.dat";
	}

	/** Starts the tour from its first screen, keeping a copy to show it again. */
	public void show(Context context, UmengData data) {
		if (data == null || data.mActivityList == null || data.mActivityList.size() == 0) {
			return;
		}
		// Reset so the saved copy, and any replay of it, starts at the first screen.
		data.index = 0;
		ObjectFileUtils.writeObjectToFile(data, getSavePath());
		// A new tour drops any cut-short one, so showNext() cannot resume the old tour.
		new File(getInterruptedPath()).delete();
		startItem(context, data);
	}

	/** Keeps a tour that was cut short at its current screen. */
	public void saveInterruptedData(Context context, UmengData data) {
		if (data != null) {
			ObjectFileUtils.writeObjectToFile(data, getInterruptedPath());
		}
	}

	/** Resumes a tour that was cut short, at the screen it stopped on. */
	public void showNext(Context context) {
		File file = new File(getInterruptedPath());
		if (!file.exists()) {
			return;
		}
		Object obj = ObjectFileUtils.readObjectFromFile(file.getAbsolutePath());
		// Deleted before starting, so a cut-short tour is resumed at most once.
		file.delete();
		if (obj instanceof UmengData) {
			UmengData data = (UmengData) obj;
			// The saved index is checked before use; out of range, nothing starts.
			if (data.mActivityList != null && data.index >= 0
					&& data.index < data.mActivityList.size()) {
				startItem(context, data);
			}
		}
	}

	private void startItem(Context context, UmengData data) {
		// The caller's context is used when given.
		Context ctx = context != null ? context : appContext;
		ActivityItem item = data.mActivityList.get(data.index);
		// Names match without case; an unknown name starts no screen, which ends the tour.
		String name = item.activityName == null ? "" : item.activityName.toLowerCase();
		AppLog.debug("Umeng show item " + data.index + " " + name);
		if (name.equals("anyradiomainactivity")) {
			ActivityNavigator.startClearMainActivity(ctx, data);
		} else if (name.equals("welcome")) {
			ActivityNavigator.startClearWelcome(ctx, data);
		} else if (name.equals("newplayactivity")) {
			ActivityNavigator.startClearPlayActivity(ctx, data);
		} else if (name.equals("classifymain")) {
			ActivityNavigator.startClearClassifyMainActivity(ctx, data);
		} else if (name.equals("newalbuminfoactivity")) {
			ActivityNavigator.startClearAlbumInfoActivity(ctx, data);
		}
	}
}
