package InternetRadio.all.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * ListView of the sectioned lists: SectionListAdapter, as its scroll listener, reports the first
 * visible row here, so the list knows which section is on top.
 */
public class SolteTroListView extends ListView {

	private int firstVisiblePosition = 0;

	public SolteTroListView(Context context) {
		super(context);
	}

	public SolteTroListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SolteTroListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setFirstVisiblePosition(int position) {
		// Redraws only when the top row changes; scroll callbacks often repeat the same row.
		if (firstVisiblePosition != position) {
			firstVisiblePosition = position;
			invalidate();
		}
	}
}
