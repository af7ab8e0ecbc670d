/*
 * Uploads a user photo under action "upUserPhoto" with the parameter string of UpUserPhotoData,
 * and uses no cache file. The reply is only turned into a JSONArray, and setData discards it, so
 * the page keeps no result.
 */
package cn.soltetro.protocol;

import InternetRadio.all.lib.BaseFragmentActivity;

import android.os.Handler;

public class upUserPhotoPage extends BaseProtocolPage
{
	private static final long serialVersionUID = 1L;
	public static final int MSG_WHAT_OK = 390;
	public static final int MSG_WHAT_FAIL = 391;
	public static final int MSG_WHAT_DATA_NOT_CHANGE = 392;

	public upUserPhotoPage(UpUserPhotoData upData, Handler handler, BaseFragmentActivity activity)
	{
		super(null, upData, handler, activity);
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
		return "upUserPhoto";
	}

	@Override
	public String getExtParam(Object upData)
	{
		return upData != null ? ((UpUserPhotoData) upData)
				.getUploadString() : "";
	}

	@Override
	public Object parserJson(byte[] jsonByte)
	{
		// Returns the array itself, or whatever getJsonArray gives when the body holds none.
		return getJsonArray(jsonByte);
	}

	@Override
	void setData(Object data)
	{
	}
}
