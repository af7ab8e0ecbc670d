/*
 * Handles WiredControler button callbacks: previous calls CommUtils.playPrevious, and next does
 * nothing.
 */
package cn.soltetro.utils;

import android.content.Context;

public class WiredEventHandler implements WiredControler.ButtonCallback {

	@Override
	public void onNext(Context context) {
	}

	@Override
	public void onPrevious(Context context) {
		CommUtils.playPrevious(context);
	}
}
