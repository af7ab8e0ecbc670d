/*
 * Fetches user info under action "getUserInfo" with an optional run value. It parses the reply
 * array into UserInfoData entries that setData stores in mData, and it never uses the cache file.
 */
package cn.soltetro.protocol;

import InternetRadio.all.lib.BaseFragmentActivity;

import android.os.Handler;

import cn.soltetro.utils.AppLog;
import cn.soltetro.utils.JsonUtils;

import java.util.ArrayList;

import org.json.JSONArray;

public class UserInfoPage extends BaseProtocolPage
{
	private static final long serialVersionUID = 1L;
	/**
	 * Success, failure and unchanged-data codes, distinct from the other pages' codes here.
	 */
	public static final int MSG_WHAT_OK = 330;
	public static final int MSG_WHAT_FAIL = 331;
	public static final int MSG_WHAT_DATA_NOT_CHANGE = 332;

	public ArrayList<UserInfoData> mData;

	public UserInfoPage(String localFile, Handler handler,
			BaseFragmentActivity activity)
	{
		super(localFile, null, handler, activity);
		// mData has no initializer, so a list assigned during the base constructor survives;
		// otherwise it starts empty and is not null before the first reply.
		if (mData == null)
		{
			mData = new ArrayList<UserInfoData>();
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
		return "getUserInfo";
	}

	@Override
	public String getExtParam(Object upData)
	{
		// Null upData adds no parameter; otherwise a string "abc" yields "run=abc".
		return upData != null ? ("run=" + (String) upData) : "";
	}

	@Override
	public Object parserJson(byte[] jsonByte)
	{
		ArrayList<UserInfoData> backUserInfoData = null;
		JSONArray jsonArray = getJsonArray(jsonByte);
		// A body without an array returns null, and an empty array gives an empty list.
		if (jsonArray != null)
		{
			backUserInfoData = new ArrayList<UserInfoData>();
			AppLog.debug(UserInfoPage.class, "parserJson " + new String(jsonByte) );
			for (int i = 0; i < jsonArray.length(); i++)
			{
				UserInfoData data = new UserInfoData();
				backUserInfoData.add(data);
				data.parse(JsonUtils.getJsonObject(jsonArray, i));
			}
		}

		return backUserInfoData;
	}

	@SuppressWarnings("unchecked")
	@Override
	void setData(Object data)
	{
		mData = (ArrayList<UserInfoData>) data;
	}
}
