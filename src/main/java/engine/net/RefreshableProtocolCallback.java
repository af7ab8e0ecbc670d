package engine.net;

/**
 * Callback of a view fed by a refreshable protocol: the data changed, a notice arrived, or a
 * request finished with a result.
 */
public interface RefreshableProtocolCallback {

	void onDataChanged();

	void onNotified();

	/**
	 * Called when a request finishes. The result holds its message code and any parsed data.
	 */
	void onResult(ProtocolResult result);
}
