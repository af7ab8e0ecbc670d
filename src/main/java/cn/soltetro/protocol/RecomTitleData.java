package cn.soltetro.protocol;

import android.graphics.Color;
import android.view.View;

import cn.soltetro.utils.ActivityNavigator;
import cn.soltetro.utils.JsonUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 描述：推荐页的标题行（type 2），可带“更多”快捷入口与标签。
 */
public class RecomTitleData extends RecomBaseData {
    private static final long serialVersionUID = 1L;
    public String title = "";
    public String spec_id = "";
    public boolean under_line;
    public Shortcut shortcut = new Shortcut();
    public String tag_text = "";
    public String tag_color = "";

    /** 标题右侧的快捷入口：clickType 1 收藏电台，2 收藏专辑，0 执行 actionList */
    public static class Shortcut implements Serializable {
        private static final long serialVersionUID = 1L;
        public int clickType;
        public String text = "";
        public ArrayList<Action> actionList = new ArrayList<Action>();
    }

    public RecomTitleData() {
        type = 2;
    }

    @Override
    public void parse(JSONObject jo) {
        if (jo != null) {
            super.parse(jo);
            // A reply without a type still makes a title row.
            if (type == 0) {
                type = 2;
            }
            JSONObject t = JsonUtils.getJsonObject(jo, "title");
            // title may be an object carrying text, or a plain string.
            title = t != null ? JsonUtils.getString(t, "text") : JsonUtils.getString(jo, "title");
            spec_id = JsonUtils.getString(jo, "spec_id");
            JSONObject s = JsonUtils.getJsonObject(jo, "shortcut");
            // Shortcut is reset on every parse; the tag fields are only set when a tag object is
            // present.
            shortcut = new Shortcut();
            if (s != null) {
                shortcut.text = JsonUtils.getString(s, "text");
                shortcut.clickType = JsonUtils.getInt(s, "click_type");
                JsonUtils.parseActions(shortcut.actionList, s);
            }
            JSONObject tag = JsonUtils.getJsonObject(jo, "tag");
            if (tag != null) {
                tag_text = JsonUtils.getString(tag, "text");
                tag_color = JsonUtils.getString(tag, "color");
            }
        }
    }

    public String getTagText() {
        return tag_text;
    }

    public int getTagColor() {
        return ContentBaseData.parseColor(tag_color);
    }

    @Override
    public void OnClick(View view) {
        // Without a view there is no context, so nothing happens.
        if (view == null) {
            return;
        }
        // Click types 1 and 2 both open the collections screen, and the action list is then not
        // run.
        if (shortcut.clickType == 1 || shortcut.clickType == 2) {
            ActivityNavigator.openCollections(view.getContext());
        } else {
            Action.actionOnClick(shortcut.actionList, view);
        }
    }
}
