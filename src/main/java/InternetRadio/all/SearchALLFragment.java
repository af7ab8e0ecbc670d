package InternetRadio.all;

import InternetRadio.all.lib.BaseFragment;
import InternetRadio.all.lib.CommonListAdapter;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import cn.soltetro.protocol.GeneralBaseData;
import cn.soltetro.protocol.SearchMoreClickListener;
import cn.soltetro.protocol.SearchMoreData;

import java.util.ArrayList;

/**
 * "All" tab of the search screen. It sends no request: once the five typed tabs have answered,
 * SearchActivity merges their blocks (group header, first hits, "more" row) and posts
 * SEARCH_DONE_WHAT to resultHandler, and this page shows the merged list. A "more" row switches
 * to the tab it names.
 */
public class SearchALLFragment extends BaseFragment {
	/**
	 * Public so SearchActivity can post SEARCH_DONE_WHAT to this page.
	 */
	public Handler resultHandler;

	private ListView listView;
	private View failLayout;
	private CommonListAdapter adapter;
	private final ArrayList<GeneralBaseData> items = new ArrayList<GeneralBaseData>();
	private boolean loaded = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created before any view exists. An early message only fills items; showItems skips
		// drawing until the adapter exists.
		resultHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == SearchActivity.SEARCH_DONE_WHAT) {
					Activity act = getActivity();
					// The list is replaced, not appended. Outside a SearchActivity it stays empty
					// but still counts as loaded.
					items.clear();
					if (act instanceof SearchActivity) {
						items.addAll(((SearchActivity) act).mergedResults);
					}
					loaded = true;
					showItems();
				}
			}
		};
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.search_fragment_layout_all, container, false);
		listView = (ListView) root.findViewById(R.id.listView);
		failLayout = root.findViewById(R.id.failLayout);
		ImageView failImage = (ImageView) root.findViewById(R.id.failImage);
		failImage.setImageResource(R.drawable.search_fail_all);
		adapter = new CommonListAdapter(getActivity());
		adapter.setSearchMoreOnClick(new SearchMoreClickListener() {
			public void onSearchMoreClick(SearchMoreData data) {
				Activity act = getActivity();
				// data.title must match a tab name for selectTabByName to switch tabs.
				if (act instanceof SearchActivity && data != null) {
					((SearchActivity) act).selectTabByName(data.title);
				}
			}
		});
		listView.setAdapter(adapter);
		// Draws any results that arrived before the view existed.
		showItems();
		return root;
	}

	public void clearData() {
		items.clear();
		loaded = false;
		showItems();
	}

	private void showItems() {
		if (adapter == null) {
			return;
		}
		adapter.setSearchItems(items);
		adapter.notifyDataSetChanged();
		// The fail picture shows only after a load that found nothing. Before the first result,
		// the empty list stays visible.
		boolean empty = loaded && items.isEmpty();
		failLayout.setVisibility(empty ? View.VISIBLE : View.GONE);
		listView.setVisibility(empty ? View.GONE : View.VISIBLE);
	}

	@Override
	public void onDestroy() {
		if (resultHandler != null) {
			// Queued results are dropped, so none reach a destroyed fragment.
			resultHandler.removeCallbacksAndMessages(null);
		}
		super.onDestroy();
	}
}
