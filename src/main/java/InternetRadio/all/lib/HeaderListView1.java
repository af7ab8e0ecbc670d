/*
 * A sticky-header list that takes over downward drags which start below a header view while that
 * header is not scrolled above the list's top. The header comes from bindView, bindHeaderView or
 * setHeadView. computeScroll lays the header out from the Scroller's current offset and redraws
 * until the scroll ends.
 */
package InternetRadio.all.lib;

import InternetRadio.all.R;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import cn.soltetro.stickylist.CustomStickyListHeadersListView;

public class HeaderListView1 extends CustomStickyListHeadersListView {
	private Scroller scroller;
	private View headerView;
	private int stretchHeight = 200;
	private boolean stretching = false;
	private boolean intercepting = false;
	private boolean stretchEnabled = false;
	float downY;
	int headerBottom;
	private LinearLayout ablumInfoLayout;
	private FloatCallback titleBackInterface = null;
	private View v;

	public HeaderListView1(Context context) {
		super(context);
		// Every constructor creates the Scroller, because computeScroll uses it without a null
		// check.
		scroller = new Scroller(context);
	}
	@Override
	public void bindView(View view,Object obj, boolean isPlay){
		// Replaces any earlier header; if the id is not found the field becomes null and
		// onInterceptTouchEvent falls back to default handling.
		headerView = view.findViewById(R.id.headerView);
		super.bindView(view,obj, isPlay);
	}
	public void setHeadView(View view){
		this.headerView = view;
	}

	@Override
	public void bindHeaderView(View view) {

		headerView = view.findViewById(R.id.headerView);

		ablumInfoLayout = (LinearLayout) view.findViewById(R.id.albuminfoopt);

		v = view;
		super.bindHeaderView(view);
	}

	public HeaderListView1(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		scroller = new Scroller(context);
	}

	public HeaderListView1(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent e) {
		return super.dispatchTouchEvent(e);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		if (headerView == null) {
			return super.onInterceptTouchEvent(e);
		} else {
			float now = e.getY();
			switch (e.getAction()) {
			case MotionEvent.ACTION_DOWN:
				intercepting = false;
				downY = now;
				// The header's bottom at touch down is used both by the intercept test and by
				// computeScroll.
				headerBottom = headerView.getBottom();
				break;
			case MotionEvent.ACTION_MOVE:
				int loc0[] = new int[2];
				headerView.getLocationOnScreen(loc0);
				int loc1[] = new int[2];
				getLocationOnScreen(loc1);
				// 按下点在头部下方且头部未被卷起时，下拉超过10像素则拦截
				if (loc0 != null && loc0.length > 1 && loc1 != null && loc0.length > 1) {
					// loc0[1] >= loc1[1] holds while the header's top on screen is not above the
					// list's top.
					if (downY > headerBottom && headerView.isShown() && loc0[1] >= loc1[1]) {
						// For example, a touch down at y = 300 under a header bottom of 250 that
						// moves to 315 travels 15 px, which is more than 10, so interception
						// starts.
						if (now - downY > 10f) {
							intercepting = true;
						}
					}
				}
				break;
			case MotionEvent.ACTION_UP:
				intercepting = false;
				break;
			}
		}
		// Once it is set, true is returned until ACTION_UP resets it.
		return intercepting;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			int x = scroller.getCurrX();
			int y = scroller.getCurrY();
			// The header spans from the origin to its width plus currX and to a height of currY.
			headerView.layout(0, 0, x + headerView.getWidth(), y);

			if (!scroller.isFinished() && stretching && y > headerBottom) {
				android.widget.RelativeLayout.LayoutParams p = new android.widget.RelativeLayout.LayoutParams(headerView.getWidth(), y);
				headerView.setLayoutParams(p);
			}
			// Redrawing calls computeScroll again until computeScrollOffset reports the scroll is
			// finished.
			invalidate();
		}
	}

	public void setTitleBackInterface(final FloatCallback interface1) {
		this.titleBackInterface = interface1;
	}

	public void setScrollListener(AbsListView.OnScrollListener listener) {
		this.setOnScrollListener(listener);
	}
}
