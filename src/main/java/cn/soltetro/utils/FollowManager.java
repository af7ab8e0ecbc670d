package cn.soltetro.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import cn.soltetro.protocol.DjData;
import cn.soltetro.protocol.GeneralBaseData;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Map;

/**
 * Local follow list (关注). The DJ page asks it whether a DJ is followed and adds or cancels a
 * follow. Entries live in the shared preferences "follow", one per followed item, keyed
 * "type:id", the value a small JSON object with the item's name and logo and the user it was
 * followed for.
 */
public class FollowManager {
	public static final int TYPE_DJ = 4;

	public static final int ACTION_ADD = 1;
	public static final int ACTION_CANCEL = 2;

	private static final String PREFS = "follow";

	private static FollowManager instance;

	private final SharedPreferences prefs;

	public static synchronized FollowManager getInstance(Context context) {
		if (instance == null) {
			instance = new FollowManager(context.getApplicationContext());
		}
		return instance;
	}

	private FollowManager(Context context) {
		prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	/**
	 * Example: a DJ with id "123" is stored under "4:123".
	 */
	private static String key(int type, String id) {
		return type + ":" + id;
	}

	/**
	 * Number of follow entries held for this item (any type), so &gt; 0 means followed.
	 */
	public synchronized int findFollow(GeneralBaseData data) {
		if (data == null || TextUtils.isEmpty(data.id)) {
			return 0;
		}
		int count = 0;
		// Matches the id under every type, so the same id followed under two types gives 2.
		String suffix = ":" + data.id;
		for (Map.Entry<String, ?> e : prefs.getAll().entrySet()) {
			if (e.getKey().endsWith(suffix)) {
				count++;
			}
		}
		return count;
	}

	/**
	 * Adds (ACTION_ADD) or removes (ACTION_CANCEL) the follow of data under type. userId names
	 * the user the follow is kept for ("" for this device). Returns whether the list was changed.
	 */
	public synchronized boolean updateFollow(GeneralBaseData data, int type, String userId, int action) {
		if (data == null || TextUtils.isEmpty(data.id)) {
			return false;
		}
		String k = key(type, data.id);
		if (action == ACTION_ADD) {
			// An existing follow is left as it is, keeping its first time and user.
			if (prefs.contains(k)) {
				return false;
			}
			JSONObject jo = new JSONObject();
			try {
				jo.put("id", data.id);
				jo.put("name", data.name == null ? "" : data.name);
				jo.put("logo", data.logo == null ? "" : data.logo);
				jo.put("uid", userId == null ? "" : userId);
				jo.put("time", System.currentTimeMillis());
			} catch (Exception e) {
				// A failed put leaves the fields set so far, and the entry is still saved.
				AppLog.error("FollowManager " + e);
			}
			// commit writes at once and returns whether the write succeeded.
			return prefs.edit().putString(k, jo.toString()).commit();
		} else if (action == ACTION_CANCEL) {
			if (!prefs.contains(k)) {
				return false;
			}
			return prefs.edit().remove(k).commit();
		}
		// Any other action changes nothing.
		return false;
	}

	/**
	 * The followed DJs (entries of TYPE_DJ), each with the id, name and logo kept for it.
	 */
	public synchronized ArrayList<DjData> getFollowedDjs() {
		ArrayList<DjData> list = new ArrayList<DjData>();
		// Prefix "4:"; keys of every other type are skipped.
		String prefix = key(TYPE_DJ, "");
		for (Map.Entry<String, ?> e : prefs.getAll().entrySet()) {
			if (!e.getKey().startsWith(prefix)) {
				continue;
			}
			try {
				// A value that is not valid JSON is logged and skipped, and the other entries are
				// still returned.
				JSONObject jo = new JSONObject(String.valueOf(e.getValue()));
				DjData dj = new DjData();
				dj.id = jo.optString("id");
				dj.name = jo.optString("name");
				dj.logo = jo.optString("logo");
				list.add(dj);
			} catch (Exception ex) {
				AppLog.error("FollowManager " + ex);
			}
		}
		return list;
	}
}
