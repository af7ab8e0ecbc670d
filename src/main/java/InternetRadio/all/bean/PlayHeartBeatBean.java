/*
 * Groups a record id with snapshots of the previous and current play.
 */
package InternetRadio.all.bean;

public class PlayHeartBeatBean {
	public String _id;
	public PlaySnapshot last_play;
	public This_play this_play;
}
