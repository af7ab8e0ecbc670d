/*
 * Loads welcome ads under action "getWelcomeInfo", with the request string taken from
 * UpWelcomeInfoData. Each element of the reply array becomes a WelcomeAd, setData stores the list
 * in mData, and getWelcomeAd hands out its first entry. No cache file is used.
 */
package cn.soltetro.protocol;

import InternetRadio.all.bean.WelcomeAd;
import InternetRadio.all.lib.BaseFragmentActivity;

import android.os.Handler;

import cn.soltetro.utils.JsonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class WelcomeInfoProtocol extends BaseProtocolPage
{
	private static final long serialVersionUID = 1;

	public static final int MSG_WHAT_OK = 470;
	public static final int MSG_WHAT_FAIL = 471;
	public static final int MSG_WHAT_DATA_NOT_CHANGE = 472;

	public ArrayList<WelcomeAd> mData;

	/**
	 * isNewContext goes unchanged to the base constructor, the only page here that uses that
	 * five-argument form.
	 */
	public WelcomeInfoProtocol(UpWelcomeInfoData upWelcomeInfoData,
			Handler handler, BaseFragmentActivity activity, boolean isNewContext)
	{
		// 初始化父对象
		super(null, upWelcomeInfoData, handler, activity, isNewContext);

		if (mData == null)
		{
			mData = new ArrayList<WelcomeAd>();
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
		return "getWelcomeInfo";
	}

	@Override
	public String getExtParam(Object upData)
	{
		UpWelcomeInfoData upWelcomeInfoData = (UpWelcomeInfoData) upData;
		// Null request data gives an empty parameter string.
		return upWelcomeInfoData != null ? (upWelcomeInfoData.getUploadString())
				: "";
	}

	@SuppressWarnings("unchecked")
	@Override
	void setData(Object data)
	{
		mData = (ArrayList<WelcomeAd>) data;
	}

	@Override
	public Object parserJson(byte[] jsonByte)
	{
		ArrayList<WelcomeAd> backAD = null;
		JSONArray jsonArray = getJsonArray(jsonByte);
		if (jsonArray != null)
		{
			backAD = new ArrayList<WelcomeAd>();
			// Each ad is added before it is parsed, so list order matches array order. An empty
			// array gives an empty list; a missing array gives null.
			for (int i = 0; i < jsonArray.length(); i++)
			{
				JSONObject object = JsonUtils.getJsonObject(jsonArray, i);
				WelcomeAd ad = new WelcomeAd();
				backAD.add(ad);
				ad.parse(object);
			}
		}

		return backAD;
	}

	public WelcomeAd getWelcomeAd()
	{
		// Returns the first ad, or null when the list is empty; with two ads, the first one comes
		// back.
		return mData.size() > 0 ? mData.get(0) : null;
	}

}
