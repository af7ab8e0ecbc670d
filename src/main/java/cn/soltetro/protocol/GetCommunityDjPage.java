/*
 * Requests the GetCommunityDj action and parses every element of the JSON array reply into a
 * PostsCommunityInfo kept in mDatas, with no filtering. Only a handler is given to the base
 * constructor, and the cache file is off. refresh sends a djd paging parameter through the base
 * refresh.
 */
package cn.soltetro.protocol;

import android.os.Handler;

import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.JsonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

//获取社区最新DJ
public class GetCommunityDjPage extends BaseProtocolPage{

	private static final long serialVersionUID = 1L;
	
	public static final int MSG_WHAT_OK = 22150;
    public static final int MSG_WHAT_FAIL = 22151;
    public static final int MSG_WHAT_DATA_NOT_CHANGE = 22152;

	public ArrayList<PostsCommunityInfo> mDatas;
	public GetCommunityDjPage(Handler msgHandler) {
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
		return "GetCommunityDj";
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
			// Null when the reply has no array; otherwise one entry per element, so an empty array
			// gives an empty list.
			retObj = new ArrayList<PostsCommunityInfo>();
			final int count = array.length();
			for (int i = 0; i < count; i++) {
				JSONObject jsonObject = JsonUtils.getJsonObject(array, i);
				PostsCommunityInfo itemData = new PostsCommunityInfo();
				itemData.parse(jsonObject);
				((ArrayList<PostsCommunityInfo>)retObj).add(itemData);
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
	public void refresh(String djd) {
		// A fresh buffer per call, so djd is the only parameter built here.
		StringBuffer params = new StringBuffer();
		CommUtils.appendParam(params, "djd", djd);
		super.refresh(params.toString());//父类刷新
	}
}
