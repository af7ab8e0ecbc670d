package cn.soltetro.protocol;

import InternetRadio.all.lib.BaseFragmentActivity;

import android.os.Handler;

import cn.soltetro.utils.JsonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 描述：提交积分任务，参数为任务id（action=submitTask）
 */
public class SubmitTaskPage extends BaseProtocolPage {
    private static final long serialVersionUID = 1L;
    /**
     * Keep these three codes distinct from those of other protocols reporting to the same Handler.
     */
    public static final int MSG_WHAT_OK = 6825;
    public static final int MSG_WHAT_FAIL = 6826;
    public static final int MSG_WHAT_DATA_NOT_CHANGE = 6827;

    public ArrayList<SubmitResultData> mData;

    public SubmitTaskPage(String url, String id, Handler msgHandler, BaseFragmentActivity act) {
        // The task id is the param that getExtParam turns into "tid=...".
        super(url, id, msgHandler, act);
        if (mData == null) {
            mData = new ArrayList<SubmitResultData>();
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
        return "submitTask";
    }

    @Override
    public String getExtParam(Object param) {
        // A null or empty id sends no parameter. Anything else is appended through its string
        // form, so "15" gives "tid=15".
        if (param == null || "".equals(param)) {
            return "";
        }
        return "tid=" + param;
    }

    @Override
    public Object parserJson(byte[] reply) {
        JSONArray array = getJsonArray(reply);
        if (array == null) {
            return null;
        }
        ArrayList<SubmitResultData> list = new ArrayList<SubmitResultData>();
        // Entries that are not objects are skipped, so the list can be shorter than the array. An
        // empty array gives an empty list.
        for (int i = 0; i < array.length(); i++) {
            JSONObject jo = JsonUtils.getJsonObject(array, i);
            if (jo != null) {
                SubmitResultData item = new SubmitResultData();
                item.parse(jo);
                list.add(item);
            }
        }
        return list;
    }

    @Override
    void setData(Object obj) {
        mData = (ArrayList<SubmitResultData>) obj;
    }
}
