package InternetRadio.all.lib;

/**
 * Told by a list when a refresh it started has finished (with or without new data), so the
 * pull-down bar can close.
 */
public interface RefreshCompleteListener {

	/**
	 * Called after every refresh the list started, so the bar never stays open waiting for data.
	 */
	void onRefreshComplete();
}
