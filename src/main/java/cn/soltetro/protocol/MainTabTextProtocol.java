/*
 * Loads the main screen's tab titles through the getDiscoveryTypes action and hands them to the
 * UI, with built-in fallbacks. parserJson turns the response array into a list of MainTabTextData,
 * setData stores that list in mList, and getTabText reads from mList by position. Until a list
 * arrives, and for any index past its end, getDefaultTabText supplies a fixed title. Responses may
 * be cached to file, and success, failure and unchanged data are reported with three consecutive
 * message codes.
 */
package cn.soltetro.protocol;

import cn.soltetro.utils.JsonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 描述：从服务器加载的MainTab项目标题协议
 */
public class MainTabTextProtocol extends BaseProtocolPage {
    private static final long serialVersionUID = 1L;
    /**
     * The codes run in sequence: 2460 for success, 2461 for failure and 2462 for unchanged data.
     */
    public static final int MSG_WHAT_OK = 2460;
    public static final int MSG_WHAT_FAIL = MSG_WHAT_OK + 1;
    public static final int MSG_WHAT_DATA_NOT_CHANGE = MSG_WHAT_FAIL + 1;
    /**
     * Null until setData runs; getTabText treats a null list the same as one that is too short.
     */
    public ArrayList<MainTabTextData> mList;
    public int updateFlag;

    public MainTabTextProtocol() {
        super(null, null, null, null, true);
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
        return "getDiscoveryTypes";
    }

    @Override
    public String getExtParam(Object iData) {
        return "";
    }

    /**
     * Returns null, not an empty list, when the payload holds no JSON array; otherwise there is
     * one entry per element, in array order.
     */
    public Object parserJson(byte[] data) {
        JSONArray ja = getJsonArray(data);
        ArrayList<MainTabTextData> list = null;
        if (ja != null) {
            list = new ArrayList<MainTabTextData>();
            for (int i = 0; i < ja.length(); i++) {
                MainTabTextData pageData = new MainTabTextData();
                JSONObject jo = JsonUtils.getJsonObject(ja, i);
                pageData.parseJson(jo);
                list.add(pageData);
            }
        }
        return list;
    }
    
    void setData(Object obj) {
        mList = (ArrayList<MainTabTextData>)obj;
    }

    /**
     * 描述：在UI界面获取主界面标题时调用，无服务器数据时使用默认标题
     * @param index 标题索引
     */
    public String getTabText(int index) {
        String name = null;
        // A server title is used only when the list covers the index: with 3 entries, index 2
        // reads mList.get(2) and index 3 falls back to the default.
        if(mList != null && mList.size() > index) {
            name = mList.get(index).type_name;
        } else {
            name = getDefaultTabText(index);
        }
        return name;
    }
    private String getDefaultTabText(int index) {
        // Indices outside 0 to 4 keep this generated label, so index 6 gives tab_6.
        String name = "tab_"+index;
        switch(index) {
        case 0:
            name = "推荐";
            break;
        case 1:
            name = "直播";
            break;
        case 2:
            name = "分类";
            break;
        case 3:
            name = "专题";
            break;
        case 4:
            name = "排行榜";
            break;
        }
        return name;
    }
}
