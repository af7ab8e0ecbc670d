/*
 * Represents a next-page marker: the next_page value is stored in the inherited id field and also
 * forms the key.
 */
package cn.soltetro.protocol;

import cn.soltetro.utils.AppLog;
import cn.soltetro.utils.JsonUtils;

import org.json.JSONObject;

/**
 * 描述：更多（下一页）数据
 */
public class MoreData extends GeneralBaseData {
    private static final long serialVersionUID = 1L;

    public void parse(JSONObject jo) {
        if (jo != null) {
            // Only next_page is read here; the parent parse is not called, so no other inherited
            // field is filled.
            id = JsonUtils.getString(jo, "next_page");
        }
        printMe();
    }

    private void printMe() {
        AppLog.debug("printMe " + getClass().getName());
        AppLog.debug("printMe next_page: " + id);
    }
    
    @Override
    public String getKey() {
        // A next_page of "3" gives the key "more_3".
        return "more_"+id;
    }

}
