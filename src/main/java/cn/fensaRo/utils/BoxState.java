package cn.fensaRo.utils;

import org.json.JSONObject;

/**
 * What the box plays, as answered to GET_PLAY_STATE: source ("LOCAL", "SOURCE&lt;n&gt;", ...), item id,
 * state ("play", "pause", "loading", "stop"), url and the play-name JSON (data) of the item.
 */
public class BoxState {
	public String source;
	public String id;
	public String url;
	/**
	 * The state is one of the four strings; compare it with equals.
	 */
	public String state;
	public JSONObject data;
}
