package cn.soltetro.dslv;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * A ListView whose rows can be dragged to a new place while dragging is enabled. The row under
 * the finger is lifted (shown translucent and following the finger); moving over another row
 * reports drag(from, to) and letting go reports drop(from, to), after which the listener reorders
 * its data. With dragging disabled it is a plain ListView.
 */
public class DragSortListView extends ListView {

	/**
	 * drag is reported each time the target row changes during a move, and drop once on release,
	 * only if the row ended up somewhere else.
	 */
	public interface DragSortListener {
		void drop(int from, int to);

		void drag(int from, int to);

		void remove(int which);
	}

	private DragSortListener listener;
	private boolean dragEnabled = false;
	private int dragFrom = AdapterView.INVALID_POSITION;
	private int dragTo = AdapterView.INVALID_POSITION;
	private View dragView;
	private float downY;

	public DragSortListView(Context context) {
		super(context);
	}

	public DragSortListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DragSortListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setDragSortListener(DragSortListener l) {
		listener = l;
	}

	public void setDragEnabled(boolean enabled) {
		dragEnabled = enabled;
		if (!enabled) {
			// Turning dragging off mid-drag restores the lifted row and reports no drop.
			endDrag(false);
		}
	}

	public boolean isDragEnabled() {
		return dragEnabled;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Only a down on a row starts a drag. Returning true takes the whole gesture, so the list
		// does not scroll and the rows get no touch.
		if (dragEnabled && ev.getAction() == MotionEvent.ACTION_DOWN) {
			int position = pointToPosition((int) ev.getX(), (int) ev.getY());
			if (position != AdapterView.INVALID_POSITION) {
				dragFrom = position;
				dragTo = position;
				downY = ev.getY();
				// getChildAt takes an index among visible children, not an adapter position.
				dragView = getChildAt(position - getFirstVisiblePosition());
				if (dragView != null) {
					dragView.setAlpha(0.6f);
				}
				return true;
			}
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!dragEnabled || dragFrom == AdapterView.INVALID_POSITION) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE: {
			if (dragView != null) {
				// Translation is zeroed before the hit test so the lifted row is found at its own
				// slot, not where it was dragged to.
				dragView.setTranslationY(0);
			}
			int position = pointToPosition((int) ev.getX(), (int) ev.getY());
			if (dragView != null) {
				dragView.setTranslationY(ev.getY() - downY);
			}
			// Moving over a gap or off the rows keeps the last target.
			if (position != AdapterView.INVALID_POSITION && position != dragTo) {
				dragTo = position;
				if (listener != null) {
					listener.drag(dragFrom, dragTo);
				}
			}
			return true;
		}
		case MotionEvent.ACTION_UP:
			endDrag(true);
			return true;
		case MotionEvent.ACTION_CANCEL:
			endDrag(false);
			return true;
		}
		// Every other action is also consumed while a drag is active.
		return true;
	}

	private void endDrag(boolean drop) {
		if (dragView != null) {
			dragView.setAlpha(1f);
			dragView.setTranslationY(0);
			dragView = null;
		}
		// State is cleared before drop is called, so a listener that reorders or disables dragging
		// sees no drag in progress.
		int from = dragFrom;
		int to = dragTo;
		dragFrom = AdapterView.INVALID_POSITION;
		dragTo = AdapterView.INVALID_POSITION;
		if (drop && listener != null && from != AdapterView.INVALID_POSITION && to != AdapterView.INVALID_POSITION
				&& from != to) {
			listener.drop(from, to);
		}
	}
}
