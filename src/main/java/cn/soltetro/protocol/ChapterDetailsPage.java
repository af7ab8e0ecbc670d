package cn.soltetro.protocol;

import InternetRadio.all.lib.BaseFragmentActivity;

import android.os.Handler;

import cn.soltetro.utils.JsonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 描述：章节详情（action=getChapterDetails）
 */
public class ChapterDetailsPage extends BaseProtocolPage {
    private static final long serialVersionUID = 1L;
    public static final int MSG_WHAT_OK = 370;
    public static final int MSG_WHAT_FAIL = 371;
    public static final int MSG_WHAT_DATA_NOT_CHANGE = 372;

    public ArrayList<ChapterDetailsPage.Details> mData;

    public ChapterDetailsPage(String url, String id, Handler msgHandler, BaseFragmentActivity act) {
        // The four-argument constructor always loads the cache file when one exists.
        super(url, id, msgHandler, act);
        // mData has no initializer: one would overwrite the list that setData filled from the
        // cache during super().
        if (mData == null) {
            mData = new ArrayList<ChapterDetailsPage.Details>();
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
        return "getChapterDetails";
    }

    @Override
    public String getExtParam(Object param) {
        // A null or empty id sends no cid parameter at all. Example: 42 gives "cid=42".
        if (param == null || "".equals(param)) {
            return "";
        }
        return "cid=" + param;
    }

    @Override
    public Object parserJson(byte[] reply) {
        JSONArray array = getJsonArray(reply);
        if (array == null) {
            return null;
        }
        ArrayList<Details> list = new ArrayList<Details>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject jo = JsonUtils.getJsonObject(array, i);
            if (jo != null) {
                Details item = new Details();
                item.parse(jo);
                list.add(item);
            }
        }
        return list;
    }

    @Override
    void setData(Object obj) {
        mData = (ArrayList<ChapterDetailsPage.Details>) obj;
    }

    /** 章节详情：{"chapter":{..}}，章节带所属专辑 */
    public static class Details implements java.io.Serializable {
        private static final long serialVersionUID = 1L;
        /**
         * Starts as an empty chapter so callers never see null before parse.
         */
        public GeneralBaseData chapter = new ChaptersData();

        public void parse(JSONObject jo) {
            // The chapter comes from "chapter" when present, otherwise from the object itself.
            // type is forced to 7 after parsing; a nested album is read by ChaptersData.
            JSONObject c = JsonUtils.getJsonObject(jo, "chapter");
            ChaptersData data = new ChaptersData();
            data.parse(c != null ? c : jo);
            data.type = 7;
            chapter = data;
        }
    }
}
