package cn.soltetro.utils;

import InternetRadio.all.lib.SolteTroApplication;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * Auto-download switch per subscribed album. SubscribeManager asks shouldDownload(albumId) before
 * it queues an album's new chapters; an album is on unless its switch was stored as off. When an
 * album is unsubscribed its entry is removed (remove), so a later subscription starts fresh.
 * Entries live in the shared preferences "album_checker" (albumId -&gt; boolean).
 */
public class AlbumChecker {
	/**
	 * Each entry maps an album id to its switch; a missing key reads as on.
	 */
	private static final String PREFS = "album_checker";

	private static AlbumChecker instance;

	/**
	 * Lazily created, and synchronized so two threads can't make two instances.
	 */
	public static synchronized AlbumChecker getInstance() {
		if (instance == null) {
			instance = new AlbumChecker();
		}
		return instance;
	}

	private AlbumChecker() {
	}

	/**
	 * Null while the application context is not set yet.
	 */
	private SharedPreferences prefs() {
		Context ctx = SolteTroApplication.mContext;
		return ctx == null ? null : ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	/**
	 * An empty id is never downloaded. Without preferences, or with no stored entry, the answer is
	 * true.
	 */
	public synchronized boolean shouldDownload(String albumId) {
		if (TextUtils.isEmpty(albumId)) {
			return false;
		}
		SharedPreferences sp = prefs();
		return sp == null || sp.getBoolean(albumId, true);
	}

	/**
	 * Removing the key, rather than storing true, puts the album back to the default.
	 */
	public synchronized void remove(String albumId) {
		SharedPreferences sp = prefs();
		if (sp != null && !TextUtils.isEmpty(albumId)) {
			sp.edit().remove(albumId).apply();
		}
	}
}
