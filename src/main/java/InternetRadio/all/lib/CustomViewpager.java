package InternetRadio.all.lib;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager of the carousels: while auto sliding is on (the default) and started, it moves to the
 * next page every SLIDE_INTERVAL ms; the adapters page endlessly, so it never runs off the end.
 * Touch handling can be switched off for a gesture (setDisTouchEnable(false)), so a parent can
 * decide the direction first.
 */
public class CustomViewpager extends ViewPager {

	public static final int SLIDE_INTERVAL = 4000;
	private static final int MSG_NEXT_PAGE = 1;

	private boolean autoSlide = true;
	private boolean sliding = false;
	private boolean touchEnabled = true;

	private final Handler slideHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A message still queued after stopAutoScroll is ignored once sliding is false.
			if (msg.what == MSG_NEXT_PAGE && sliding) {
				PagerAdapter adapter = getAdapter();
				// With zero or one page nothing moves, but the timer keeps going, so pages added
				// later start sliding.
				if (adapter != null && adapter.getCount() > 1) {
					int next = getCurrentItem() + 1;
					// Past the last page it wraps to 0: with 5 pages, page 4 moves to 0.
					if (next >= adapter.getCount()) {
						next = 0;
					}
					setCurrentItem(next, true);
				}
				sendEmptyMessageDelayed(MSG_NEXT_PAGE, SLIDE_INTERVAL);
			}
		}
	};

	public CustomViewpager(Context context) {
		super(context);
	}

	public CustomViewpager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Turns auto sliding on or off; off also stops a running slide.
	 */
	public void setAutoSlide(boolean autoSlide) {
		this.autoSlide = autoSlide;
		if (!autoSlide) {
			stopAutoScroll();
		}
	}

	/**
	 * (Re)starts the timer, so the next page comes SLIDE_INTERVAL ms from now. Does nothing while
	 * auto sliding is off.
	 */
	public void startAutoScroll() {
		// Removing first keeps one pending message, so repeated starts never speed up the slides.
		slideHandler.removeMessages(MSG_NEXT_PAGE);
		if (!autoSlide) {
			// sliding is cleared too, so a message already being handled ends the chain.
			sliding = false;
			return;
		}
		sliding = true;
		slideHandler.sendEmptyMessageDelayed(MSG_NEXT_PAGE, SLIDE_INTERVAL);
	}

	public void stopAutoScroll() {
		sliding = false;
		slideHandler.removeMessages(MSG_NEXT_PAGE);
	}

	public void setDisTouchEnable(boolean enable) {
		touchEnabled = enable;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Returning false here and in onTouchEvent leaves the gesture to the parent.
		if (!touchEnabled) {
			return false;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!touchEnabled) {
			return false;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Started on attach and stopped on detach, so a detached carousel leaves no pending
		// message.
		startAutoScroll();
	}

	@Override
	protected void onDetachedFromWindow() {
		stopAutoScroll();
		super.onDetachedFromWindow();
	}
}
