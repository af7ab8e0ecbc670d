package cn.soltetro.protocol;

import InternetRadio.all.lib.BaseFragmentActivity;

import android.os.Handler;

import cn.soltetro.utils.JsonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 描述：推送绑定信息（getBind）（action=getBind）
 */
public class UmengMsgProtocol extends BaseProtocolPage {
    private static final long serialVersionUID = 1L;
    /**
     * Keep these three codes distinct from those of other protocols reporting to the same Handler.
     */
    public static final int MSG_WHAT_OK = 530;
    public static final int MSG_WHAT_FAIL = 531;
    public static final int MSG_WHAT_DATA_NOT_CHANGE = 532;

    public ArrayList<UmengData> mData;

    public UmengMsgProtocol(String url, Handler msgHandler, BaseFragmentActivity act) {
        // With the null param given here, getExtParam returns an empty string.
        super(url, null, msgHandler, act);
        if (mData == null) {
            mData = new ArrayList<UmengData>();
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
        return "getBind";
    }

    @Override
    public String getExtParam(Object param) {
        // An UpPhoneInfoData sends its upload string and a plain String goes as is. Anything else
        // sends nothing.
        if (param instanceof UpPhoneInfoData) {
            return ((UpPhoneInfoData) param).getUploadString();
        }
        return param instanceof String ? (String) param : "";
    }

    @Override
    public Object parserJson(byte[] reply) {
        JSONArray array = getJsonArray(reply);
        if (array == null) {
            return null;
        }
        ArrayList<UmengData> list = new ArrayList<UmengData>();
        // Entries that are not objects are skipped, so the list can be shorter than the array.
        for (int i = 0; i < array.length(); i++) {
            JSONObject jo = JsonUtils.getJsonObject(array, i);
            if (jo != null) {
                UmengData item = new UmengData();
                item.parse(jo);
                list.add(item);
            }
        }
        return list;
    }

    @Override
    void setData(Object obj) {
        mData = (ArrayList<UmengData>) obj;
    }

    /** 最近一次结果，没有时为空数据 */
    public UmengData getUmengData() {
        // Only the first result is used. With none, a fresh UmengData is returned on each call, so
        // callers never get null.
        if (mData != null && mData.size() > 0) {
            return mData.get(0);
        }
        return new UmengData();
    }

    /** 推送间隔（秒） */
    public int getPushDuration() {
        // Reads 0 when there is no result yet, because the empty UmengData has the int default.
        return getUmengData().getPushDuration();
    }
}
