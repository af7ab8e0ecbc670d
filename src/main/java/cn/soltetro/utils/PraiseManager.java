package cn.soltetro.utils;

import InternetRadio.all.lib.SolteTroApplication;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.HashSet;
import java.util.Set;

/**
 * Local record of the items this device has liked, so a chapter or program shows as liked again
 * and a second tap takes the like back. The server only counts likes (ApraisePage); which item
 * this user liked is kept here, in the shared preferences "praise".
 */
public class PraiseManager {
	private static final String PREFS = "praise";
	private static final String KEY_IDS = "ids";

	private static PraiseManager instance;

	private final Set<String> ids = new HashSet<String>();
	/**
	 * Stays false while there is no application context, so a later call tries the load again.
	 */
	private boolean loaded = false;

	public static synchronized PraiseManager getInstance() {
		if (instance == null) {
			instance = new PraiseManager();
		}
		return instance;
	}

	private PraiseManager() {
	}

	private SharedPreferences prefs() {
		Context ctx = SolteTroApplication.mContext;
		return ctx == null ? null : ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	private synchronized void load() {
		if (loaded) {
			return;
		}
		SharedPreferences sp = prefs();
		if (sp != null) {
			// Copied into ids rather than kept, because the set getStringSet returns must not be
			// modified.
			ids.addAll(sp.getStringSet(KEY_IDS, new HashSet<String>()));
			loaded = true;
		}
	}

	private synchronized void save() {
		SharedPreferences sp = prefs();
		if (sp != null) {
			// A new copy of ids is stored each time; apply() writes it to disk in the background.
			sp.edit().putStringSet(KEY_IDS, new HashSet<String>(ids)).apply();
		}
	}

	public synchronized boolean isPraised(PraiseData data) {
		if (data == null || TextUtils.isEmpty(data.albumID)) {
			return false;
		}
		load();
		return ids.contains(data.albumID);
	}

	public synchronized void addPraise(PraiseData data) {
		if (data == null || TextUtils.isEmpty(data.albumID)) {
			return;
		}
		load();
		data.time = System.currentTimeMillis();
		// time is stamped even when the item was already liked; only a newly added id is saved.
		if (ids.add(data.albumID)) {
			save();
		}
	}

	public synchronized void cancelPraise(PraiseData data) {
		if (data == null || TextUtils.isEmpty(data.albumID)) {
			return;
		}
		load();
		if (ids.remove(data.albumID)) {
			save();
		}
	}
}
