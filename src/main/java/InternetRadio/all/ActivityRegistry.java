package InternetRadio.all;

import android.app.Activity;

import java.util.ArrayList;

/**
 * The open screens that registered themselves (the play screen registers in onCreate and leaves in
 * onDestroy), newest last.
 */
public class ActivityRegistry {

	private static ActivityRegistry instance;

	private final ArrayList<Activity> activities = new ArrayList<Activity>();

	/**
	 * Created on first use; synchronized so two threads can't each create one.
	 */
	public static synchronized ActivityRegistry getInstance() {
		if (instance == null) {
			instance = new ActivityRegistry();
		}
		return instance;
	}

	public synchronized void register(Activity activity) {
		// Null and an activity that is already listed are ignored, so each screen has at most one
		// entry.
		if (activity != null && !activities.contains(activity)) {
			activities.add(activity);
		}
	}

	public synchronized void unregister(Activity activity) {
		activities.remove(activity);
	}
}
