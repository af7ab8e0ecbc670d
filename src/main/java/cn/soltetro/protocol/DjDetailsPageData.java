package cn.soltetro.protocol;

import cn.soltetro.utils.JsonUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 描述：主播详情：{"dj":{..}}
 */
public class DjDetailsPageData implements Serializable {
    private static final long serialVersionUID = 1L;
    public DjData dj = new DjData();

    public void parse(JSONObject jo) {
        if (jo != null) {
            // The dj may be nested under "dj" or be the object itself, so jo is the fallback.
            JSONObject d = JsonUtils.getJsonObject(jo, "dj");
            dj = new DjData();
            dj.parse(d != null ? d : jo);
            // Type is forced to 4 after parsing, so a "type" in the reply cannot change how a
            // click opens it.
            dj.type = 4;
        }
    }
}
