package InternetRadio.all.bean;

import java.io.Serializable;

/**
 * The play going on when a play heartbeat is sent: what is playing (type and id), from where
 * (url) and since when.
 */
public class This_play implements Serializable {
	/**
	 * The id is fixed so that a stored copy stays readable while the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	public String rtp = "";
	public String rid = "";
	public String name = "";
	public String url = "";
	public long start_time;
}
