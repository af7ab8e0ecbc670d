package InternetRadio.all;

import InternetRadio.all.lib.BaseSecondFragmentActivity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import cn.soltetro.protocol.BaseListData;
import cn.soltetro.utils.ActivityNavigator;
import cn.soltetro.utils.HistoryPlayData;
import cn.soltetro.utils.HistoryPlayManager;

/**
 * 收听历史 (ActivityNavigator.openHistory): what HistoryPlayManager recorded as played. Tapping a
 * row plays its saved play list again.
 */
public class HistoryPlayActivity extends BaseSecondFragmentActivity implements AdapterView.OnItemClickListener {

	private HistoryPlayManager history;
	private ArrayAdapter<String> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_historyplay);
		initTitleBar();
		setTitle("收听历史");
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		ListView listView = (ListView) findViewById(R.id.listView);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rebuilt on every resume, so entries played since the page was last shown appear.
		history = new HistoryPlayManager();
		// Cleared first so the rows are not added twice when the page resumes again.
		adapter.clear();
		for (HistoryPlayData data : history.historyList) {
			adapter.add(data.name + "  " + data.subText);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes historyList in the order the rows were added, so rows and manager must
		// stay in step; a null list makes the tap do nothing.
		BaseListData list = history.getListData(position);
		if (list != null) {
			// Resumes at the item last played from that list.
			ActivityNavigator.startPlayActivity(this, list, list.playIndex, null);
		}
	}
}
