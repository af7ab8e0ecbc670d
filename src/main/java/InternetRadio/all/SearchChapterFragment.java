package InternetRadio.all;

import cn.soltetro.protocol.GeneralBaseData;

import java.util.ArrayList;

/**
 * Search tab "内容": hits of type chapter.
 */
public class SearchChapterFragment extends SearchTypeFragment {
	@Override
	protected String getSearchType() {
		return "chapter";
	}

	@Override
	protected String getGroupName() {
		return "内容";
	}

	@Override
	protected String getTabName() {
		// Must equal this tab's title, because the "more" row on the all page switches tabs by
		// this name.
		return "内容";
	}

	@Override
	protected int getFailImageRes() {
		return R.drawable.search_fail_neirong;
	}

	@Override
	protected ArrayList<GeneralBaseData> getActivityList(SearchActivity activity) {
		return activity.chapterResults;
	}
}
