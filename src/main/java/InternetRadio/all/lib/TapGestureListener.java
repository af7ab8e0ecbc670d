/*
 * Gesture listener that records the raw screen position of each down event. On a single tap-up it
 * passes the event and that stored position to each of the content, recommendation and welcome-ad
 * objects that has been set. More than one of them can receive the same tap.
 */
package InternetRadio.all.lib;

import InternetRadio.all.bean.WelcomeAd;

import android.view.GestureDetector;
import android.view.MotionEvent;

import cn.soltetro.protocol.ContentBaseData;
import cn.soltetro.protocol.RecomBaseData;

public class TapGestureListener extends GestureDetector.SimpleOnGestureListener {
	private ContentBaseData mContentData;
	private RecomBaseData mRecomData;
	private WelcomeAd welcomeAd;

	public void setContentData(ContentBaseData d) {
		this.mContentData = d;
	}

	public void setRecomData(RecomBaseData d) {
		this.mRecomData = d;
	}
	
	public void setWelcomeAd(WelcomeAd d) {
		welcomeAd = d;
	}
	
	private int lastX;
	private int lastY;

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		if (mContentData != null) {
			mContentData.onSingleTapUp(e, lastX, lastY);
		}

		if (mRecomData != null) {
			mRecomData.onSingleTapUp(e, lastX, lastY);
		}
		if (welcomeAd != null) {
			welcomeAd.onSingleTapUp(e, lastX, lastY);
		}
		// Returns false, so the tap is not reported as consumed.
		return false;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		// Raw coordinates are relative to the screen and are truncated to int.
		lastX = (int) e.getRawX();
		lastY = (int) e.getRawY();
		return super.onDown(e);
	}

}
