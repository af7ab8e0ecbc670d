package cn.soltetro.protocol;

import InternetRadio.all.SearchFragment_Child;

import android.view.View;

/**
 * 描述：搜索页的推荐词内容：点击记入搜索历史并执行内容的动作
 */
public class ContentSearchData extends ContentBaseData {
    private static final long serialVersionUID = 1L;
    public String title = "";
    public Content.Background background = new Content.Background();
    /**
     * fragment is transient, so it is null after deserialization. A click then skips the history
     * but still runs the actions.
     */
    public transient SearchFragment_Child fragment;

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public void OnClick(View view) {
        // An empty title is not saved to the search history.
        if (fragment != null && title != null && title.length() > 0) {
            fragment.saveHistory(title);
        }
        if (background != null) {
            Action.actionOnClick(background.actionList, view);
        }
    }
}
