package cn.soltetro.protocol;

import android.view.MotionEvent;
import android.view.View;

import cn.soltetro.utils.JsonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 描述：推荐页的内容行：一个或多个内容（ContentBaseData）。
 */
public class RecomAdData extends RecomBaseData {
    private static final long serialVersionUID = 1L;
    public ArrayList<ContentBaseData> contentList = new ArrayList<ContentBaseData>();
    /** 内容的数据类型（服务器下发） */
    public int dataType;
    /** 在列表中的序号 */
    public int index;

    @Override
    public void parse(JSONObject jo) {
        if (jo != null) {
            super.parse(jo);
            dataType = JsonUtils.getInt(jo, "data_type");
            index = JsonUtils.getInt(jo, "index");
            // Replaced, not appended to, so parsing again drops earlier contents.
            contentList = new ArrayList<ContentBaseData>();
            JSONArray ja = jo.optJSONArray("contents");
            if (ja != null) {
                for (int i = 0; i < ja.length(); i++) {
                    ContentBaseData c = ContentBaseData.parseContent(ja.optJSONObject(i));
                    if (c != null) {
                        contentList.add(c);
                    }
                }
            }
            // Only when the reply gives no row type is it derived from the style. This must follow
            // the contents loop, because getStyleType may read the first content.
            if (type == 0) {
                type = getLayoutType(getStyleType());
            }
        }
    }

    @Override
    public int getStyleType() {
        // Style 0 means none was given, so the first content's style stands in.
        if (style_type == 0 && contentList.size() > 0) {
            return contentList.get(0).getStyleType();
        }
        return style_type;
    }

    /**
     * 两个一行的内容行的类型：i 为该行第一个内容的序号，count 为内容总数。
     * 只有一行时 9，否则首行 10、中间 11、末行 12。
     */
    public int getAd4Type(int i, int count) {
        // Rows of two, rounded up. count 5 gives 3 rows: i 0 gives 10, i 2 gives 11, i 4 gives 12.
        // count 2 or 0 gives at most one row, so 9.
        int rows = (count + 1) / 2;
        int row = i / 2;
        if (rows <= 1) {
            return 9;
        }
        if (row == 0) {
            return 10;
        }
        if (row >= rows - 1) {
            return 12;
        }
        return 11;
    }

    /** 按内容样式取行类型：样式 0/12/22/31 为大图行 6，其余为 7 */
    public int getLayoutType(int styleType) {
        switch (styleType) {
            // Style 0 is included, so a row whose style is unset everywhere becomes a large-image
            // row.
            case 0:
            case 12:
            case 22:
            case 31:
                return 6;
            default:
                return 7;
        }
    }

    /** 按行类型设置内容标题的行数：两列、三列的格子标题两行，其余一行 */
    public void initContentTypes() {
        int lines;
        switch (type) {
            case 5:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
                lines = 2;
                break;
            default:
                lines = 1;
                break;
        }
        for (int i = 0; i < contentList.size(); i++) {
            contentList.get(i).titleLines = lines;
        }
    }

    @Override
    public void OnClick(View view) {
        // Only the first content handles clicks and taps for the whole row.
        if (contentList.size() > 0) {
            contentList.get(0).OnClick(view);
        }
    }

    @Override
    public void onSingleTapUp(MotionEvent event, int dx, int dy) {
        if (contentList.size() > 0) {
            contentList.get(0).onSingleTapUp(event, dx, dy);
        }
    }
}
