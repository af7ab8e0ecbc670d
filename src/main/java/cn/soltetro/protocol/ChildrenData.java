package cn.soltetro.protocol;

import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.JsonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 描述：分类下的子项（名称 + 点击）
 */
public class ChildrenData extends GeneralBaseData {
    private static final long serialVersionUID = 1L;

    public ChildrenData() {
        // Children default to type 1.
        type = 1;
    }

    @Override
    public void parse(JSONObject jo) {
        if (jo != null) {
            super.parse(jo);
            // After parsing, a type of 0 is replaced by 1, so a child is never left without a
            // type.
            if (type == 0) {
                type = 1;
            }
        }
    }

    @Override
    public String getKey() {
        // The key joins id and url, so children with the same id but different urls stay distinct.
        return "child_" + id + "_" + url;
    }
}
