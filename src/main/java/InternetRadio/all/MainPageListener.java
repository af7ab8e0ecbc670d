package InternetRadio.all;

/**
 * What the main screen offers the pages and receivers it hosts.
 */
public interface MainPageListener {

	/**
	 * Called with the new connectivity state when the network changes.
	 */
	void onNetworkChanged(boolean isConnected);

	void onTabChanged(int index);

	/**
	 * isCancel and isSucess report how a share through platform ended.
	 */
	void onShareResult(String platform, String url, String uid, boolean isCancel, boolean isSucess);

	void onFragmentReady();

	void onFragmentPaused();

	/** Stops the pull-to-refresh animation of the home lists. */
	void stopRefresh();

	/** Reloads the home lists (e.g. after the listening preferences changed). */
	void refreshFindFragment();
}
