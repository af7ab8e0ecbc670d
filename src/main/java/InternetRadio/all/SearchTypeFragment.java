package InternetRadio.all;

import InternetRadio.all.lib.BaseFragment;
import InternetRadio.all.lib.BaseFragmentActivity;
import InternetRadio.all.lib.CommonListAdapter;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import cn.soltetro.protocol.GeneralBaseData;
import cn.soltetro.protocol.GeneralListPage;
import cn.soltetro.protocol.MoreData;
import cn.soltetro.protocol.SearchAllHeaderData;
import cn.soltetro.utils.AppLog;

import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * One typed page of the search screen (stations, albums, content, DJs, community). search(key)
 * asks the server for that type ("search", kwd + stp), shows every hit in its own list, and puts
 * a short block for the "all" page into SearchActivity's list of its type: a group header (type
 * 19, with the hit count), the first ALL_PAGE_COUNT hits and, when there are more, a "more" row
 * (type 25) naming the tab to switch to. Each finished request, ok or not, is reported with
 * SearchActivity.onFragmentLoaded().
 */
public abstract class SearchTypeFragment extends BaseFragment {
	/** Hits of one type shown on the "all" page. */
	public static final int ALL_PAGE_COUNT = 3;

	private ListView listView;
	private View failLayout;
	private ImageView failImage;
	private CommonListAdapter adapter;
	private final ArrayList<GeneralBaseData> results = new ArrayList<GeneralBaseData>();
	private SearchPage page;
	/**
	 * Separates "not answered yet" from "answered with nothing"; only the latter shows the fail
	 * picture.
	 */
	private boolean loaded = false;
	private boolean started = false;

	/** Server type name of this page (stp). */
	protected abstract String getSearchType();

	/** Group name on the "all" page. */
	protected abstract String getGroupName();

	/** Tab name the "more" row switches to (see SearchActivity.selectTabByName). */
	protected abstract String getTabName();

	/** Picture shown when nothing was found. */
	protected abstract int getFailImageRes();

	/** SearchActivity's list of this type. */
	protected abstract ArrayList<GeneralBaseData> getActivityList(SearchActivity activity);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		String kwd = args != null ? args.getString("kwd") : null;
		// A keyword in the arguments starts the search at creation, before any view. Results that
		// arrive earlier are drawn by onCreateView.
		if (!started && !TextUtils.isEmpty(kwd)) {
			search(kwd);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.search_fragment_layout_4_2, container, false);
		listView = (ListView) root.findViewById(R.id.listView);
		failLayout = root.findViewById(R.id.failLayout);
		failImage = (ImageView) root.findViewById(R.id.failImage);
		adapter = new CommonListAdapter(getActivity());
		listView.setAdapter(adapter);
		showResults();
		return root;
	}

	/** Starts a search for key; an earlier request still running is dropped. */
	public void search(String key) {
		started = true;
		loaded = false;
		// Earlier hits are cleared and the old request is cancelled before the new one starts. The
		// list shows empty until the reply.
		results.clear();
		if (page != null) {
			page.cancel();
		}
		Activity act = getActivity();
		// Outside a BaseFragmentActivity the page gets null as its activity.
		page = new SearchPage(getSearchType(), handler,
				act instanceof BaseFragmentActivity ? (BaseFragmentActivity) act : null);
		page.setShowWaitDialogState(false);
		page.refresh(key);
		showResults();
	}

	public void clearData() {
		results.clear();
		loaded = false;
		if (page != null) {
			page.cancel();
			// With page null, a message still queued adds no hits.
			page = null;
		}
		showResults();
	}

	private void showResults() {
		if (adapter == null) {
			return;
		}
		adapter.setSearchItems(results);
		adapter.notifyDataSetChanged();
		boolean empty = loaded && results.isEmpty();
		failLayout.setVisibility(empty ? View.VISIBLE : View.GONE);
		if (empty) {
			// The picture comes from the subclass and is set only when it is shown.
			failImage.setImageResource(getFailImageRes());
		}
		listView.setVisibility(empty ? View.GONE : View.VISIBLE);
	}

	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GeneralListPage.MSG_WHAT_OK:
			// An unchanged reply is handled like a fresh one: the hits are read again from
			// page.mData.
			case GeneralListPage.MSG_WHAT_DATA_NOT_CHANGE:
				results.clear();
				if (page != null && page.mData != null) {
					results.addAll(page.mData);
				}
				finishLoad();
				break;
			case GeneralListPage.MSG_WHAT_FAIL:
				// A failure ends like an empty answer: the fail picture shows, the all page gets
				// no block, and the load is still reported.
				AppLog.debug("search " + getSearchType() + " failed " + msg.arg1);
				results.clear();
				finishLoad();
				break;
			default:
				break;
			}
		}
	};

	private void finishLoad() {
		loaded = true;
		showResults();
		Activity act = getActivity();
		if (act instanceof SearchActivity) {
			SearchActivity searchActivity = (SearchActivity) act;
			ArrayList<GeneralBaseData> list = getActivityList(searchActivity);
			// The block is rebuilt each time. With no hits, the list stays empty and the all page
			// gets no group for this type.
			list.clear();
			if (!results.isEmpty()) {
				SearchAllHeaderData header = new SearchAllHeaderData();
				header.type = 19;
				header.name = getGroupName();
				// Counts every hit, not only the ones shown. For example, 7 hits give a header
				// "7", three rows and a more row.
				header.HowManyPigs = String.valueOf(results.size());
				list.add(header);
				for (int i = 0; i < results.size() && i < ALL_PAGE_COUNT; i++) {
					list.add(results.get(i));
				}
				// A more row appears only when hits exceed ALL_PAGE_COUNT; exactly 3 hits show
				// none.
				if (results.size() > ALL_PAGE_COUNT) {
					MoreData more = new MoreData();
					more.type = 25;
					more.name = getTabName();
					list.add(more);
				}
			}
			// Called once per finished request, even with no hits, but only inside a
			// SearchActivity.
			searchActivity.onFragmentLoaded();
		}
	}

	@Override
	public void onDestroy() {
		if (page != null) {
			page.cancel();
		}
		// Queued replies are removed, so none touch destroyed views or SearchActivity's lists.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	/**
	 * Search request of one type: action "search" with kwd (the keyword) and stp (the type). The
	 * reply is a list of typed items, parsed like any general list.
	 */
	static class SearchPage extends GeneralListPage {
		private static final long serialVersionUID = 1L;
		private final String searchType;

		SearchPage(String searchType, Handler handler, BaseFragmentActivity activity) {
			super(null, null, handler, activity, false);
			this.searchType = searchType;
		}

		@Override
		public boolean supportCacheFile() {
			// Search replies use no cache file.
			return false;
		}

		@Override
		public String getActionName() {
			return "search";
		}

		@Override
		public String getExtParam(Object param) {
			// A null keyword is sent empty.
			String kwd = param == null ? "" : param.toString();
			try {
				// Encoded so spaces, & and non-ASCII keywords survive the query string; "a b"
				// becomes "a+b". If encoding fails, the raw keyword is sent.
				kwd = URLEncoder.encode(kwd, "UTF-8");
			} catch (Exception e) {
				AppLog.error("SearchPage " + e);
			}
			// For example "kwd=a+b&stp=album".
			return "kwd=" + kwd + "&stp=" + searchType;
		}
	}
}
