package InternetRadio.all;

import InternetRadio.all.lib.SolteTroApplication;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * Bitmap helpers of the DJ page: wraps a downloaded picture as a drawable with the app's
 * resources, so it is scaled for the screen density.
 */
public class BitmapUtils {
	public static Drawable toDrawable(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		// With the app context the drawable takes the density of its resources.
		if (SolteTroApplication.mContext != null) {
			return new BitmapDrawable(SolteTroApplication.mContext.getResources(), bitmap);
		}
		// Without the app context the bitmap is wrapped without resources, so the density is not
		// taken from the app.
		return new BitmapDrawable(bitmap);
	}
}
