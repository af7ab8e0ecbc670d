/*
 * Holds one main-tab title entry, an id and a display name, which parseJson fills from a JSON
 * object; MainTabTextProtocol builds its list from these.
 */
package cn.soltetro.protocol;

import cn.soltetro.utils.JsonUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class MainTabTextData implements Serializable {
    private static final long serialVersionUID = 1L;
    public String type_id = "";
    public String type_name = "";

    public MainTabTextData() {
    }
    /**
     * A null object leaves both fields as empty strings.
     */
    public void parseJson(JSONObject jo) {
        if (jo != null) {
            type_id = JsonUtils.getString(jo, "type_id");
            type_name = JsonUtils.getString(jo, "type_name");
        }
    }
}
