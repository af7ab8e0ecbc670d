/*
 * Wraps a GestureDetector around a TapGestureListener and forwards the content, recommendation and
 * welcome-ad objects to that same listener. Taps that the detector recognises then reach whichever
 * of those objects has been set.
 */
package InternetRadio.all.lib;

import InternetRadio.all.bean.WelcomeAd;

import android.content.Context;
import android.view.GestureDetector;

import cn.soltetro.protocol.ContentBaseData;
import cn.soltetro.protocol.RecomBaseData;

public class GestureDispatcher extends GestureDetector {
	private TapGestureListener handler;

	public GestureDispatcher(Context context, TapGestureListener handler) {
		super(context, handler);
		this.handler = handler;
	}
	
	public void setContentData(ContentBaseData d) {
		handler.setContentData(d);
	}
	
	public void setRecomData(RecomBaseData d) {
		handler.setRecomData(d);
	}
	
	public void setWelcomeAd(WelcomeAd d) {
		handler.setWelcomeAd(d);
	}

}
