/*
 * A ViewPager nested inside another one. While the user drags inside it, the parent pager is kept
 * from intercepting. Control goes back to the parent when the drag pushes past the first page to
 * the right or past the last page to the left. Without a parent set, touches are handled as in a
 * plain ViewPager.
 */
package InternetRadio.all.lib;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class MyCustomViewpager extends ViewPager {

	private ViewPager parentPager;
	private float downX;
	// 1为子Pager处理滑动，0为父Pager可以滑动
	private int lockState = 1;
	public MyCustomViewpager(Context context) {
		super(context);
	}
	public MyCustomViewpager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public ViewPager getmPager() {
		return parentPager;
	}
	public void setmPager(ViewPager mPager) {
		this.parentPager = mPager;
	}
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		float x = event.getX();
		if (parentPager == null) {
			return super.dispatchTouchEvent(event);
		} else {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Each new gesture claims the touch stream and resets the lock.
				parentPager.requestDisallowInterceptTouchEvent(true);
				lockState = 1;
				downX = x;
				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				// Releases the parent at the end of a gesture so its later touches are not
				// blocked.
				parentPager.requestDisallowInterceptTouchEvent(false);
				break;
			case MotionEvent.ACTION_MOVE:
				if (lockState == 1) {
					// A rightward move of more than 5 px on page 0 hands the drag to the parent;
					// lockState stays 0 until the next ACTION_DOWN.
					if (x - downX > 5f) {
						if (getCurrentItem() == 0) {
							lockState = 0;
							// 父Pager可以滑动
							parentPager.requestDisallowInterceptTouchEvent(false);
						}
					}
					if (x - downX < -5f) {
						// The same hand-off applies at the last page for a leftward move; an
						// adapter must be set here, because getAdapter is called without a check.
						if (getCurrentItem() == getAdapter().getCount() - 1) {
							lockState = 0;
							// 父Pager可以滑动
							parentPager.requestDisallowInterceptTouchEvent(false);
						}
					}
				}
				break;
			}
			return super.dispatchTouchEvent(event);
		}
	}
	@Override
	public boolean onInterceptTouchEvent(MotionEvent arg0) {
		return super.onInterceptTouchEvent(arg0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent arg0) {
		return super.onTouchEvent(arg0);
	}

}
