package InternetRadio.all;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hears "action.preference.change" (the listening preferences were saved) and has the main
 * screen reload its home lists.
 */
public class PreferenceBroadcastReceiver extends BroadcastReceiver {

	public static final String ACTION_PREFERENCE_CHANGE = "action.preference.change";

	/**
	 * Until setListener is called, broadcasts are ignored.
	 */
	private MainPageListener listener;

	public void setListener(MainPageListener listener) {
		this.listener = listener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Any other action, a null intent or a missing listener does nothing.
		if (intent != null && ACTION_PREFERENCE_CHANGE.equals(intent.getAction()) && listener != null) {
			listener.refreshFindFragment();
		}
	}
}
