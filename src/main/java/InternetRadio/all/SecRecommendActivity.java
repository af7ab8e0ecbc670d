package InternetRadio.all;

import InternetRadio.all.lib.BaseListView;
import InternetRadio.all.lib.BaseSecondFragmentActivity;
import InternetRadio.all.lib.PullDownListView;
import InternetRadio.all.lib.RefreshCompleteListener;
import InternetRadio.all.lib.SecRecomListView;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import cn.soltetro.protocol.GeneralBaseData;
import cn.soltetro.protocol.UpRecommendTripleData;

/**
 * The second-level recommendation page of a category, an area, a type or an album type
 * (SecSpecialListActivity.EXTRA_DATA): its slides and rows, asked with rtp "category" and its id
 * as rid. A pull-down refreshes the list; the wait and retry views follow its loading.
 */
public class SecRecommendActivity extends BaseSecondFragmentActivity implements RecommendHost, LoadStateListener,
		PullDownListView.OnRefreshListener, RefreshCompleteListener {

	/**
	 * Set from the intent in onCreate before load(), which reads its id, so subclasses can rely on
	 * it.
	 */
	protected GeneralBaseData data;
	protected PullDownListView pullDownView;
	protected BaseListView listView;
	private View waitView;
	private View failView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sec_page_recom);
		mCurActivityShowMenu.add(R.id.menu_set);
		mCurActivityShowMenu.add(R.id.menu_exit);
		initTitleBar();
		initPlayState();

		// The intent must carry EXTRA_DATA; its name and id are read without a null check.
		data = (GeneralBaseData) getIntent().getSerializableExtra(SecSpecialListActivity.EXTRA_DATA);
		setTitle(data.name);
		// Subclasses swap the layout through getPageLayout. Any layout must hold sec_pull_down,
		// custom_load_progress and custom_load_fail_button, which are used without checks.
		getLayoutInflater().inflate(getPageLayout(), (ViewGroup) findViewById(R.id.fragmentContent), true);
		pullDownView = (PullDownListView) findViewById(R.id.sec_pull_down);
		pullDownView.setRefreshListioner(this);
		// The list is the pull-down view's own child; load() casts it further to the subclass's
		// list type.
		listView = (BaseListView) pullDownView.listView;
		listView.setrefreshCompleteListenser(this);
		listView.setInterfaceShowWaitOrFail(this);
		waitView = findViewById(R.id.custom_load_progress);
		failView = findViewById(R.id.custom_load_fail_button);
		failView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideFail();
				showWait();
				onRefresh();
			}
		});
		// Called last, once listeners and views are in place, so the first load can report to
		// them.
		load();
	}

	protected int getPageLayout() {
		return R.layout.fragment_sec_recommend;
	}

	protected void load() {
		UpRecommendTripleData request = new UpRecommendTripleData();
		request.rtp = "category";
		request.rid = data.id;
		((SecRecomListView) listView).init(request, this, this);
	}

	@Override
	public void onRefresh() {
		listView.startRefresh();
	}

	@Override
	public void onLoadMore() {
		// This page does not page further: a load-more is closed at once.
		pullDownView.finishLoadMore(null);
	}

	@Override
	public void onRefreshComplete() {
		pullDownView.finishRefresh();
	}

	@Override
	public void showWait() {
		waitView.setVisibility(View.VISIBLE);
	}

	@Override
	public void showFail() {
		failView.setVisibility(View.VISIBLE);
	}

	@Override
	public void hideWait() {
		waitView.setVisibility(View.GONE);
	}

	@Override
	public void hideFail() {
		failView.setVisibility(View.GONE);
	}
}
