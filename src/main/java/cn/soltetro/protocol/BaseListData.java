package cn.soltetro.protocol;

import cn.soltetro.utils.JsonUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 描述：播放列表。type 为播放类型：1 直播电台，2 专辑章节，3 点播/本地文件，4 录音，5 节目回放。
 */
public class BaseListData implements Serializable {
    private static final long serialVersionUID = 1L;
    public int type;
    public ArrayList<GeneralBaseData> mList = new ArrayList<GeneralBaseData>();
    /** 当前播放的位置 */
    public int playIndex;

    public BaseListData() {
    }

    /** 当前播放的数据，位置无效时为 null */
    public GeneralBaseData getCurPlayData() {
        // playIndex is not kept in range when mList changes, so reads must check it here. An
        // out-of-range index returns null.
        if (mList != null && playIndex >= 0 && playIndex < mList.size()) {
            return mList.get(playIndex);
        }
        return null;
    }
}
