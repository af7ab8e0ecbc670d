package cn.soltetro.utils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Turns one iFlytek dictation result (RecognizerResult.getResultString()) into plain text. The
 * result is JSON: {"sn":1,"ls":false,"ws":[{"bg":0,"cw":[{"w":"今天","sc":0}]},...]}; the text is
 * the first candidate word ("cw"[0]."w") of every segment in "ws", joined.
 */
public class VoiceResultParser {

	public static String parse(String json) {
		StringBuffer sb = new StringBuffer();
		// Null input gives empty text.
		if (json == null) {
			return "";
		}
		try {
			JSONObject root = new JSONObject(json);
			JSONArray words = root.optJSONArray("ws");
			if (words != null) {
				for (int i = 0; i < words.length(); i++) {
					JSONObject seg = words.optJSONObject(i);
					if (seg == null) {
						continue;
					}
					JSONArray cw = seg.optJSONArray("cw");
					// A segment without candidates adds nothing; only the first candidate of each
					// segment is used.
					if (cw != null && cw.length() > 0) {
						JSONObject first = cw.optJSONObject(0);
						if (first != null) {
							sb.append(first.optString("w", ""));
						}
					}
				}
			}
		} catch (Exception e) {
			// Invalid JSON is logged, and the text gathered so far is returned, usually empty.
			AppLog.error("VoiceResultParser " + e);
		}
		return sb.toString();
	}
}
