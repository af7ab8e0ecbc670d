/*
 * Measures an ImageView normally and then sets its height to its measured width times a ratio read
 * from index 0 of the FixedRatioImageView styleable. The default of -1 leaves measuring unchanged.
 */
package InternetRadio.all.lib;

import InternetRadio.all.R;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;

public class FixedRatioImageView extends ImageView
{
    private float ratio = -1;

    public FixedRatioImageView(Context context)
    {
        super(context);
    }

    public FixedRatioImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FixedRatioImageView);
        // -1 marks the attribute as unset, and onMeasure compares against the same value.
        ratio = a.getFloat(0, -1);
        a.recycle();
    }

    public FixedRatioImageView(Context context, AttributeSet attrs, int defStyle)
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
            // Measuring first lets the width follow the spec and content, and only the height is
            // replaced: a ratio of 0.5 with a 400 px width gives 200 px.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);

            int imageWidth = getMeasuredWidth();
            int height = (int) (ratio * imageWidth);

            setMeasuredDimension(imageWidth, height);
        }
    }
}
