/*
 * Seek bar drawn vertically by rotating the AbsSeekBar canvas by -90 degrees, with its own touch
 * mapping, thumb placement and listener interface. Touch positions become a scale from 0 at the
 * bottom to 1 at the top. That scale is applied through super.setProgress and then handed to
 * updateThumb, which moves the stored thumb and reports progress to the SeekBarListener. onMeasure
 * records the height used by onDraw's translation, and onSizeChanged gives the parent class width
 * and height swapped. D-pad keys are remapped before dispatch.
 */
package InternetRadio.all.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.AbsSeekBar;

/**
 * 竖向SeekBar
 * 
 */

public class VerticalSeekBar extends AbsSeekBar {
	public VerticalSeekBar(Context context) {
		super(context);
	}

	public VerticalSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs, android.R.attr.seekBarStyle);
	}

	public VerticalSeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Set in onMeasure and used by onDraw to move the rotated drawing back into view.
	 */
	private int measuredHeight;

	private int measuredWidth;

	/**
	 * Kept by the setThumb override, because layoutThumb needs the drawable.
	 */
	private Drawable thumb;
    

	/**
	 * Repositions the thumb and reports the change; fromUser is passed on unchanged to the
	 * listener. Called after each change of progress: by a touch, or by setProgress.
	 */
	void updateThumb(float scale, boolean fromUser) {
		Drawable d = thumb;

		if (d != null) {
			// The view height serves as the track length. MIN_VALUE keeps the thumb's existing
			// cross-axis bounds.
			layoutThumb(this.getHeight(), d, scale, Integer.MIN_VALUE);
			this.invalidate();
		}

        if (seekListener != null) {
            seekListener.onProgressChanged(this, getProgress(), fromUser);
        }
	}

	private void layoutThumb(int height, Drawable thumb, float scale, int gap)
    {
        // For example, with height 200, no padding, a 20 px thumb and zero offset, 180 px remain.
        // Scale 0.5 then places the thumb at 90 to 110 along the rotated axis.
        int available = this.getPaddingLeft() + height - this.getPaddingRight();
        int thumbWidth = thumb.getIntrinsicWidth();
        int thumbHeight = thumb.getIntrinsicHeight();
        available -= thumbWidth;
        
         // The extra space for the thumb to move on the track
        available += this.getThumbOffset() * 2;

        int thumbPos = (int) (scale * available);

        int topBound, bottomBound;
        if (gap == Integer.MIN_VALUE)
        {
            Rect oldBounds = thumb.getBounds();
            topBound = oldBounds.top;
            bottomBound = oldBounds.bottom;
        }
        else
        {
            topBound = gap;
            bottomBound = gap + thumbHeight;
        }

        thumb.setBounds(thumbPos, topBound, thumbPos + thumbWidth, bottomBound);
    }

	@Override
	protected void onDraw(Canvas c) {
		// After the rotation the canvas x axis points up the view. Shifting by -measuredHeight
		// brings x from 0 to the height back onto the view.
		c.rotate(-90);
		c.translate(-measuredHeight, 0);

		super.onDraw(c);
	}

	@Override
	public void setThumb(Drawable thumb) {
		this.thumb = thumb;
		super.setThumb(thumb);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		// While enabled, every action returns true, so this view keeps the whole gesture.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			setPressed(true);
			notifyStartTracking();
			updateProgressFromTouch(event);
			break;

		case MotionEvent.ACTION_MOVE:
			updateProgressFromTouch(event);
			// Parents are asked not to intercept only during a drag.
			requestParentNoIntercept();
			break;

		case MotionEvent.ACTION_UP:
			updateProgressFromTouch(event);
			notifyStopTracking();
			setPressed(false);
			break;

		case MotionEvent.ACTION_CANCEL:
			notifyStopTracking();
			setPressed(false);
			break;
		}
		return true;
	}

	private void updateProgressFromTouch(MotionEvent event) {
		final float pY = event.getY();

		int height = getHeight();
		int available = height - getPaddingBottom() - getPaddingTop();

		// For example, with height 200 and 10 px top and bottom padding, 180 px are available. Y =
		// 100 gives a scale of 80/180, about 0.44, so progress is 44 when max is 100. Y above 190
		// gives 0 and Y below 10 gives 1.
		int Y = (int) pY;

		float scale;

		if (Y > height - getPaddingBottom()) {
			scale = 0.0f;
		} else if (Y < getPaddingTop()) {
			scale = 1.0f;
		} else {
			scale = (float) (available - Y) / available;
		}
		int max = getMax();
		final float progress = scale * max;

		// Calling super skips the override, which would call updateThumb a second time with
		// fromUser false.
		super.setProgress((int) progress);
		updateThumb(scale, true);
	}

	@Override
	public synchronized void setProgress(int progress) {
		super.setProgress(progress);
		// A max of 0 yields scale 0 instead of a division by zero.
		updateThumb(getMax() > 0 ? (float) getProgress() / getMax() : 0, false);
	}

	private void requestParentNoIntercept() {
		if (getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
	}
	@Override
	protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
	    // Spec sizes are taken regardless of mode, so the view fills what the parent offers.
	    measuredHeight = MeasureSpec.getSize(heightMeasureSpec);
	    measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
	    setMeasuredDimension(measuredWidth, measuredHeight);
	}
	@Override
	protected void onSizeChanged(int h, int w, int oldh, int oldw) {
    	// The parameter names reverse the framework's (w, h, oldw, oldh) order. Super therefore
    	// receives the current height as width and the width as height, while the old size passes
    	// through in its original order.
    	super.onSizeChanged(w, h, oldh, oldw);
	}
    /**
     * Notifies clients when tracking starts or stops and when the progress
     * level has been changed.
     */
    public interface SeekBarListener {
        
        void onStartTracking(VerticalSeekBar seekBar);

        void onProgressChanged(VerticalSeekBar seekBar, int progress, boolean fromUser);
        
        void onStopTracking(VerticalSeekBar seekBar);

    }
    private SeekBarListener seekListener;

	public void setOnSeekBarChangeListener(SeekBarListener l) {
	    seekListener = l;
	}    
	
    void notifyStartTracking() {
        if (seekListener != null) {
            seekListener.onStartTracking(this);
        } 
    }

    void notifyStopTracking() {
        if (seekListener != null) {
            seekListener.onStopTracking(this);
        } 
    }
    
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean result = false;
        // Only key-down events are remapped and dispatched, and every other action returns false.
        if (event.getAction() == KeyEvent.ACTION_DOWN){
            KeyEvent mappedEvent = null;
            // rotate the d-pad keys to match the vertical orientation
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    mappedEvent = new KeyEvent(KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_DPAD_DOWN);
                    break;
                case KeyEvent.KEYCODE_DPAD_UP:
                    mappedEvent = new KeyEvent(KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_DPAD_RIGHT);
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    mappedEvent = new KeyEvent(KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_DPAD_UP);
                    break;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    mappedEvent = new KeyEvent(KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_DPAD_LEFT);
                    break;
                default:
                    mappedEvent = new KeyEvent(KeyEvent.ACTION_DOWN,event.getKeyCode());
                    break;
            }
            // Dispatching the new event to this view runs the base class key handling with the
            // substituted key code.
            result = mappedEvent.dispatch(this); 
            
        }
        return result;
    }    
}
