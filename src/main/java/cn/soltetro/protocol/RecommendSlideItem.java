package cn.soltetro.protocol;

import android.view.View;

import cn.soltetro.utils.JsonUtils;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 描述：轮播图的一项：{"pic_url","hint_text","action_type","action":[..]}
 */
public class RecommendSlideItem extends ContentBaseData {
    private static final long serialVersionUID = 1L;
    public String pic_url = "";
    public String hint_text = "";
    /** 点击动作的类型（Action.I_DO_*） */
    public int action_type;
    public ArrayList<Action> actionList = new ArrayList<Action>();

    public void parse(JSONObject jo) {
        if (jo != null) {
            pic_url = JsonUtils.getString(jo, "pic_url");
            hint_text = JsonUtils.getString(jo, "hint_text");
            // A fresh list keeps a second parse from appending to the actions of the first.
            actionList = new ArrayList<Action>();
            JsonUtils.parseActions(actionList, jo);
            action_type = JsonUtils.getInt(jo, "action_type");
            // Actions are parsed first so that, when action_type reads as 0, the first action's
            // _do can stand in for it.
            if (action_type == 0 && actionList.size() > 0) {
                action_type = actionList.get(0)._do;
            }
        }
    }

    @Override
    public String getTitle() {
        return hint_text;
    }

    @Override
    public void OnClick(View view) {
        Action.actionOnClick(actionList, view);
    }
}
