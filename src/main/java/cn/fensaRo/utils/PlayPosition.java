package cn.fensaRo.utils;

/**
 * Play position of the box as answered to GET_POSITION: total length and current position.
 */
public class PlayPosition {
	/**
	 * Both start at 0, so any current/total ratio must check total first.
	 */
	public int total = 0;
	public int current = 0;
}
