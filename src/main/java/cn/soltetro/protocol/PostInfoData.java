package cn.soltetro.protocol;

import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.JsonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 描述：帖子上传信息（type 47）
 */
public class PostInfoData extends GeneralBaseData {
    private static final long serialVersionUID = 1L;

    public PostInfoData() {
        type = 47;
    }

    @Override
    public String getKey() {
        // Id and url together form the key, so one id under two urls gives two keys.
        return "PostInfoData_" + id + "_" + url;
    }
}
