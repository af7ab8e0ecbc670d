/*
 * Fetches the user's saved list with the getSavList action and keeps it in mData as GetSavListData
 * records. refresh(String ids) hands the ids to the base refresh, and getExtParam turns a non-null
 * extra into an ids parameter. Only a handler reaches the base page, no file cache is used, and
 * results come back with message codes 1660 to 1662.
 */
package cn.soltetro.protocol;

import android.os.Handler;

import cn.soltetro.utils.JsonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 协议：get sub list（获取用户的收藏列表）
 * 
 *请求参数：{"action":"getSavList"}
 */
// 协议名称		>>>>收藏电台列表
public class GetSavListPage extends BaseProtocolPage
{
	private static final long serialVersionUID = 1L;
	public final static int MSG_WHAT_OK = 1660;
	public final static int MSG_WHAT_FAIL = 1661;
	public final static int MSG_WHAT_DATA_NOT_CHANGE = 1662;

	public ArrayList<GetSavListData> mData;
	
	public GetSavListPage(Handler handler)
	{
		super(null, null, handler, null);

		if (this.mData == null)
			this.mData = new ArrayList<GetSavListData>();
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
	public int getMsgWhatDataNotChange()
	{
		return MSG_WHAT_DATA_NOT_CHANGE;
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
		return "getSavList";
	}
	
	@Override
	public String getExtParam(Object ext)
	{
		// Example: an ext of "5,9" gives "ids=5,9". Any non-null object is turned into text by
		// string concatenation, and null sends no parameter.
		return (ext != null)?"ids="+ext:"";
	}

	@Override
	public Object parserJson(byte[] bt)
	{
		ArrayList<GetSavListData> result = null;
		JSONArray data = getJsonArray(bt);
		
		if (data != null)
		{
			result = new ArrayList<GetSavListData>();
			for (int i = 0; i < data.length(); i++)
			{
				GetSavListData savData = new GetSavListData();
				
				// 解析JSON
				JSONObject itemObj = JsonUtils.getJsonObject(data, i);
				savData.parse(itemObj);
				result.add(savData);
			}
		}

		return result;
	}
	
	@Override
	void setData(Object obj)
	{
		this.mData = (ArrayList<GetSavListData>)obj;
	}

	/**
	 * This overload only forwards the ids to the base refresh as its extra value.
	 */
	public void refresh(String ids)
	{
		super.refresh(ids);
	}

}
