package InternetRadio.all;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * Builds the album header background from the cover: the prepared cover is cropped to the
 * header's shape, blurred and darkened so the white header text stays readable, then shown in
 * the header's back image. With the community block the header is taller and the crop follows.
 */
public class BackgroundMaker {
	private static final int BLUR_RADIUS = 4;
	/** Extra header height (px, relative to the header height) taken by the community block. */
	private static final float COMMUNITY_PART = 0.35f;

	public static Bitmap make(ImageView target, int headerHeight, Bitmap prepared, boolean withCommunity) {
		if (prepared == null) {
			return null;
		}
		// Width: the laid-out width of the view, else the screen width before layout, else the
		// cover's own width when there is no target.
		int viewWidth = target != null && target.getWidth() > 0 ? target.getWidth()
				: target != null ? target.getResources().getDisplayMetrics().widthPixels : prepared.getWidth();
		// For example, a 240 px header with the community block becomes 324 px.
		int viewHeight = withCommunity ? (int) (headerHeight * (1 + COMMUNITY_PART)) : headerHeight;
		// With no header height the crop is square.
		if (viewHeight <= 0) {
			viewHeight = viewWidth;
		}
		// Crop the middle band of the cover with the header's aspect ratio.
		int w = prepared.getWidth();
		// The crop height is the cover width times the view's height/width, at most the cover
		// height and at least 1. A 120×120 cover and a 1080×324 view give h = 36 and top = 42.
		int h = Math.max(1, Math.min(prepared.getHeight(), w * viewHeight / Math.max(1, viewWidth)));
		int top = (prepared.getHeight() - h) / 2;
		Bitmap band = Bitmap.createBitmap(prepared, 0, top, w, h);
		int[] pixels = new int[w * h];
		band.getPixels(pixels, 0, w, 0, 0, w, h);
		blur(pixels, w, h, BLUR_RADIUS);
		darken(pixels, 0.6f);
		Bitmap result = Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
		// The band is recycled only when it is a separate bitmap, because prepared belongs to the
		// caller.
		if (band != prepared) {
			band.recycle();
		}
		if (target != null) {
			target.setScaleType(ImageView.ScaleType.CENTER_CROP);
			target.setImageBitmap(result);
		}
		return result;
	}

	/** Horizontal then vertical box blur, twice. */
	private static void blur(int[] px, int w, int h, int r) {
		int[] tmp = new int[px.length];
		// Two rounds of box blur; radius 4 averages a window of 9 pixels.
		for (int pass = 0; pass < 2; pass++) {
			boxPass(px, tmp, w, h, r, true);
			boxPass(tmp, px, w, h, r, false);
		}
	}

	private static void boxPass(int[] in, int[] out, int w, int h, int r, boolean horizontal) {
		int lines = horizontal ? h : w;
		int len = horizontal ? w : h;
		for (int l = 0; l < lines; l++) {
			for (int i = 0; i < len; i++) {
				int a = 0, red = 0, g = 0, b = 0, n = 0;
				// The window is clamped at the edges, and n counts only the pixels taken, so edge
				// pixels are not darkened.
				for (int k = Math.max(0, i - r); k <= Math.min(len - 1, i + r); k++) {
					int c = horizontal ? in[l * w + k] : in[k * w + l];
					a += (c >>> 24);
					red += (c >> 16) & 0xff;
					g += (c >> 8) & 0xff;
					b += c & 0xff;
					n++;
				}
				int v = ((a / n) << 24) | ((red / n) << 16) | ((g / n) << 8) | (b / n);
				if (horizontal) {
					out[l * w + i] = v;
				} else {
					out[i * w + l] = v;
				}
			}
		}
	}

	private static void darken(int[] px, float f) {
		for (int i = 0; i < px.length; i++) {
			int c = px[i];
			int r = (int) (((c >> 16) & 0xff) * f);
			int g = (int) (((c >> 8) & 0xff) * f);
			int b = (int) ((c & 0xff) * f);
			// Alpha is forced opaque and each colour channel is scaled by f: 200 at 0.6 becomes
			// 120.
			px[i] = 0xff000000 | (r << 16) | (g << 8) | b;
		}
	}
}
