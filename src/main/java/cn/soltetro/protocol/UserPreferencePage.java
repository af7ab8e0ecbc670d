/*
 * Requests action "userPreference" with parameters from the UpUserPreferencePageData given at
 * construction, and it allows the cache file. The reply only decides whether mData gets null or an
 * empty list of strings.
 */
package cn.soltetro.protocol;

import InternetRadio.all.lib.BaseFragmentActivity;

import android.os.Handler;

import java.util.ArrayList;

import org.json.JSONArray;

public class UserPreferencePage extends BaseProtocolPage
{
	private static final long serialVersionUID = 1L;
	public static final int MSG_WHAT_OK = 640;
	public static final int MSG_WHAT_FAIL = 641;
	public static final int MSG_WHAT_DATA_NOT_CHANGE = 642;
	
	public ArrayList<String> mData;

	public UserPreferencePage(UpUserPreferencePageData upData, Handler handler,
			BaseFragmentActivity activity)
	{
		// No local file name is given; the request data goes to the base class instead.
		super(null, upData, handler, activity);
		// A list already assigned during the base constructor is kept; otherwise mData starts
		// empty.
		if (mData == null)
		{
			mData = new ArrayList<String>();
		}
	}

	@Override
	public boolean supportCacheFile()
	{
		return true;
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
		return "userPreference";
	}

	@Override
	public String getExtParam(Object upData)
	{
		return upData != null ? ((UpUserPreferencePageData) upData)
				.getUploadString() : "";
	}

	@Override
	public Object parserJson(byte[] jsonByte)
	{
		JSONArray jsonArray = getJsonArray(jsonByte);
		// A body without an array gives null. An array of any length gives a new empty list,
		// because its elements are not read.
		if (jsonArray == null)
			return null;

		ArrayList<String> backData = new ArrayList<String>();
		return backData;
	}

	@SuppressWarnings("unchecked")
	@Override
	void setData(Object data)
	{
		mData = (ArrayList<String>) data;
	}
}
