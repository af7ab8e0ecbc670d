/*
 * A Scroller that ignores any requested duration and always uses its own duration field, which
 * defaults to 800 ms and can be changed with setDuration for later scrolls.
 */
package InternetRadio.all.lib;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

public class FixedSpeedScroller extends Scroller {
	private int duration = 800;//滚动速度

	public FixedSpeedScroller(Context context) {
		super(context);
	}

	public FixedSpeedScroller(Context context, Interpolator interpolator) {
		super(context, interpolator);
	}

	public int getScrollDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy) {
		// Both overloads pass the field, so a ViewPager that passes its own duration still scrolls
		// at this fixed speed.
		super.startScroll(startX, startY, dx, dy, duration);
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy, int duration) {
		super.startScroll(startX, startY, dx, dy, this.duration);
	}
}
