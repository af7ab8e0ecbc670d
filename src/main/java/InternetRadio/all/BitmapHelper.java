package InternetRadio.all;

import android.graphics.Bitmap;

/**
 * Bitmap preparation for the album header background: a small mutable ARGB copy of the cover
 * (at most 120 px wide), cheap enough to blur on the main thread.
 */
public class BitmapHelper {
	private static final int MAX_WIDTH = 120;

	public static Bitmap prepare(Bitmap src) {
		if (src == null || src.isRecycled() || src.getWidth() == 0 || src.getHeight() == 0) {
			return null;
		}
		int w = src.getWidth();
		int h = src.getHeight();
		if (w > MAX_WIDTH) {
			// Height scales in proportion: 480×360 becomes 120×90.
			h = Math.max(1, h * MAX_WIDTH / w);
			w = MAX_WIDTH;
		}
		Bitmap scaled = Bitmap.createScaledBitmap(src, w, h, true);
		Bitmap copy = scaled.copy(Bitmap.Config.ARGB_8888, true);
		// Recycled only when scaled is neither the source (returned as is when the size doesn't
		// change) nor the copy handed back.
		if (scaled != src && scaled != copy) {
			scaled.recycle();
		}
		return copy;
	}
}
