package cn.soltetro.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * A seek bar that only shows a value (the storage usage line): it ignores touches, so the user
 * cannot drag it.
 */
public class FoolSeekBar extends SeekBar {

	public FoolSeekBar(Context context) {
		super(context);
	}

	public FoolSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FoolSeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Skipping super keeps the thumb from moving on touch. Returning false leaves the touch to
		// the parent views, so progress changes only from code.
		return false;
	}
}
