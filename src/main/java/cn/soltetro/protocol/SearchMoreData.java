package cn.soltetro.protocol;

import android.view.View;

/**
 * 描述：搜索结果的“更多”行（type 27），点击交给 SearchMoreClickListener。
 */
public class SearchMoreData extends RecomBaseData {
    private static final long serialVersionUID = 1L;
    public String title = "";
    /**
     * Transient, so a deserialized row has no listener. Clicks then do nothing until it is set
     * again.
     */
    private transient SearchMoreClickListener searchMoreOnClick;

    public SearchMoreData() {
        type = 27;
    }

    public void setSearchMoreOnClick(SearchMoreClickListener l) {
        searchMoreOnClick = l;
    }

    @Override
    public void OnClick(View view) {
        if (searchMoreOnClick != null) {
            searchMoreOnClick.onSearchMoreClick(this);
        }
    }
}
