package InternetRadio.all;

/**
 * Receives the wait and fail states of a list while it loads; the list calls these when a request
 * starts, fails or finishes, and the owner shows or hides its wait and fail views.
 */
public interface LoadStateListener {

	void showWait();

	void showFail();

	/**
	 * Undoes showWait; hideFail likewise undoes showFail.
	 */
	void hideWait();

	void hideFail();
}
