package InternetRadio.all.lib;

/**
 * Process-wide state of the app's start.
 */
public class AppState {
	/** Set once the welcome screen has started the app in this process. */
	public static boolean launched = false;
}
