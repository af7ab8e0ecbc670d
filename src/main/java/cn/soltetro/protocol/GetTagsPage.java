/*
 * Requests the getTags action with parameters from an UpGetTagsData and turns the reply into
 * GetTagsData items in mData. The reply must be an array holding exactly one object. That object's
 * record_type and type_id go into private fields, and its values array becomes the tag list.
 * Replies may be cached to file, and results use message codes 1200 to 1202.
 */
package cn.soltetro.protocol;

import InternetRadio.all.lib.BaseFragmentActivity;

import android.os.Handler;

import cn.soltetro.utils.JsonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * get tags（获取标签列表）
 */
// 协议名称		>>>>获取标签列表
/** 需缓存文件 */
public class GetTagsPage extends BaseProtocolPage
{
	private static final long serialVersionUID = 1L;
	public final static int MSG_WHAT_OK = 1200;
	public final static int MSG_WHAT_FAIL = 1201;
	public final static int MSG_WHAT_DATA_NOT_CHANGE = 1202;
	
	/**
	 * Written only by parserJson, from the single reply object, as a side effect of parsing.
	 */
	private String record_type;
	private String type_id;
	public ArrayList<GetTagsData> mData;
	
	public GetTagsPage(String user_uid, UpGetTagsData upData, Handler handler, BaseFragmentActivity ctx, boolean dataShow)
	{
		super(user_uid, upData, handler, ctx, dataShow);

		if (this.mData == null)
			this.mData = new ArrayList<GetTagsData>();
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
		return "getTags";
	}
	
	@Override
	public String getExtParam(Object ext)
	{
		// The instanceof test already rejects null. Any other type sends no parameters instead of
		// failing.
		if (ext != null && ext instanceof UpGetTagsData)
		{
			UpGetTagsData upData = (UpGetTagsData)ext;
			return upData.getUploadString();
		}
		else
		{
			return "";
		}
	}

	@Override
	public Object parserJson(byte[] bt)
	{
		ArrayList<GetTagsData> result = null;
		JSONArray data = getJsonArray(bt);
		
		// Any other length, such as an empty array or two objects, gives null and leaves
		// record_type and type_id as they were.
		if (data != null && data.length() == 1)
		{
			// 只需要解析字典部分
			JSONObject itemObj = JsonUtils.getJsonObject(data, 0);
			record_type = JsonUtils.getString(itemObj, "record_type");
			type_id = JsonUtils.getString(itemObj, "type_id");
			JSONArray values = JsonUtils.getJsonArray(itemObj, "values");
			// A missing values array also gives null, while an empty values array gives an empty
			// list.
			if (values != null)
			{
				result = new ArrayList<GetTagsData>();
				for (int i = 0; i < values.length(); i++)
				{
					GetTagsData singleData = new GetTagsData();
					result.add(singleData);
					// 解析JSON
					itemObj = JsonUtils.getJsonObject(values, i);
					singleData.parse(itemObj);
				}
			}
		}

		return result;
	}
	
	@Override
	void setData(Object obj)
	{
		this.mData = (ArrayList<GetTagsData>)obj;
	}

	@Override
	public int getMsgWhatDataNotChange()
	{
		return MSG_WHAT_DATA_NOT_CHANGE;
	}

}
