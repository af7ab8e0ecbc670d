package InternetRadio.all;

import cn.soltetro.protocol.GeneralBaseData;

import java.util.ArrayList;

/**
 * Search tab "电台": hits of type radio.
 */
public class SearchStationFragment extends SearchTypeFragment {
	@Override
	protected String getSearchType() {
		return "radio";
	}

	@Override
	protected String getGroupName() {
		return "电台";
	}

	@Override
	protected String getTabName() {
		// Must equal this tab's title, because the "more" row on the all page switches tabs by
		// this name.
		return "电台";
	}

	@Override
	protected int getFailImageRes() {
		return R.drawable.search_fail_diantai;
	}

	@Override
	protected ArrayList<GeneralBaseData> getActivityList(SearchActivity activity) {
		return activity.stationResults;
	}
}
