/*
 * Requests the getKlPhp action and keeps the "text" value of each object in the reply array as a
 * string list in mData; getKlPhpData hands out the first of them. It sends the user id but no
 * session or extra parameters. It never caches to file and reports with message codes 9430 to
 * 9432.
 */
package cn.soltetro.protocol;

import InternetRadio.all.lib.BaseFragmentActivity;

import android.os.Handler;

import cn.soltetro.utils.JsonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetKlPhpProtocol extends BaseProtocolPage
{
	private static final long serialVersionUID = 1L;
	// 推送刷新时间5*60秒
	public static final int DefalutPushDuration = 5 * 60;
	
	public final static int MSG_WHAT_OK = 9430;
	public final static int MSG_WHAT_FAIL = 9431;
	public final static int MSG_WHAT_DATA_NOT_CHANGE = 9432;

	public ArrayList<String> mData;
	
	public GetKlPhpProtocol(String user_uid, Handler handler, BaseFragmentActivity ctx)
	{
		super(user_uid, null, handler, ctx);

		if (this.mData == null)
			this.mData = new ArrayList<String>();
	}
	
	public String getKlPhpData()
	{
		// Only the first text is returned; an empty list, as before any reply, gives null.
		if (mData.size() > 0)
			return mData.get(0);
		else
			return null;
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
	public String getActionName()
	{
		// 协议名称
		return "getKlPhp";
	}
	
	@Override
	public String getExtParam(Object ext)
	{
		return "";
	}

	@Override
	public Object parserJson(byte[] bt)
	{
		ArrayList<String> result = null;
		JSONArray data = getJsonArray(bt);
		
		if (data != null)
		{
			result = new ArrayList<String>();
			for (int i = 0; i < data.length(); i++)
			{
				// 解析JSON
				JSONObject itemObj = JsonUtils.getJsonObject(data, i);
				
				// Each array element adds exactly one string, in array order, whatever else the
				// object holds.
				result.add(JsonUtils.getString(itemObj, "text"));
			}
		}

		return result;
	}
	
	@Override
	void setData(Object obj)
	{
		this.mData = (ArrayList<String>)obj;
	}

	@Override
	public int getMsgWhatDataNotChange()
	{
		return MSG_WHAT_DATA_NOT_CHANGE;
	}

}
