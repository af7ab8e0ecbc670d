package cn.soltetro.protocol;

import cn.soltetro.utils.JsonUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 描述：电台播放列表（type 1）
 */
public class RadioListData extends BaseListData {
    private static final long serialVersionUID = 1L;

    public RadioListData() {
        type = 1;
    }

    /**
     * A one-item list with that station as the one playing.
     */
    public static RadioListData createListData(RadioData data) {
        RadioListData list = new RadioListData();
        list.mList.add(data);
        list.playIndex = 0;
        return list;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof RadioListData) {
            GeneralBaseData a = getCurPlayData();
            GeneralBaseData b = ((RadioListData) obj).getCurPlayData();
            // Two lists are equal when their current items share an id, whatever else they hold;
            // hashCode follows the same id.
            return a != null && b != null && a.id.equals(b.id);
        }
        return false;
    }

    @Override
    public int hashCode() {
        GeneralBaseData a = getCurPlayData();
        return a == null ? 0 : a.id.hashCode();
    }
}
