package cn.soltetro.utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import cn.soltetro.protocol.Action;

/**
 * Null-safe readers for org.json objects: a missing key or a wrong type gives "" / 0 / false /
 * null instead of an exception.
 */
public class JsonUtils {

	public static String getString(JSONObject json, String key) {
		// isNull is true both for a missing key and for an explicit JSON null, so a null value
		// gives "" rather than the text "null".
		if (json == null || key == null || json.isNull(key)) {
			return "";
		}
		return json.optString(key, "");
	}

	public static String getString(JSONArray array, int index) {
		// An index outside 0..length-1 or a null entry gives "", never an exception.
		if (array == null || index < 0 || index >= array.length() || array.isNull(index)) {
			return "";
		}
		return array.optString(index, "");
	}

	public static int getInt(JSONObject json, String key) {
		if (json == null || key == null || json.isNull(key)) {
			return 0;
		}
		Object value = json.opt(key);
		if (value instanceof Number) {
			return ((Number) value).intValue();
		}
		// A non-numeric value, for example the string "12", is handed to CommUtils.parseInt as
		// text.
		return CommUtils.parseInt(String.valueOf(value));
	}

	public static boolean getBoolean(JSONObject json, String key) {
		if (json == null || key == null || json.isNull(key)) {
			return false;
		}
		Object value = json.opt(key);
		if (value instanceof Boolean) {
			return (Boolean) value;
		}
		String s = String.valueOf(value).trim();
		// Only "true" (any case) or "1" count as true; every other string gives false.
		return "true".equalsIgnoreCase(s) || "1".equals(s);
	}

	public static JSONObject getJsonObject(JSONObject json, String key) {
		if (json == null || key == null) {
			return null;
		}
		Object value = json.opt(key);
		if (value instanceof JSONObject) {
			return (JSONObject) value;
		}
		// A nested object stored as a JSON string is parsed too. A string that starts with "{" but
		// does not parse gives null.
		if (value instanceof String && ((String) value).trim().startsWith("{")) {
			try {
				return new JSONObject((String) value);
			} catch (JSONException e) {
				return null;
			}
		}
		return null;
	}

	public static JSONObject getJsonObject(JSONArray array, int index) {
		if (array == null || index < 0 || index >= array.length()) {
			return null;
		}
		// optJSONObject gives null for an entry that is not an object.
		return array.optJSONObject(index);
	}

	public static JSONArray getJsonArray(JSONObject json, String key) {
		if (json == null || key == null) {
			return null;
		}
		Object value = json.opt(key);
		if (value instanceof JSONArray) {
			return (JSONArray) value;
		}
		if (value instanceof String && ((String) value).trim().startsWith("[")) {
			try {
				return new JSONArray((String) value);
			} catch (JSONException e) {
				return null;
			}
		}
		return null;
	}

	/**
	 * Appends one Action per entry of the object's "action" array.
	 */
	public static void parseActions(ArrayList<Action> list, JSONObject json) {
		// A null json gives a null array below and also appends nothing.
		if (list == null) {
			return;
		}
		JSONArray arr = getJsonArray(json, "action");
		if (arr == null) {
			return;
		}
		for (int i = 0; i < arr.length(); i++) {
			JSONObject actionObj = getJsonObject(arr, i);
			// Entries that are not objects are skipped, so the list can grow by fewer than
			// arr.length() items.
			if (actionObj == null) {
				continue;
			}
			Action item = new Action();
			item.parse(actionObj);
			list.add(item);
		}
	}

	/** Reads one name out of a play-name JSON such as {"cnm":"...","an":"..."}; "" when it lacks the key. */
	public static String formatName(JSONObject json, String key) {
		return getString(json, key);
	}
}
