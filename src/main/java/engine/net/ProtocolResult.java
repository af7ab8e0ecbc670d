package engine.net;

/**
 * Outcome of one protocol request: the message code the protocol posts (OK, FAIL or NOT_CHANGED)
 * and the data it parsed, if any.
 */
public class ProtocolResult {

	public final int code;
	/**
	 * Null when nothing was parsed.
	 */
	public final Object data;

	public ProtocolResult(int code, Object data) {
		this.code = code;
		this.data = data;
	}
}
