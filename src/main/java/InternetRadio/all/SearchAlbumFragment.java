package InternetRadio.all;

import cn.soltetro.protocol.GeneralBaseData;

import java.util.ArrayList;

/**
 * Search tab "专辑": hits of type album.
 */
public class SearchAlbumFragment extends SearchTypeFragment {
	@Override
	protected String getSearchType() {
		return "album";
	}

	@Override
	protected String getGroupName() {
		return "专辑";
	}

	@Override
	protected String getTabName() {
		// Must equal this tab's title, because the "more" row on the all page switches tabs by
		// this name.
		return "专辑";
	}

	@Override
	protected int getFailImageRes() {
		return R.drawable.search_fail_zhuanji;
	}

	@Override
	protected ArrayList<GeneralBaseData> getActivityList(SearchActivity activity) {
		return activity.albumResults;
	}
}
