package cn.soltetro.stickylist;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/**
 * Adapter of a CustomStickyListHeadersListView: rows with the same header id share one header,
 * and the header of the top row stays pinned at the top of the list.
 */
public interface StickyHeaderAdapter extends ListAdapter {

	/**
	 * position is an adapter index. convertView is the header pinned before, or null.
	 */
	View getHeaderView(int position, View convertView, ViewGroup parent);

	/**
	 * Rows of one section must share an id; any change of id starts a new section.
	 */
	long getHeaderId(int position);
}
