package cn.soltetro.protocol;

import android.view.View;

/**
 * 描述：包装一个通用数据项（GeneralBaseData）的推荐内容
 */
public class ContentGeneralBaseData extends ContentBaseData {
    private static final long serialVersionUID = 1L;
    public GeneralBaseData data;

    @Override
    public String getTitle() {
        // With data null, every getter returns ""/0 and a click does nothing.
        return data != null ? data.getTitle() : "";
    }

    @Override
    public String getSubLine1() {
        if (data == null) {
            return "";
        }
        // For an album, a non-empty author replaces intro on the first subline.
        if (data instanceof AlbumData && ((AlbumData) data).author.length() > 0) {
            return ((AlbumData) data).author;
        }
        return data.intro;
    }

    @Override
    public String getSubLine2() {
        // The second subline shows the item's update time.
        return data != null ? data.getUpTime() : "";
    }

    @Override
    public int getshowtype() {
        return data != null ? data.show_type : 0;
    }

    @Override
    public int getStyleType() {
        return data != null ? data.getStyleType() : 0;
    }

    @Override
    public void OnClick(View view) {
        if (data != null) {
            data.onClick(view);
        }
    }
}
