package InternetRadio.all;

import cn.soltetro.protocol.GeneralBaseData;

import java.util.ArrayList;

/**
 * Search tab "DJ": hits of type dj.
 */
public class SearchDJFragment extends SearchTypeFragment {
	@Override
	protected String getSearchType() {
		return "dj";
	}

	@Override
	protected String getGroupName() {
		// The all-page header reads 主持人, while the tab and its "more" row use "DJ".
		return "主持人";
	}

	@Override
	protected String getTabName() {
		return "DJ";
	}

	@Override
	protected int getFailImageRes() {
		return R.drawable.search_fail_dj;
	}

	@Override
	protected ArrayList<GeneralBaseData> getActivityList(SearchActivity activity) {
		return activity.djResults;
	}
}
