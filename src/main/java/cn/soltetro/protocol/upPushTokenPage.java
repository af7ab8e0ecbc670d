/*
 * Uploads a push token under action "upPushToken" and reads the first element of the reply array
 * back as a one-string list in mData. The page is built without an activity and uses no cache
 * file.
 */
package cn.soltetro.protocol;

import android.os.Handler;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class upPushTokenPage extends BaseProtocolPage
{
	private static final long serialVersionUID = 1L;
	public static final int MSG_WHAT_OK = 630;
	public static final int MSG_WHAT_FAIL = 631;
	public static final int MSG_WHAT_DATA_NOT_CHANGE = 632;
	public ArrayList<String> mData;

	public upPushTokenPage(String upData, Handler handler)
	{
		super(null, upData, handler, null);
		if (mData == null)
		{
			mData = new ArrayList<String>();
		}
	}

	@Override
	public boolean supportCacheFile()
	{
		return false;
	}

	@Override
	public int getMsgWhatOk()
	{
		return MSG_WHAT_OK;
	}

	@Override
	public int getMsgWhatError()
	{
		return MSG_WHAT_FAIL;
	}

	@Override
	public int getMsgWhatDataNotChange()
	{
		return MSG_WHAT_DATA_NOT_CHANGE;
	}

	@Override
	public String getActionName()
	{
		return "upPushToken";
	}

	@Override
	public String getExtParam(Object upData)
	{
		// The same string is sent as both ptn and cti, so "t" gives "ptn=t&cti=t".
		return "ptn=" + (String) upData + "&cti=" + (String) upData;
	}

	@Override
	public Object parserJson(byte[] jsonByte)
	{
		ArrayList<String> backData = null;
		JSONArray jsonArray = getJsonArray(jsonByte);
		if (jsonArray != null)
		{
			backData = new ArrayList<String>();
			try
			{
				int length = jsonArray.length();
				// An empty array yields an empty list; otherwise only element 0 is kept, converted
				// with toString. A JSONException is caught and leaves the list empty.
				if (length > 0)
				{
					String push_token = jsonArray.get(0).toString();
					backData.add(push_token);
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
		return backData;
	}

	@SuppressWarnings("unchecked")
	@Override
	void setData(Object data)
	{
		mData = (ArrayList<String>) data;
	}
}
