package cn.soltetro.recommend;

import android.content.Context;

/**
 * The home screen's recommendation pop-up, a promotion that the operator pushes. It is a promotion
 * service of its own that is not rebuilt here: no pop-up is served, so tryShow shows nothing.
 */
public class RecommendPopManager {

	private static RecommendPopManager instance;

	/**
	 * Lazily creates one shared instance under the class lock; the context argument is neither
	 * kept nor used.
	 */
	public static synchronized RecommendPopManager getInstance(Context context) {
		if (instance == null) {
			instance = new RecommendPopManager();
		}
		return instance;
	}

	/** Shows the pop-up when one is due. */
	public void tryShow() {
	}
}
