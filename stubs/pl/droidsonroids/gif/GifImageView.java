// Stand-in for pl.droidsonroids.gif.GifImageView (android-gif-drawable): an ImageView that starts
// a GifDrawable it is given (see GifDrawable for why the served library is not used).
package pl.droidsonroids.gif;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GifImageView extends ImageView {
    public GifImageView(Context context) {
        super(context);
    }

    /**
     * Unlike the library, a GIF src in attrs isn't animated.
     */
    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GifImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        if (drawable instanceof GifDrawable && !((GifDrawable) drawable).isRunning()) {
            ((GifDrawable) drawable).start();
        }
    }
}
