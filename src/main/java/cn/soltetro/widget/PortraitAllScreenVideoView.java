package cn.soltetro.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * A VideoView that always fills its whole area (the portrait screen of the opening ad),
 * stretching the video instead of keeping its aspect ratio.
 */
public class PortraitAllScreenVideoView extends VideoView {

	public PortraitAllScreenVideoView(Context context) {
		super(context);
	}

	public PortraitAllScreenVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PortraitAllScreenVideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The video size is ignored. Each side takes the size the parent offers, so the picture is
		// stretched to fill the area.
		int width = getDefaultSize(0, widthMeasureSpec);
		int height = getDefaultSize(0, heightMeasureSpec);
		setMeasuredDimension(width, height);
	}
}
