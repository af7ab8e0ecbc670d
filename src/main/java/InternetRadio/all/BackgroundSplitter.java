/*
 * Cuts one bitmap into a top strip and the strip directly below it and sets them as the
 * backgrounds of two stacked views, so one image appears to run across both.
 */
package InternetRadio.all;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

public class BackgroundSplitter {

	/**
	 * 将背景按照视图大小进行分割
	 * 
	 * @return Drawable
	 */
	public static Drawable splitBackground(View upView, View lowView, Bitmap bitmap, boolean ratioAsHeight)
	{
		BitmapDrawable lowerDrawable = null;
		try
		{
			int upViewHeight = upView.getHeight();
			int upViewwidth = upView.getWidth();
			int lowViewHeight = lowView.getHeight();

			int bitmapHeight = bitmap.getHeight();
			int bitmapWidth = bitmap.getWidth();
			// The views' own heights are used as crop sizes unless together they are taller than
			// the bitmap. In that case they are scaled down in proportion.
			if(upViewHeight + lowViewHeight > bitmapHeight)
			{
				// Example: views 300 and 100 high and a bitmap 200 high give a ratio of 0.75, an
				// upper strip of 150 (90 when ratioAsHeight is false) and a lower strip of 50.
				double viewRatio = upViewHeight / (double) (upViewHeight + lowViewHeight); 
				upViewHeight = (int) (bitmapHeight * viewRatio * (ratioAsHeight ? 1.0 : 0.6));
				lowViewHeight = (int) (bitmapHeight * (1.0 - viewRatio));
			}
			
			Bitmap upBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmapWidth,
					upViewHeight);

			Bitmap lowerBitmap = Bitmap.createBitmap(bitmap, 0, upViewHeight, bitmapWidth,
					lowViewHeight);

			BitmapDrawable upperDrawable = new BitmapDrawable(upBitmap);
			lowerDrawable = new BitmapDrawable(lowerBitmap);

			upView.setBackgroundDrawable(upperDrawable);
			lowView.setBackgroundDrawable(lowerDrawable);
		}
		catch(Exception e)
		{
			
		}
		
		// Any exception is swallowed, for example a crop region past the bitmap's edge or a view
		// of zero height. The result is then null, unless the lower drawable had already been
		// built.
		return lowerDrawable;
	}
}
