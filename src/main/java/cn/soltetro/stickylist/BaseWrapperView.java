package cn.soltetro.stickylist;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * Wraps one list row (item) with an optional section header above it; the header is shown for the
 * first row of a section.
 */
class BaseWrapperView extends ViewGroup {

	protected View item;
	protected View header;

	BaseWrapperView(Context context) {
		super(context);
	}

	/**
	 * Puts item, and header when not null, into this wrapper, replacing earlier ones.
	 */
	void update(View item, View header) {
		// When item differs from the current one, it must not be null, because getParent is called
		// on it.
		if (this.item != item) {
			if (this.item != null) {
				removeView(this.item);
			}
			this.item = item;
			// A view can have only one parent, so a row still attached elsewhere is detached
			// first.
			ViewGroup parent = (ViewGroup) item.getParent();
			if (parent != null && parent != this) {
				parent.removeView(item);
			}
			if (item.getParent() != this) {
				addView(item);
			}
		}
		if (this.header != header) {
			if (this.header != null) {
				removeView(this.header);
			}
			this.header = header;
			// A null header only removes the old one.
			if (header != null) {
				addView(header);
			}
		}
	}

	boolean hasHeader() {
		return header != null;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// Children always get the wrapper's full width.
		int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		int height = 0;
		if (header != null) {
			LayoutParams lp = header.getLayoutParams();
			// A fixed positive height from the layout params is used exactly; otherwise the child
			// measures its own height.
			if (lp != null && lp.height > 0) {
				header.measure(childWidthSpec, MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY));
			} else {
				header.measure(childWidthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			}
			height += header.getMeasuredHeight();
		}
		if (item != null) {
			LayoutParams lp = item.getLayoutParams();
			if (item.getVisibility() == View.GONE) {
				// A gone item measures to a height of 0, so only the header takes space.
				item.measure(childWidthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY));
			} else if (lp != null && lp.height > 0) {
				item.measure(childWidthSpec, MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY));
			} else {
				item.measure(childWidthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			}
			height += item.getMeasuredHeight();
		}
		// The height is the header plus the item; for example, 40 + 72 = 112.
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = getWidth();
		int top = 0;
		if (header != null) {
			header.layout(0, 0, width, header.getMeasuredHeight());
			// The item starts right below the header, or at the top when there is no header.
			top = header.getMeasuredHeight();
		}
		if (item != null) {
			item.layout(0, top, width, top + item.getMeasuredHeight());
		}
	}
}
