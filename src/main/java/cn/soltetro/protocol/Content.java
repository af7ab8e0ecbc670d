package cn.soltetro.protocol;

import android.view.View;

import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.JsonUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 描述：服务器下发的推荐内容：
 * {"title":{"text"},"subtitle1":{"text"},"subtitle2":{"text"},"background":{"pic_url","action":[..]},
 *  "tag":{"text","color"},"uptime","show_type","style_type"}
 */
public class Content extends ContentBaseData {
    private static final long serialVersionUID = 1L;

    /**
     * Holds only the "text" of a sub-object. A null object leaves the text unchanged, "" by
     * default.
     */
    public static class Text implements Serializable {
        private static final long serialVersionUID = 1L;
        public String text = "";

        void parse(JSONObject jo) {
            if (jo != null) {
                text = JsonUtils.getString(jo, "text");
            }
        }
    }

    public static class Background implements Serializable {
        private static final long serialVersionUID = 1L;
        public String pic_url = "";
        public ArrayList<Action> actionList = new ArrayList<Action>();

        /**
         * Actions from jo are collected into actionList by JsonUtils.parseActions.
         */
        void parse(JSONObject jo) {
            if (jo != null) {
                pic_url = JsonUtils.getString(jo, "pic_url");
                JsonUtils.parseActions(actionList, jo);
            }
        }
    }

    public Text title = new Text();
    public Text subtitle1 = new Text();
    public Text subtitle2 = new Text();
    public Text tag = new Text();
    public String tag_color = "";
    public Background background = new Background();
    public long uptime;
    public int show_type;
    public int style_type;

    public void parse(JSONObject jo) {
        if (jo == null) {
            return;
        }
        // A missing sub-object passes null to parse, which leaves that field at its default "".
        title.parse(JsonUtils.getJsonObject(jo, "title"));
        subtitle1.parse(JsonUtils.getJsonObject(jo, "subtitle1"));
        subtitle2.parse(JsonUtils.getJsonObject(jo, "subtitle2"));
        JSONObject t = JsonUtils.getJsonObject(jo, "tag");
        tag.parse(t);
        // The colour is inside the "tag" object next to its text, so it is read only when "tag"
        // exists. Otherwise tag_color stays "", which getTagColor turns into transparent.
        if (t != null) {
            tag_color = JsonUtils.getString(t, "color");
        }
        background.parse(JsonUtils.getJsonObject(jo, "background"));
        // uptime arrives as a string and is converted with CommUtils.stringToLong.
        uptime = CommUtils.stringToLong(JsonUtils.getString(jo, "uptime"));
        show_type = JsonUtils.getInt(jo, "show_type");
        style_type = JsonUtils.getInt(jo, "style_type");
    }

    /** 点击动作的类型（Action.I_DO_*），没有动作时为 0 */
    public int getActionType() {
        // Only the first action decides the type. An empty list or a null first entry both give 0.
        if (background.actionList.size() > 0 && background.actionList.get(0) != null) {
            return background.actionList.get(0)._do;
        }
        return 0;
    }

    @Override
    public String getTitle() {
        return title.text;
    }

    @Override
    public String getSubLine1() {
        return subtitle1.text;
    }

    @Override
    public String getSubLine2() {
        return subtitle2.text;
    }

    @Override
    public int getshowtype() {
        return show_type;
    }

    @Override
    public int getStyleType() {
        return style_type;
    }

    @Override
    public String getTagText() {
        return tag.text;
    }

    @Override
    public int getTagColor() {
        return parseColor(tag_color);
    }

    @Override
    public void OnClick(View view) {
        // A click runs the background's action list through Action.actionOnClick.
        Action.actionOnClick(background.actionList, view);
    }
}
