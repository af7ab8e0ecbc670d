package InternetRadio.all.bean;

import cn.soltetro.protocol.RecomBaseData;

/**
 * One row of the search hub list (SearchResultAdapter), in one of three blocks: the hot words
 * (hotWords, shown as coloured tags), the recommendations (recomData, or a loadFailed placeholder
 * when the banner could not load) and the history (text; type 0 a past search, 2 the "clear
 * history" row).
 */
public class SearchItem {
	/** History row kind: 0 a past keyword, 2 "clear history". */
	public int type = 0;
	/** Keyword of a history row, or the label of the clear row. */
	public String text = "";
	/** All hot words, in server order, for the hot-word row. */
	public String[] hotWords = null;
	/** Recommendation row data. */
	public RecomBaseData recomData = null;
	/** Placeholder row for a recommendation load that failed. */
	public boolean loadFailed = false;
}
