/*
 * Holds an external-link entry: the parent parse supplies the inherited fields, and this class
 * adds script, tracking and ad fields. Equality and the key are built from different sets of
 * fields.
 */
package cn.soltetro.protocol;

import cn.soltetro.utils.AppLog;
import cn.soltetro.utils.JsonUtils;

import org.json.JSONObject;

/**
 * 描述：普通的外链类型的数据
 */
public class OutLinkData extends GeneralBaseData {
    private static final long serialVersionUID = 1L;
    public String js_type = "";
    public String js_url = "";
    public String js_count = "";
    public String js_track_url = "";
    public String ad_id = "";


    public OutLinkData() {
    }

    /**
     * With a null object nothing is read, and every field declared here stays an empty string.
     */
    public void parse(JSONObject jo) {
        if (jo != null) {
            super.parse(jo);
            js_type = JsonUtils.getString(jo, "js_type");
            js_url = JsonUtils.getString(jo, "js_url");
            js_count = JsonUtils.getString(jo, "js_count");
            js_track_url = JsonUtils.getString(jo, "js_track_url");
            ad_id = JsonUtils.getString(jo, "ad_id");
        }
    }

    @Override
    public boolean equals(Object o) {
        boolean equal = false;
        if(o instanceof OutLinkData) {
            OutLinkData d = (OutLinkData)o;
            // Only url and id decide equality, so two entries that differ only in name are equal
            // yet return different getKey values.
            if(this.url.equals(d.url) && this.id.equals(d.id)) {
                equal = true;
            } 
        }
        AppLog.debug(getClass().getName()+".equals() " + equal);
        return equal;
    }

    @Override
    public String getKey() {
        // An id of "7", url "u" and name "n" give "7_u_n".
        return id + "_" + url + "_" + name;
    }
}
