package InternetRadio.all;

import cn.soltetro.protocol.GeneralBaseData;

import java.util.ArrayList;

/**
 * Search tab "社区": hits of type community.
 */
public class SearchCommunityFragment extends SearchTypeFragment {
	@Override
	protected String getSearchType() {
		return "community";
	}

	@Override
	protected String getGroupName() {
		return "社区";
	}

	@Override
	protected String getTabName() {
		// Must equal this tab's title, because the "more" row on the all page switches tabs by
		// this name.
		return "社区";
	}

	@Override
	protected int getFailImageRes() {
		return R.drawable.search_fail_shequ;
	}

	@Override
	protected ArrayList<GeneralBaseData> getActivityList(SearchActivity activity) {
		return activity.communityResults;
	}
}
