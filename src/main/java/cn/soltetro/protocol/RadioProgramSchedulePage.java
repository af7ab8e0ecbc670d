package cn.soltetro.protocol;

import InternetRadio.all.lib.BaseFragmentActivity;

import android.os.Handler;

import cn.soltetro.utils.JsonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 描述：电台节目单：电台与当天节目（action=getRadioSchedule）
 */
public class RadioProgramSchedulePage extends BaseProtocolPage {
    private static final long serialVersionUID = 1L;
    public static final int MSG_WHAT_OK = 360;
    public static final int MSG_WHAT_FAIL = 361;
    public static final int MSG_WHAT_DATA_NOT_CHANGE = 362;

    public ArrayList<RadioDetailsPageData> mData;

    public RadioProgramSchedulePage(String url, String radioId, Handler msgHandler, BaseFragmentActivity act) {
        super(url, radioId, msgHandler, act);
        // mData has no initializer, so a list set during the super constructor is kept; only fill
        // in an empty one when nothing was set.
        if (mData == null) {
            mData = new ArrayList<RadioDetailsPageData>();
        }
    }

    public RadioProgramSchedulePage(String url, String radioId, Handler msgHandler, BaseFragmentActivity act, boolean loadCache) {
        super(url, radioId, msgHandler, act, loadCache);
        // Same as the other constructor: keep any list already set, else start empty.
        if (mData == null) {
            mData = new ArrayList<RadioDetailsPageData>();
        }
    }

    @Override
    public boolean supportCacheFile() {
        return true;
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
        return "getRadioSchedule";
    }

    @Override
    public String getExtParam(Object param) {
        // Null or empty radio id sends no rid parameter; "123" gives "rid=123".
        if (param == null || "".equals(param)) {
            return "";
        }
        return "rid=" + param;
    }

    @Override
    public Object parserJson(byte[] reply) {
        JSONArray array = getJsonArray(reply);
        // No reply array gives null rather than an empty list.
        if (array == null) {
            return null;
        }
        ArrayList<RadioDetailsPageData> list = new ArrayList<RadioDetailsPageData>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject jo = JsonUtils.getJsonObject(array, i);
            // Entries that are not objects are skipped.
            if (jo != null) {
                RadioDetailsPageData item = new RadioDetailsPageData();
                item.parse(jo);
                list.add(item);
            }
        }
        return list;
    }

    @Override
    void setData(Object obj) {
        // Unchecked cast: obj must be the list built by parserJson.
        mData = (ArrayList<RadioDetailsPageData>) obj;
    }

    /** 节目单所属电台，没有数据时为 null */
    public RadioData getRadioData() {
        // Only the first schedule in the reply is used.
        if (mData != null && mData.size() > 0) {
            return mData.get(0).radio;
        }
        return null;
    }

    /** 节目列表（没有数据时为空） */
    public ArrayList<ProgramData> getProgramList() {
        if (mData != null && mData.size() > 0) {
            return mData.get(0).program;
        }
        // A new empty list on each call, so adding to it changes nothing stored.
        return new ArrayList<ProgramData>();
    }

    /** 当前时间正在播出的节目，没有时为 null */
    public ProgramData getCurProgram() {
        if (mData != null && mData.size() > 0) {
            RadioDetailsPageData d = mData.get(0);
            // Worked out again from the current clock, so it can differ from the playIndex fixed
            // at parse time.
            int index = d.getCurProgramIndex();
            if (index >= 0 && index < d.program.size()) {
                return d.program.get(index);
            }
        }
        return null;
    }
}
