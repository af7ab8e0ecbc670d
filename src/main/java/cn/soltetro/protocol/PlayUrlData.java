/*
 * Holds one playable stream address and its fluency label, which parse reads from a JSON object; a
 * null object leaves both as empty strings.
 */
package cn.soltetro.protocol;

import cn.soltetro.utils.JsonUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class PlayUrlData implements Serializable {
    private static final long serialVersionUID = 1L;
    public String url = "";
    public String fluency = "";

    public PlayUrlData() {

    }

    public void parse(JSONObject jo) {
        if (jo != null) {
            url = JsonUtils.getString(jo, "url");
            fluency = JsonUtils.getString(jo, "fluency");
        }
    }

}
