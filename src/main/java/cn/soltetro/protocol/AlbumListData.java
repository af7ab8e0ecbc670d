package cn.soltetro.protocol;

import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.JsonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 描述：专辑列表（type 30）
 */
public class AlbumListData extends GeneralBaseData {
    private static final long serialVersionUID = 1L;

    public AlbumListData() {
        type = 30;
    }

    /**
     * The key joins id and url, so one id under two urls counts as two items.
     */
    @Override
    public String getKey() {
        return "AlbumListData_" + id + "_" + url;
    }
}
