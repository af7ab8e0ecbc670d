/*
 * Sends a third-party login request under action "userLoginByThirdParty", with parameters from
 * UpLoginByThirdPartyData. It turns the reply array into UserInfoData entries, one per element,
 * and setData stores them in mData; no cache file is used.
 */
package cn.soltetro.protocol;

import InternetRadio.all.lib.BaseFragmentActivity;

import android.os.Handler;

import cn.soltetro.utils.AppLog;
import cn.soltetro.utils.JsonUtils;

import java.util.ArrayList;

import org.json.JSONArray;

public class UserLoginByThirdPartyPage extends BaseProtocolPage
{
	private static final long serialVersionUID = 1L;
	public static final int MSG_WHAT_OK = 1330;
	public static final int MSG_WHAT_FAIL = 1331;
	public static final int MSG_WHAT_DATA_NOT_CHANGE = 1332;

	public ArrayList<UserInfoData> mData;

	public UserLoginByThirdPartyPage(String localFile, Handler handler,
			BaseFragmentActivity activity)
	{
		super(localFile, null, handler, activity);
		// Keeps any list assigned during the base constructor, since the field has no initializer;
		// otherwise it starts empty.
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
		return "userLoginByThirdParty";
	}

	@Override
	public String getExtParam(Object upData)
	{
		// Null upData sends no extra parameters.
		return upData != null ? ((UpLoginByThirdPartyData) upData)
				.getUploadString() : "";
	}

	@Override
	public Object parserJson(byte[] jsonByte)
	{
		AppLog.debug( "UserLoginByThirdPartyPage parserJson " + new String(jsonByte));
		ArrayList<UserInfoData> backUserInfoData = null;
		JSONArray jsonArray = getJsonArray(jsonByte);
		// Null when the body holds no array. Each element is added and then parsed, so an array of
		// n objects yields n entries in array order.
		if (jsonArray != null)
		{
			backUserInfoData = new ArrayList<UserInfoData>();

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
