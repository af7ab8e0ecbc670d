package InternetRadio.all;

/**
 * How a page of the download tab (back-play files, album files, downloads in progress) reports
 * back to the host that owns the shared edit bar.
 */
public interface PageCallback {
	/** Every item of the page is selected (or not any more). */
	void setSelectAllChecked(boolean checked);

	/**
	 * Receives the number of items now marked, e.g. 3 after marking three files; the host shows
	 * it.
	 */
	void onSelectionCountChanged(int count);

	/** The page entered (true) or left (false) edit mode. */
	void onEditModeChanged(boolean on);

	/** Files on disk changed (a download finished): the file pages list again. */
	void refreshData();

	/** The download list changed: the downloads page reloads it. */
	void reloadData();
}
