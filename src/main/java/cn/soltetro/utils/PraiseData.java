package cn.soltetro.utils;

import java.io.Serializable;

/**
 * One like ("赞") given by this device. albumID holds the id of the liked item: a chapter on the
 * album page, the playing item on the play page.
 */
public class PraiseData implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Empty means no item; PraiseManager then neither records nor reports a like for it.
	 */
	public String albumID = "";
	/** When the like was given (ms); set by PraiseManager.addPraise. */
	public long time = 0;
}
