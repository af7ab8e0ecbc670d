package cn.fensaRo.utils;

import org.json.JSONObject;

/**
 * A source bound to a box slot (SOURCE_BIND / SOURCE_QUERY): bindKey is the slot "SOURCE&lt;n&gt;"
 * (0..3 shortcut keys, 4..13 scenes), data the play-name JSON, type 0 live / 1 replay / 2 album,
 * id the item id and url the stream (or "SOLTETRO:" + album details) address.
 */
public class BoxCommand {
	/**
	 * Slots 0..3 are the keys and 4..13 the scenes; for example, "SOURCE4" is the first scene.
	 */
	public String bindKey;
	public JSONObject data;
	public int type;
	public String id;
	public String url;
}
