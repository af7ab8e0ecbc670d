/*
 * Fetches the user's friend list with the getFriends action and keeps it in mData as
 * FriendsPageData items. The user id, session, handler, activity and a true flag go to the base
 * page, and no extra parameters are sent. Replies may be cached to file, and outcomes use message
 * codes 680 to 682. parserJson builds the list, and setData swaps it into mData.
 */
package cn.soltetro.protocol;

import InternetRadio.all.lib.BaseFragmentActivity;

import android.os.Handler;

import cn.soltetro.utils.JsonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 协议：get list（获取用户好友列表）
 * 
 *请求参数：{"action":"getFriends"}
 */
/** 需缓存文件 */
 public class GetFriendListPage extends BaseProtocolPage
{
	private static final long serialVersionUID = 1L;
	public final static int MSG_WHAT_OK = 680;
	public final static int MSG_WHAT_FAIL = 681;
	public final static int MSG_WHAT_DATA_NOT_CHANGE = 682;

	public ArrayList<FriendsPageData> mData;
	
	public GetFriendListPage(String user_uid, String session, Handler handler, BaseFragmentActivity ctx)
	{
		super(user_uid, session, handler, ctx, true);

		// mData starts as an empty list, so readers do not see null before a reply arrives, unless
		// the base constructor has already set it.
		if (this.mData == null)
			this.mData = new ArrayList<FriendsPageData>();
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
		return "getFriends";
	}
	
	@Override
	public String getExtParam(Object ext)
	{
		return "";
	}

	@Override
	public Object parserJson(byte[] bt)
	{
		ArrayList<FriendsPageData> result = null;
		JSONArray data = getJsonArray(bt);
		
		if (data != null)
		{
			result = new ArrayList<FriendsPageData>();
			// Each array element becomes exactly one list entry, in server order.
			for (int i = 0; i < data.length(); i++)
			{
				FriendsPageData getCollList = new FriendsPageData();
				result.add(getCollList);
				
				// 解析JSON
				JSONObject itemObj = JsonUtils.getJsonObject(data, i);
				
				getCollList.parse(itemObj);
			}
		}

		// A reply with no array gives null, and an empty array gives an empty list.
		return result;
	}
	
	@Override
	void setData(Object obj)
	{
		this.mData = (ArrayList<FriendsPageData>)obj;
	}

	@Override
	public int getMsgWhatDataNotChange()
	{
		return MSG_WHAT_DATA_NOT_CHANGE;
	}

}
