/*
 * Requests the getHotSearchWords action and flattens the reply into a list of words in
 * searchWords. Only the first object of the reply array is read, and its keywords array supplies
 * the strings. The user id and session given to the constructor are not passed on. Replies may be
 * cached to file, and results use message codes 230 to 232.
 */
package cn.soltetro.protocol;

import InternetRadio.all.lib.BaseFragmentActivity;

import android.os.Handler;

import cn.soltetro.utils.JsonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取热词
 * 
 *{
 *"action":"getHotSearchWords"
 *}
 */
//    协议名称     >>>>获取热词

@SuppressWarnings("unchecked")
public class HotSearchWordsPage extends BaseProtocolPage {
	private static final long serialVersionUID = 1L;
	public final static int MSG_WHAT_OK = 230;
	public final static int MSG_WHAT_FAIL = 231;
	public final static int MSG_WHAT_DATA_NOT_CHANGE = 232;

	public ArrayList<String> searchWords;

	public HotSearchWordsPage(String userId, String session, Handler handler,
			BaseFragmentActivity ctx) {
		// userId and session are dropped here; the base page receives null for both.
		super(null, null, handler, ctx, true);

		if (this.searchWords == null)
			this.searchWords = new ArrayList<String>();
	}

	@Override
	public boolean supportCacheFile() {
		return true;
	}

	@Override
	public int getMsgWhatOk() {
		return MSG_WHAT_OK;
	}

	@Override
	public int getMsgWhatError() {
		return MSG_WHAT_FAIL;
	}

	@Override
	public String getActionName() {
		// 协议名称
		return "getHotSearchWords";
	}

	@Override
	public String getExtParam(Object ext) {
		return "";
	}

	@Override
	public Object parserJson(byte[] bt) {
		ArrayList<String> result = null;
		JSONArray data = getJsonArray(bt);

		if (data != null) {
			result = new ArrayList<String>();
			// An empty reply array yields an empty list rather than null, and objects after the
			// first are ignored.
			if (data.length() > 0) {
				JSONObject itemObj = JsonUtils.getJsonObject(data, 0);
				JSONArray item = JsonUtils.getJsonArray(itemObj, "keywords");
				// Adds one string per keywords element, in array order.
				for (int j = 0; j < item.length(); j++) {
					String words = JsonUtils.getString(item, j);
					result.add(words);
				}
			}

		}

		return result;
	}

	@Override
	void setData(Object obj) {
		this.searchWords = (ArrayList<String>) obj;
	}

	@Override
	public int getMsgWhatDataNotChange() {
		return MSG_WHAT_DATA_NOT_CHANGE;
	}

}
