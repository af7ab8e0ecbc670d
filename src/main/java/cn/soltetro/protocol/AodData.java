package cn.soltetro.protocol;

import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.JsonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 描述：点播数据（type 5）
 */
public class AodData extends GeneralBaseData {
    private static final long serialVersionUID = 1L;
    /** 主持人名字，界面显示用 */
    public String djname = "";
    /** 下载所需积分，99999 表示不可下载 */
    public int download_point;

    public AodData() {
        type = 5;
    }

    @Override
    public void parse(JSONObject jo) {
        if (jo != null) {
            super.parse(jo);
            djname = JsonUtils.getString(jo, "djname");
            // download_point 99999 means the item cannot be downloaded.
            download_point = JsonUtils.getInt(jo, "download_point");
        }
    }

    /** 本地文件（下载或录制）的 url 是文件路径 */
    public boolean isLocalFile() {
        return url != null && url.length() > 0 && !url.contains("://");
    }

    @Override
    public String getKey() {
        return "aod_" + id + "_" + url;
    }
}
