/*
 * Requests the getConf action and turns its reply into a list of GetConfData items held in datas.
 * Only a handler reaches the base page, and no extra parameters are sent. Replies may be cached to
 * file, and results are reported with message codes 6630 to 6632. parserJson builds the list from
 * the reply array, and setData casts that same list type back into datas.
 */
package cn.soltetro.protocol;

import android.os.Handler;

import cn.soltetro.utils.JsonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 协议：get conf（获取配置信息）
 * 
 *请求参数：{"action":"getConf"}
 */
/** 需缓存文件 */
 public class GetConfPage extends BaseProtocolPage
{
	private static final long serialVersionUID = 1L;
	public final static int MSG_WHAT_OK = 6630;
	public final static int MSG_WHAT_FAIL = 6631;
	public final static int MSG_WHAT_DATA_NOT_CHANGE = 6632;
	
	public ArrayList<GetConfData> datas;
	
	public GetConfPage(Handler handler)
	{
		super(null, null, handler, null);

		// The field has no initializer, so this check keeps any list the base constructor may
		// already have stored and otherwise makes sure datas is not null before the first reply.
		if (this.datas == null)
			this.datas = new ArrayList<GetConfData>();
	}
	
	@Override
	public void refresh(Object ext)
	{
		super.refresh(ext);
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
	public String getActionName()
	{
		// 协议名称
		return "getConf";
	}
	
	@Override
	public String getExtParam(Object ext)
	{
		return "";
	}

	@Override
	public Object parserJson(byte[] bt)
	{
		// A reply without a JSON array gives null, while an empty array gives an empty list.
		ArrayList<GetConfData> result = null;
		JSONArray data = getJsonArray(bt);
		
		if (data != null)
		{
			result = new ArrayList<GetConfData>();
			for (int i = 0; i < data.length(); i++)
			{
				JSONObject itemObj = JsonUtils.getJsonObject(data, i);
				GetConfData item = new GetConfData();
				item.parse(itemObj);
				result.add(item);
			}
		}

		return result;
	}
	
	@Override
	void setData(Object obj)
	{
		this.datas = (ArrayList<GetConfData>)obj;
	}
	
	@Override
	public int getMsgWhatDataNotChange()
	{
		return MSG_WHAT_DATA_NOT_CHANGE;
	}

}
