package cn.soltetro.protocol;

import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.JsonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 描述：搜索结果分组标题（type 19）：组名与条数
 */
public class SearchAllHeaderData extends GeneralBaseData {
    private static final long serialVersionUID = 1L;
    /** 本组结果条数 */
    public String HowManyPigs = "0";

    public SearchAllHeaderData() {
        type = 19;
    }

    @Override
    public void parse(JSONObject jo) {
        if (jo != null) {
            super.parse(jo);
            // Set again after super.parse so the header stays type 19 whatever the parent parse
            // assigns.
            type = 19;
            HowManyPigs = JsonUtils.getString(jo, "count");
            // An empty count becomes "0".
            if (HowManyPigs.length() == 0) {
                HowManyPigs = "0";
            }
        }
    }

    @Override
    public String getKey() {
        // The key uses name only, so headers with the same name share a key.
        return "search_header_" + name;
    }
}
