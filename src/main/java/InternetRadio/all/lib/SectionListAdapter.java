/*
 * Abstract adapter for a sectioned list that loads in pages. Subclasses supply section lookup,
 * view creation and binding, and loadPage. This class classifies each position as a header, item
 * or footer, and requests the next page when the last row is drawn while loading is true.
 * currentPage is reset to initialPage by resetPage and advanced only by nextPage. startLoading and
 * stopLoading switch the loading flag and notify the LoadMoreListener.
 */
package InternetRadio.all.lib;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;

public abstract class SectionListAdapter extends BaseAdapter implements
		AbsListView.OnScrollListener, SectionIndexer {

	public static final int TYPE_HEADER = 0;
	public static final int TYPE_ITEM = 1;
	public static final int TYPE_FOOTER = 2;
	public static final String TAG = SectionListAdapter.class.getSimpleName();

	LoadMoreListener loadMoreListener;
	int currentPage = 1;
	int initialPage = 1;
	boolean loading = false;

	void setLoadMoreListener(LoadMoreListener loadMoreListener) {
		this.loadMoreListener = loadMoreListener;
	}

	/**
	 * For example, with sections starting at 0 and 5, position 4 is a footer and position 3 is an
	 * item. Rows in the last section, where the next section returns -1, are always items.
	 * TYPE_HEADER is returned only for a negative position or an empty adapter.
	 */
	public int getSectionItemType(int position) {
		if (position < 0 || this.getCount() == 0) {
			return TYPE_HEADER;
		}

		int section = getSectionForPosition(position);
		int nextSection = section + 1;

		int nextSectionPosition = getPositionForSection(nextSection);
		if (nextSectionPosition != -1) {
			if (position == nextSectionPosition - 1) {
				return TYPE_FOOTER;
			} else {
				return TYPE_ITEM;
			}
		}

		return TYPE_ITEM;

	}

	public void setInitialPage(int initialPage) {
		this.initialPage = initialPage;
	}

	public void resetPage() {
		this.currentPage = this.initialPage;
	}

	public void nextPage() {
		this.currentPage += 1;
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Stores the first visible position on a SolteTroListView, so that view can read it later.
		if(view instanceof SolteTroListView) {
			((SolteTroListView)view).setFirstVisiblePosition(firstVisibleItem);
		}
		
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public final View getView(final int position, View convertView,
			final ViewGroup parent) {

		final View itemView = createItemView(position, convertView, parent);

		// Each time the last row is drawn while loading stays true, loadPage is called again. It
		// receives currentPage + 1, but currentPage itself does not change here.
		if (position == this.getCount() - 1) {
			if (loading) {
				loadPage(currentPage + 1);
			}

		}

		final int sectionIndex = getSectionForPosition(position);

		// The flag passed is true when position is the first row of its section.
		bindSectionView(itemView, position,
				getPositionForSection(sectionIndex) == position);

		return itemView;
	}

	public void stopLoading() {
		loading = false;
		if (loadMoreListener != null) {
			loadMoreListener.onLoadStop();
		}
	}

	public void startLoading() {
		loading = true;
		if (loadMoreListener != null) {
			loadMoreListener.onLoadStart();
		}
	}

	public abstract View createItemView(int position, View convertView,
			ViewGroup parent);

	public abstract void bindItemView(View v, int position, int type);

	protected abstract void bindSectionView(View v, int position,
			boolean isLast);

	@Override
	public abstract Object[] getSections();

	@Override
	public abstract int getPositionForSection(int section);

	@Override
	public abstract int getSectionForPosition(int position);

	protected abstract void loadPage(int pageNumber);

	public interface LoadMoreListener {
		public void onLoadStart();

		public void onLoadStop();

	}

}
