/*
 * A RelativeLayout whose height is the width from its measure spec times a ratio from the
 * FixedRatioImageView styleable; -1 keeps normal measuring.
 */
package InternetRadio.all.lib;

import InternetRadio.all.R;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class FixedRatioRelativelayout extends RelativeLayout
{
    private float ratio = -1;

    public FixedRatioRelativelayout(Context context)
    {
        super(context);
    }

    public FixedRatioRelativelayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        // Reuses the image view's styleable, so the same ratio attribute works on both views.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FixedRatioImageView);
        ratio = a.getFloat(0, -1);
        a.recycle();
    }

    public FixedRatioRelativelayout(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FixedRatioImageView);
        ratio = a.getFloat(0, -1);
        a.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        if (ratio == -1)
        {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
        else
        {
            // The width comes straight from the spec, not from the content: a ratio of 0.75 with a
            // 640 px spec gives 480 px, and an UNSPECIFIED spec of size 0 gives 0.
            int imageWidth = MeasureSpec.getSize(widthMeasureSpec);
            int height = (int) (ratio * imageWidth);

            // Children are measured under AT_MOST caps of the computed size, then the layout's own
            // size is fixed to exactly those values.
            super.onMeasure(MeasureSpec.makeMeasureSpec(imageWidth, MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));

            setMeasuredDimension(imageWidth, height);
        }
    }
}
