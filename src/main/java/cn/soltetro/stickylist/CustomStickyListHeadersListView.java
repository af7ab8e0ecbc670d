package cn.soltetro.stickylist;

import InternetRadio.all.R;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListView that pins the section header of its top row (StickyHeaderAdapter.getHeaderView) over
 * the list while scrolling; the next section's first row pushes it up. Rows of an adapter that is
 * not a StickyHeaderAdapter scroll as in a plain ListView.
 */
public class CustomStickyListHeadersListView extends ListView {

	private boolean hasStickyHeaders = true;
	private View stickyHeader;
	/**
	 * Long.MIN_VALUE and -1 mean no header is bound yet. setAdapter puts them back, so the first
	 * draw after a new adapter binds a fresh header.
	 */
	private long stickyHeaderId = Long.MIN_VALUE;
	private int stickyHeaderPosition = -1;

	public CustomStickyListHeadersListView(Context context) {
		super(context);
	}

	public CustomStickyListHeadersListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		readAttributes(context, attrs);
	}

	public CustomStickyListHeadersListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		readAttributes(context, attrs);
	}

	private void readAttributes(Context context, AttributeSet attrs) {
		if (attrs == null) {
			return;
		}
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomStickyListHeadersListView);
		try {
			// The attribute defaults to true when absent. The one-argument constructor reads no
			// attributes and keeps true as well.
			hasStickyHeaders = a.getBoolean(R.styleable.CustomStickyListHeadersListView_hasStickyHeaders, true);
		} finally {
			a.recycle();
		}
	}

	/**
	 * Called whenever the pinned header is (re)bound: view is the header, obj the adapter item of
	 * the top row, pinned whether it is drawn over the list. Subclasses hook in here.
	 */
	public void bindView(View view, Object obj, boolean pinned) {
	}

	/**
	 * Called for each list header added through addHeader. Subclasses hook in here.
	 */
	public void bindHeaderView(View view) {
	}

	public void addHeader(View view) {
		addHeaderView(view);
		bindHeaderView(view);
	}

	public void addFooter(View view) {
		addFooterView(view);
	}

	/**
	 * Scrolls so that adapter row index (list headers not counted) is the top row, below the
	 * pinned header if one is shown.
	 */
	public void scrollToItem(int index) {
		int top = 0;
		if (hasStickyHeaders && stickyHeader != null) {
			top = stickyHeader.getHeight();
		}
		// Adds the list header views because index counts adapter rows only. Before the first
		// pinned draw stickyHeader is null and the offset is 0.
		setSelectionFromTop(index + getHeaderViewsCount(), top);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// Drops the old adapter's header view so it is never handed to the new adapter's
		// getHeaderView as convertView.
		stickyHeader = null;
		stickyHeaderId = Long.MIN_VALUE;
		stickyHeaderPosition = -1;
		super.setAdapter(adapter);
	}

	private StickyHeaderAdapter getStickyAdapter() {
		ListAdapter adapter = getAdapter();
		if (adapter instanceof HeaderViewListAdapter) {
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		if (adapter instanceof StickyHeaderAdapter) {
			return (StickyHeaderAdapter) adapter;
		}
		return null;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Rows are drawn first so the pinned header lands on top of them.
		super.dispatchDraw(canvas);
		if (!hasStickyHeaders) {
			return;
		}
		StickyHeaderAdapter adapter = getStickyAdapter();
		if (adapter == null || getChildCount() == 0) {
			return;
		}
		// first is an adapter index. While a list header view (addHeader) is the top row, first is
		// negative and nothing is pinned.
		int first = getFirstVisiblePosition() - getHeaderViewsCount();
		if (first < 0 || first >= adapter.getCount()) {
			return;
		}
		long id = adapter.getHeaderId(first);
		if (stickyHeader == null || id != stickyHeaderId || first != stickyHeaderPosition) {
			// The view is rebound, reusing the old one as convertView, only when the header id
			// changes. Moving to another row of the same section only records the position.
			boolean changed = stickyHeader == null || id != stickyHeaderId;
			if (changed) {
				stickyHeader = adapter.getHeaderView(first, stickyHeader, this);
				stickyHeaderId = id;
				bindView(stickyHeader, adapter.getItem(first), true);
			}
			stickyHeaderPosition = first;
		}
		if (stickyHeader == null) {
			return;
		}
		// The header is as wide as the list's content area and as tall as it wants. It is measured
		// on every draw.
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		stickyHeader.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		int height = stickyHeader.getMeasuredHeight();
		stickyHeader.layout(0, 0, width, height);
		// A header that measures to zero height is not drawn.
		if (height <= 0) {
			return;
		}
		// The first row of the next section pushes the pinned header up.
		int offset = 0;
		// Starts at child 1 because child 0 is the top row itself. Example: height 40 and the next
		// section's first row at top 25 give offset -15.
		for (int i = 1; i < getChildCount(); i++) {
			int pos = first + i;
			if (pos >= adapter.getCount()) {
				break;
			}
			if (adapter.getHeaderId(pos) != id) {
				int top = getChildAt(i).getTop();
				if (top < height) {
					offset = top - height;
				}
				break;
			}
		}
		canvas.save();
		canvas.translate(getPaddingLeft(), getPaddingTop() + offset);
		stickyHeader.draw(canvas);
		canvas.restore();
	}
}
