// Stand-in for the spinner-wheel picker widget (AbstractWheel) that the app keeps repackaged under
// cn.soltetro.alarm.wheel; no registry serves that package, so this plain wheel has the members the
// alarm and speaker-box screens call.
package cn.soltetro.alarm.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import cn.soltetro.alarm.wheel.adpaters.NumericWheelAdapter;

import java.util.ArrayList;

/**
 * A vertical picker wheel: the current item in the middle between two lines, its neighbours above
 * and below fading out. Dragging turns the wheel item by item; a tap on an item tells the clicking
 * listeners. Cyclic wheels wrap around at both ends.
 */
public class AbstractWheel extends View {
	private static final int VISIBLE_ITEMS = 5;

	private NumericWheelAdapter adapter;
	private boolean cyclic = false;
	private int currentItem = 0;
	private final ArrayList<OnWheelClickedListener> clickingListeners = new ArrayList<OnWheelClickedListener>();

	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint linePaint = new Paint();
	private float downY;
	private float scrollOffset = 0;
	private boolean dragging = false;
	private final int touchSlop;

	public AbstractWheel(Context context) {
		this(context, null);
	}

	public AbstractWheel(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public AbstractWheel(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20, getResources().getDisplayMetrics()));
		linePaint.setColor(0xFFFC6137);
		linePaint.setStrokeWidth(2);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setViewAdapter(NumericWheelAdapter adapter) {
		this.adapter = adapter;
		currentItem = 0;
		invalidate();
	}

	public NumericWheelAdapter getViewAdapter() {
		return adapter;
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		invalidate();
	}

	public boolean isCyclic() {
		return cyclic;
	}

	private int count() {
		return adapter == null ? 0 : adapter.getItemsCount();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		setCurrentItem(index, false);
	}

	/** Moves to index; on a cyclic wheel an index out of range wraps around. */
	public void setCurrentItem(int index, boolean animated) {
		int n = count();
		if (n == 0) {
			return;
		}
		if (cyclic) {
			index = ((index % n) + n) % n;
		} else if (index < 0 || index >= n) {
			return;
		}
		currentItem = index;
		scrollOffset = 0;
		invalidate();
	}

	public void addClickingListener(OnWheelClickedListener listener) {
		clickingListeners.add(listener);
	}

	public void removeClickingListener(OnWheelClickedListener listener) {
		clickingListeners.remove(listener);
	}

	private float itemHeight() {
		int h = getHeight() - getPaddingTop() - getPaddingBottom();
		return h > 0 ? h / (float) VISIBLE_ITEMS : textPaint.getTextSize() * 2;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int wanted = (int) (textPaint.getTextSize() * 2 * VISIBLE_ITEMS) + getPaddingTop() + getPaddingBottom();
		int height = resolveSize(wanted, heightMeasureSpec);
		int width = resolveSize((int) (textPaint.getTextSize() * 3), widthMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int n = count();
		if (n == 0) {
			return;
		}
		float h = itemHeight();
		float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		float x = getWidth() / 2f;
		int half = VISIBLE_ITEMS / 2 + 1;
		for (int i = -half; i <= half; i++) {
			int index = currentItem + i;
			if (cyclic) {
				index = ((index % n) + n) % n;
			} else if (index < 0 || index >= n) {
				continue;
			}
			float y = centerY + i * h + scrollOffset;
			float distance = Math.min(1f, Math.abs(y - centerY) / (h * half));
			textPaint.setColor(i == 0 && Math.abs(scrollOffset) < h / 2 ? 0xFF333333 : Color.GRAY);
			textPaint.setAlpha((int) (255 * (1f - 0.7f * distance)));
			CharSequence text = adapter.getItemText(index);
			if (text != null) {
				canvas.drawText(text.toString(), x, y - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
			}
		}
		canvas.drawLine(0, centerY - h / 2, getWidth(), centerY - h / 2, linePaint);
		canvas.drawLine(0, centerY + h / 2, getWidth(), centerY + h / 2, linePaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || count() == 0) {
			return false;
		}
		float h = itemHeight();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = event.getY();
			dragging = false;
			getParent().requestDisallowInterceptTouchEvent(true);
			return true;
		case MotionEvent.ACTION_MOVE:
			float dy = event.getY() - downY;
			if (!dragging && Math.abs(dy) > touchSlop) {
				dragging = true;
			}
			if (dragging) {
				scrollOffset = dy;
				// Whole items scrolled past move the current item.
				int steps = (int) (scrollOffset / h);
				if (steps != 0) {
					int before = currentItem;
					setCurrentItem(currentItem - steps);
					if (currentItem != before) {
						downY += steps * h;
					}
					scrollOffset = event.getY() - downY;
				}
				invalidate();
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (dragging) {
				if (Math.abs(scrollOffset) > h / 2) {
					setCurrentItem(currentItem + (scrollOffset > 0 ? -1 : 1));
				}
				scrollOffset = 0;
				invalidate();
			} else {
				float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
				int offset = Math.round((event.getY() - centerY) / h);
				int index = currentItem + offset;
				int n = count();
				if (cyclic) {
					index = ((index % n) + n) % n;
				}
				if (index >= 0 && index < n) {
					for (OnWheelClickedListener l : new ArrayList<OnWheelClickedListener>(clickingListeners)) {
						l.onItemClicked(this, index);
					}
				}
				performClick();
			}
			dragging = false;
			return true;
		case MotionEvent.ACTION_CANCEL:
			scrollOffset = 0;
			dragging = false;
			invalidate();
			return true;
		}
		return super.onTouchEvent(event);
	}

	@Override
	public boolean performClick() {
		return super.performClick();
	}
}
