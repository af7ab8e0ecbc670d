package cn.soltetro.protocol;

import android.view.MotionEvent;
import android.view.View;

import cn.soltetro.utils.JsonUtils;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 描述：推荐页的一行。type 是行的界面类型（见 CommonListAdapter/RecomViewFactory）：
 * 2 标题，3 间隔，27 更多，其余为内容行（RecomAdData）。
 */
public class RecomBaseData implements Serializable {
    private static final long serialVersionUID = 1L;
    public int type;
    /** 是否显示箭头（排行） */
    public boolean hasArr;
    /** 是否显示分隔线 */
    public boolean hasDivid = true;
    /** 是否显示排行序号 */
    public boolean hasRank;
    public int style_type;

    public void parse(JSONObject jo) {
        if (jo != null) {
            type = JsonUtils.getInt(jo, "type");
            style_type = JsonUtils.getInt(jo, "style_type");
            hasRank = JsonUtils.getBoolean(jo, "has_rank");
            // The arrow always follows has_rank; both flags come from the same field.
            hasArr = hasRank;
        }
    }

    public int getStyleType() {
        return style_type;
    }

    public void OnClick(View view) {
    }

    /** 记录点击坐标（广告点击上报用） */
    public void onSingleTapUp(MotionEvent event, int dx, int dy) {
    }

    /**
     * 按行类型创建并解析一行：2/4 标题，3 间隔，27 更多，其余为内容行。
     */
    public static RecomBaseData parseRow(JSONObject jo) {
        if (jo == null) {
            return null;
        }
        RecomBaseData row;
        // Type is read here only to pick the class; parse reads it again.
        int type = JsonUtils.getInt(jo, "type");
        switch (type) {
            case 2:
            // 4 also makes a title row and keeps 4 as its type, since RecomTitleData only replaces
            // 0.
            case 4:
                row = new RecomTitleData();
                break;
            case 3:
                row = new RecomSpaceData();
                break;
            case 27:
                row = new SearchMoreData();
                break;
            default:
                // Any other type, including 0 or missing, becomes a content row.
                row = new RecomAdData();
                break;
        }
        // parse sets type from the reply, replacing the default the subclass constructor gave.
        row.parse(jo);
        return row;
    }
}
