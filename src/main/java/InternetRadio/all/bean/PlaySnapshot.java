package InternetRadio.all.bean;

import java.io.Serializable;

/**
 * The play that was reported last in a play heartbeat: what was played (type and id), from where
 * (url), when it started and how long it ran, in seconds.
 */
public class PlaySnapshot implements Serializable {
	/**
	 * The id is fixed so that a stored copy stays readable while the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	public String rtp = "";
	public String rid = "";
	public String name = "";
	public String url = "";
	public long start_time;
	public long duration;
}
