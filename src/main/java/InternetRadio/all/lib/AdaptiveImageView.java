package InternetRadio.all.lib;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView whose height follows its width by the picture's aspect ratio.
 */
public class AdaptiveImageView extends ImageView {

    public AdaptiveImageView(Context context) {
        super(context);
    }

    public AdaptiveImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdaptiveImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable d = getDrawable();
        int w = MeasureSpec.getSize(widthMeasureSpec);
        // Falls back to normal measuring when there is no picture, its size is unknown or the
        // width is 0.
        if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0 && w > 0) {
            // The height spec is ignored and the height rounded up: width 1080 with a 640x300
            // picture gives 1080*300/640 = 506.25, so 507.
            int h = (int) Math.ceil((float) w * d.getIntrinsicHeight() / d.getIntrinsicWidth());
            setMeasuredDimension(w, h);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
