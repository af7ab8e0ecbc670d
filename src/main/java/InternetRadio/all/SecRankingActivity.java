package InternetRadio.all;

import InternetRadio.all.lib.SecRankingListView;

import cn.soltetro.protocol.UpRankListData;

/**
 * The second-level ranking page of a ranking title: its list (getRankList, rkt "fromid" with the
 * ranking's id as rid), on the recommendation page's frame.
 */
public class SecRankingActivity extends SecRecommendActivity {

	@Override
	protected int getPageLayout() {
		return R.layout.pull_down_sec_ranking_listview;
	}

	@Override
	protected void load() {
		UpRankListData request = new UpRankListData();
		// Picks the ranking by id; rid is the title's id.
		request.rkt = "fromid";
		request.rid = data.id;
		((SecRankingListView) listView).loadData(request, this, this);
	}

	/** The ranking list tells no refresh's end but by hiding its wait view. */
	@Override
	public void hideWait() {
		super.hideWait();
		// pullDownView is set in the parent's onCreate, so the bar can be closed here.
		pullDownView.finishRefresh();
	}
}
