package cn.soltetro.protocol;

/**
 * 搜索结果“更多”行的点击回调
 */
public interface SearchMoreClickListener {
    /**
     * Receives the clicked row itself, so one listener can serve several rows.
     */
    void onSearchMoreClick(SearchMoreData data);
}
