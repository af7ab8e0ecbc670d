/*
 * Parses one category entry. The parent parse runs first, then type is fixed to 1 and parent_id,
 * type_id and child_url are read. child_url goes into the inherited url field, so it replaces
 * whatever the parent read there.
 */
package cn.soltetro.protocol;

import cn.soltetro.utils.AppLog;
import cn.soltetro.utils.JsonUtils;

import org.json.JSONObject;

/**
 * 描述：新分类数据
 */
public class NewCategoryData extends GeneralBaseData {
    private static final long serialVersionUID = 1L;
    public String parent_id = "";
    public String intro = "";
    public String type_id = "";
    
    public void parse(JSONObject jo) {
        if (jo != null) {
            super.parse(jo);
            type = 1;
            parent_id = JsonUtils.getString(jo, "parent_id");
            url = JsonUtils.getString(jo, "child_url");
            type_id = JsonUtils.getString(jo, "type_id");
        }
        // Runs even for a null object, so the defaults get logged.
        printMe();
    }

    private void printMe() {
        AppLog.debug("printMe " + getClass().getName());
        AppLog.debug("printMe parent_id: " + parent_id);
        AppLog.debug("printMe title: " + name);
        AppLog.debug("printMe subtitle: " + intro);
        AppLog.debug("printMe child_url: " + url);
    }
    
    @Override
    public String getKey() {
        // Returns null rather than a key composed from the fields.
        return null;
    }

}
