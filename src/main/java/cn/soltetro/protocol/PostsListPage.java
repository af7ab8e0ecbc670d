package cn.soltetro.protocol;

import InternetRadio.all.lib.BaseFragmentActivity;

import android.os.Handler;

import cn.soltetro.utils.JsonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 描述：社区帖子列表，参数 "mid=社区id"（action=getPostsList）
 */
public class PostsListPage extends BaseProtocolPage {
    private static final long serialVersionUID = 1L;
    public static final int MSG_WHAT_OK = 1500;
    public static final int MSG_WHAT_FAIL = 1501;
    public static final int MSG_WHAT_DATA_NOT_CHANGE = 1502;

    public ArrayList<PostInfoData> mData;

    public PostsListPage(String url, Handler msgHandler, BaseFragmentActivity act) {
        super(url, null, msgHandler, act);
        // mData has no initializer, so a list set during the super constructor is kept; only fill
        // in an empty one when nothing was set.
        if (mData == null) {
            mData = new ArrayList<PostInfoData>();
        }
    }

    @Override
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

    @Override
    public int getMsgWhatDataNotChange() {
        return MSG_WHAT_DATA_NOT_CHANGE;
    }

    @Override
    public String getActionName() {
        return "getPostsList";
    }

    @Override
    public String getExtParam(Object param) {
        // Only a String passes through as extra query text; null or any other type sends no extra
        // parameters.
        return param instanceof String ? (String) param : "";
    }

    @Override
    public Object parserJson(byte[] reply) {
        JSONArray array = getJsonArray(reply);
        // No reply array gives null rather than an empty list.
        if (array == null) {
            return null;
        }
        ArrayList<PostInfoData> list = new ArrayList<PostInfoData>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject jo = JsonUtils.getJsonObject(array, i);
            // Entries that are not objects are skipped, so the list can be shorter than the array.
            if (jo != null) {
                PostInfoData item = new PostInfoData();
                item.parse(jo);
                list.add(item);
            }
        }
        return list;
    }

    @Override
    void setData(Object obj) {
        // Unchecked cast: obj must be the list built by parserJson.
        mData = (ArrayList<PostInfoData>) obj;
    }
}
