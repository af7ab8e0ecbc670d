/*
 * Requests action "vehicleUsers" with the parameter string of the UpVehicleUsersPageData given at
 * construction, and it allows the cache file. setData stores whatever parserJson returns in mData.
 */
package cn.soltetro.protocol;

import InternetRadio.all.lib.BaseFragmentActivity;

import android.os.Handler;

import java.util.ArrayList;

import org.json.JSONArray;

public class VehicleUsersPage extends BaseProtocolPage
{
	private static final long serialVersionUID = 1L;
	/**
	 * Success, failure and unchanged-data codes, distinct from the other pages' codes here.
	 */
	public static final int MSG_WHAT_OK = 700;
	public static final int MSG_WHAT_FAIL = 701;
	public static final int MSG_WHAT_DATA_NOT_CHANGE = 702;
	
	public ArrayList<String> mData;

	public VehicleUsersPage(UpVehicleUsersPageData upData, Handler handler,
			BaseFragmentActivity activity)
	{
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
		return "vehicleUsers";
	}

	@Override
	public String getExtParam(Object upData)
	{
		return upData != null ? ((UpVehicleUsersPageData) upData)
				.getUploadString() : "";
	}

	@Override
	public Object parserJson(byte[] jsonByte)
	{
		JSONArray jsonArray = getJsonArray(jsonByte);
		// Null when no array is found; otherwise an empty list, whatever the array holds.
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
