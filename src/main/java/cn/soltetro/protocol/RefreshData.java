package cn.soltetro.protocol;

import cn.soltetro.utils.JsonUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 描述：订阅更新：专辑(parent_id)下新增的章节/点播记录
 */
public class RefreshData implements Serializable {
    private static final long serialVersionUID = 1L;
    public String parent_id = "";
    public String record_id = "";
    public String record_name = "";
    public String record_playurl = "";
    public String record_type = "";
    public boolean isHaveDownLoad;

    public void parse(JSONObject jo) {
        if (jo != null) {
            parent_id = JsonUtils.getString(jo, "parent_id");
            record_id = JsonUtils.getString(jo, "record_id");
            record_name = JsonUtils.getString(jo, "record_name");
            record_playurl = JsonUtils.getString(jo, "record_playurl");
            record_type = JsonUtils.getString(jo, "record_type");
            isHaveDownLoad = JsonUtils.getBoolean(jo, "isHaveDownLoad");
        }
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof RefreshData) {
            RefreshData d = (RefreshData) o;
            // Only parent id, record id and record type count. Entries differing only in name,
            // play url or download flag are equal.
            return parent_id.equals(d.parent_id) && record_id.equals(d.record_id) && record_type.equals(d.record_type);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Built from the same three fields as equals, so equal objects hash alike. For example,
        // "12", "7" and "2" hash the string "12_7_2".
        return (parent_id + "_" + record_id + "_" + record_type).hashCode();
    }
}
