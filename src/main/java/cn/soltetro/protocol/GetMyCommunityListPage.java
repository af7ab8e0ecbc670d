/*
 * Asks for the communities the user takes part in with the getMyCommunityList action and stores
 * them as PostsCommunityInfo items in mDatas. Only a handler reaches the base page. No extra
 * parameters are sent, no file cache is used, and results use message codes 2150 to 2152.
 * parserJson maps each array element to one parsed item, and setData replaces mDatas with that
 * list.
 */
package cn.soltetro.protocol;

import android.os.Handler;

import cn.soltetro.utils.JsonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 协议：get community list（获取用户参与的部落列表）
 * 
 *请求参数：{"action":"getMyCommunityList"}
 */
// 协议名称		>>>>我的部落列表
 public class GetMyCommunityListPage extends BaseProtocolPage
{
	private static final long serialVersionUID = 1L;
	public final static int MSG_WHAT_OK = 2150;
	public final static int MSG_WHAT_FAIL = 2151;
	public final static int MSG_WHAT_DATA_NOT_CHANGE = 2152;

	public ArrayList<PostsCommunityInfo> mDatas;
	
	public GetMyCommunityListPage(Handler handler)
	{
		super(null, null, handler, null);

		// Guarantees a non-null empty list until a reply is installed, while keeping any list the
		// base constructor may have set.
		if (this.mDatas == null)
			this.mDatas = new ArrayList<PostsCommunityInfo>();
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
		return "getMyCommunityList";
	}
	
	@Override
	public String getExtParam(Object ext)
	{
		return "";
	}

	@Override
	public Object parserJson(byte[] bt)
	{
		// Null stays the result when the reply holds no JSON array; an empty array yields an empty
		// list.
		ArrayList<PostsCommunityInfo> result = null;
		JSONArray data = getJsonArray(bt);
		
		if (data != null)
		{
			result = new ArrayList<PostsCommunityInfo>();
			for (int i = 0; i < data.length(); i++)
			{
				PostsCommunityInfo getCollList = new PostsCommunityInfo();
				
				// 解析JSON
				JSONObject itemObj = JsonUtils.getJsonObject(data, i);
				
				getCollList.parse(itemObj);
				
				result.add(getCollList);
			}
		}

		return result;
	}
	
	@Override
	void setData(Object obj)
	{
		this.mDatas = (ArrayList<PostsCommunityInfo>)obj;
	}

	@Override
	public int getMsgWhatDataNotChange()
	{
		return MSG_WHAT_DATA_NOT_CHANGE;
	}

}
