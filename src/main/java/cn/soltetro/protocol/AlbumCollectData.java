package cn.soltetro.protocol;

import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.JsonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 描述：收藏的专辑入口（首页收藏行）
 */
public class AlbumCollectData extends GeneralBaseData {
    private static final long serialVersionUID = 1L;

    public AlbumCollectData() {
        type = 36;
    }

    @Override
    public String getKey() {
        // The url is part of the key, so the same id with different urls gives distinct entries.
        return "AlbumCollectData_" + id + "_" + url;
    }
}
