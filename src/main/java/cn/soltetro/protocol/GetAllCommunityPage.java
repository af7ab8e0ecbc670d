/*
 * Requests the getAllCommunity action and parses the JSON array reply into PostsCommunityInfo
 * items in mDatas. An element whose type is "more" goes into moreData instead of the list. The
 * constructor passes only the handler, with null URL, id and activity. refresh builds a pno paging
 * parameter and hands it to the base refresh.
 */
package cn.soltetro.protocol;

import android.os.Handler;
import android.text.TextUtils;

import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.JsonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

//获取全部社区信息
public class GetAllCommunityPage extends BaseProtocolPage{

	private static final long serialVersionUID = 1L;
	
	public static final int MSG_WHAT_OK = 24150;
    public static final int MSG_WHAT_FAIL = 24151;
    public static final int MSG_WHAT_DATA_NOT_CHANGE = 24152;

	public ArrayList<PostsCommunityInfo> mDatas;
	
	/**
	 * Written only by parserJson, which resets it to null on each reply that holds an array, so it
	 * reflects the latest such reply.
	 */
	public MoreData moreData;//全社区界面的一个查看更多
	public GetAllCommunityPage(Handler msgHandler) {
        super(null, null, msgHandler, null);
		if (mDatas == null) {
			mDatas = new ArrayList<PostsCommunityInfo>();
		}
	}

    /**
     * 子类是否使用cache文件
     */
    public boolean supportCacheFile() {
        return false;
    }
	
	@Override
	public int getMsgWhatOk() {
		return MSG_WHAT_OK;
	}

	@Override
	public int getMsgWhatError() {
		return MSG_WHAT_FAIL;
	}

	 /**
     * 服务器请求的动作名称
     */
	@Override
	public String getActionName() {
		return "getAllCommunity";
	}

	@Override
	public String getExtParam(Object param) {
		// param must be non-null, since toString is called on it.
		return param.toString();
	}

	@Override
	public Object parserJson(byte[] result) {
		Object retObj = null;
		JSONArray array = getJsonArray(result);
		if (array != null) {
			retObj = new ArrayList<PostsCommunityInfo>();
			moreData = null;
			final int count = array.length();
			for (int i = 0; i < count; i++) {
				JSONObject jsonObject = JsonUtils.getJsonObject(array, i);
				boolean bMore = false;
				String type = JsonUtils.getString(jsonObject, "type");
				// TextUtils.equals tolerates a missing type. If several "more" elements arrive,
				// the last one wins and none of them reaches the list.
				if(TextUtils.equals(type, "more"))
				{
					bMore = true;
					moreData = new MoreData(); 
					moreData.parse(jsonObject);
				}
				if(!bMore)
				{
					PostsCommunityInfo itemData = new PostsCommunityInfo();
					itemData.parse(jsonObject);
					((ArrayList<PostsCommunityInfo>)retObj).add(itemData);
				}
			}	
		}	
		return retObj;
	}
	/** description: 设置数据
     * @param obj 数据
     * */
	@Override
	void setData(Object obj) {
		mDatas = (ArrayList<PostsCommunityInfo>) obj;
	}

	@Override
	public int getMsgWhatDataNotChange() {
		return MSG_WHAT_DATA_NOT_CHANGE;
	}
	
	/**下一页刷新view*/
	public void refresh(String pno) {
		// A fresh buffer per call, so pno is the only parameter built here.
		StringBuffer params = new StringBuffer();
		CommUtils.appendParam(params, "pno", pno);
		super.refresh(params.toString());//父类刷新
	}
}
