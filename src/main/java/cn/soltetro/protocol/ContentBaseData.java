package cn.soltetro.protocol;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 描述：推荐行中的一个内容（图片+标题+副标题+标签）。
 */
public class ContentBaseData implements Serializable {
    /**
     * Defaults are empty text, type 0, a transparent tag and a click that does nothing. Subclasses
     * override what their data provides.
     */
    private static final long serialVersionUID = 1L;
    /** 标题显示行数 */
    public int titleLines = 1;

    public String getTitle() {
        return "";
    }

    public String getSubLine1() {
        return "";
    }

    public String getSubLine2() {
        return "";
    }

    public int getshowtype() {
        return 0;
    }

    public int getStyleType() {
        return 0;
    }

    public String getTagText() {
        return "";
    }

    public int getTagColor() {
        return Color.TRANSPARENT;
    }

    public void OnClick(View view) {
    }

    /** 记录点击坐标（广告点击上报用） */
    public void onSingleTapUp(MotionEvent event, int dx, int dy) {
    }

    /**
     * 带 "data"（通用数据项）的内容解析为 ContentGeneralBaseData，其余为 Content。
     */
    public static ContentBaseData parseContent(JSONObject jo) {
        // Null input gives null, and the caller has to skip it.
        if (jo == null) {
            return null;
        }
        JSONObject data = jo.optJSONObject("data");
        // If "data" is present the item is always wrapped. If that data cannot be parsed into an
        // item, the whole content is dropped (null) rather than parsed as a Content.
        if (data != null) {
            GeneralBaseData item = GeneralListPage.parserGeneralListPageData(data);
            if (item == null) {
                return null;
            }
            ContentGeneralBaseData c = new ContentGeneralBaseData();
            c.data = item;
            return c;
        }
        Content c = new Content();
        c.parse(jo);
        return c;
    }

    /** "#RRGGBB" 颜色，无效时透明 */
    static int parseColor(String color) {
        if (TextUtils.isEmpty(color)) {
            return Color.TRANSPARENT;
        }
        try {
            // "#" is added when missing, so "FF0000" and "#FF0000" both give red. Bad input makes
            // Color.parseColor throw IllegalArgumentException, which maps to transparent. For
            // example, "red" becomes "#red" and fails.
            return Color.parseColor(color.startsWith("#") ? color : "#" + color);
        } catch (IllegalArgumentException e) {
            return Color.TRANSPARENT;
        }
    }
}
