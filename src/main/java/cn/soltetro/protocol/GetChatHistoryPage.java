/*
 * Requests the getChatRoomLog action with parameters from an UpChatHistoryData and parses each
 * element of the JSON array reply into a ChatHistoryListData kept in mData. It uses the
 * four-argument BaseProtocolPage constructor, has no cache file and reports through message codes
 * 720 to 722.
 */
package cn.soltetro.protocol;

import InternetRadio.all.lib.BaseFragmentActivity;

import android.os.Handler;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取聊天室历史记录
 */
public class GetChatHistoryPage extends BaseProtocolPage{

	private static final long serialVersionUID = 1L;
	
	public static final int MSG_WHAT_OK = 720;

    public static final int MSG_WHAT_FAIL = 721;
    
    public static final int MSG_WHAT_DATA_NOT_CHANGE = 722;

	public ArrayList<ChatHistoryListData> mData;

	public GetChatHistoryPage(String url, UpChatHistoryData id, Handler msgHandler,
			BaseFragmentActivity baseFragmentActivity) {
		super(url, id, msgHandler, baseFragmentActivity);
		if (mData == null) {
			mData = new ArrayList<ChatHistoryListData>();
		}
	}

    /**
     * 子类是否使用cache文件
     */
    public boolean supportCacheFile() {
        return false;
    }
	
	@Override
	public int getMsgWhatOk() {
		return MSG_WHAT_OK;
	}

	@Override
	public int getMsgWhatError() {
		return MSG_WHAT_FAIL;
	}

	 /**
     * 服务器请求的动作名称
     */
	@Override
	public String getActionName() {
		return "getChatRoomLog";
	}

	@Override
	public String getExtParam(Object param) {
		// A null request object gives an empty parameter string.
		String usParam = "";
		UpChatHistoryData data = (UpChatHistoryData)param;
		if(data != null)
		{
			usParam = data.getUploadString();
		}
		return usParam;
	}

	@Override
	public Object parserJson(byte[] result) {
		Object retObj = null;
		JSONArray array = getJsonArray(result);
		if (array != null) {
			retObj = new ArrayList<ChatHistoryListData>();
			final int count = array.length();
			for (int i = 0; i < count; i++) {
				// A JSONException on one element is printed and only that element is skipped, and
				// the loop goes on with the rest.
				try {
					// array.get throws JSONException when the index holds no value, and the cast
					// requires each element to be a JSONObject.
					JSONObject jsonItem = (JSONObject) array.get(i);
					
					ChatHistoryListData itemData = new ChatHistoryListData();
					itemData.parse(jsonItem);
					((ArrayList<ChatHistoryListData>)retObj).add(itemData);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}	
		}
		return retObj;
	}
	@Override
	void setData(Object obj) {
		mData = (ArrayList<ChatHistoryListData>) obj;
	}

	@Override
	public int getMsgWhatDataNotChange() {
		return MSG_WHAT_DATA_NOT_CHANGE;
	}
}
