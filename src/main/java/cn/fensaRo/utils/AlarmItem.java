package cn.fensaRo.utils;

/**
 * One timer of the box (SET_ALARM / QUERY_ALARM): bindKey is the slot "SOURCE&lt;n&gt;" it plays, date the
 * weekdays (7 entries, Monday first, 1 = on), repeatHex the encoded days as the box sends them, time
 * "HH:mm", enabled false when the box reports "0" days.
 */
public class AlarmItem {
	public String bindKey;
	/**
	 * Index 0 is Monday and 6 is Sunday; 1 marks a day on, 0 off.
	 */
	public int[] date = new int[7];
	public String repeatHex;
	public String time;
	public boolean enabled = true;
}
