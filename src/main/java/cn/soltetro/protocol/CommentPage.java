package cn.soltetro.protocol;

import InternetRadio.all.lib.BaseFragmentActivity;

import android.os.Handler;

import cn.soltetro.utils.JsonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 描述：评论列表（action=getCommentList）
 */
public class CommentPage extends BaseProtocolPage {
    private static final long serialVersionUID = 1L;
    public static final int MSG_WHAT_OK = 230;
    public static final int MSG_WHAT_FAIL = 231;
    public static final int MSG_WHAT_DATA_NOT_CHANGE = 232;

    public ArrayList<CommentData> mData;

    public CommentPage(String url, UploadCommentData param, Handler msgHandler, BaseFragmentActivity act) {
        // A value set through setData during super() survives because mData has no initializer.
        // Only a null field is replaced with an empty list.
        super(url, param, msgHandler, act);
        if (mData == null) {
            mData = new ArrayList<CommentData>();
        }
    }

    @Override
    public boolean supportCacheFile() {
        // Comment lists are not cached to file.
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
        return "getCommentList";
    }

    @Override
    public String getExtParam(Object param) {
        // UploadCommentData builds its own upload string and a String is sent unchanged. Null or
        // any other type gives "".
        if (param instanceof UploadCommentData) {
            return ((UploadCommentData) param).getUploadString();
        }
        return param instanceof String ? (String) param : "";
    }

    @Override
    public Object parserJson(byte[] reply) {
        JSONArray array = getJsonArray(reply);
        // Null from getJsonArray passes through. Non-object entries are dropped and the order of
        // the rest is kept.
        if (array == null) {
            return null;
        }
        ArrayList<CommentData> list = new ArrayList<CommentData>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject jo = JsonUtils.getJsonObject(array, i);
            if (jo != null) {
                CommentData item = new CommentData();
                item.parse(jo);
                list.add(item);
            }
        }
        return list;
    }

    @Override
    void setData(Object obj) {
        // Unchecked cast: obj must be the list produced by parserJson.
        mData = (ArrayList<CommentData>) obj;
    }
}
