package InternetRadio.all.lib;

import android.support.v4.app.Fragment;

/**
 * Base of the app's support-library fragments (pages inside ViewPagers and title bars).
 */
public class BaseFragment extends Fragment {

	/** The hosting base activity, or null when the fragment is detached or hosted elsewhere. */
	public BaseFragmentActivity getBaseActivity() {
		// A detached fragment has a null activity, which fails the instanceof test and gives null.
		if (getActivity() instanceof BaseFragmentActivity) {
			return (BaseFragmentActivity) getActivity();
		}
		return null;
	}
}
