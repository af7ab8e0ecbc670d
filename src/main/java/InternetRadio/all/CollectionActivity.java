package InternetRadio.all;

import InternetRadio.all.bean.CollectionBean;
import InternetRadio.all.lib.BaseSecondFragmentActivity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import cn.soltetro.protocol.RadioListData;
import cn.soltetro.utils.ActivityNavigator;
import cn.soltetro.utils.AppDatabaseHelper;
import cn.soltetro.utils.CollectionManager;

import java.util.ArrayList;

/**
 * 我的收藏 (ActivityNavigator.openCollections): the stations and albums collected in the local
 * database. Tapping a station plays it; tapping an album opens its page.
 */
public class CollectionActivity extends BaseSecondFragmentActivity implements AdapterView.OnItemClickListener {

	private final ArrayList<CollectionBean> items = new ArrayList<CollectionBean>();
	private ArrayAdapter<String> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_collection);
		initTitleBar();
		setTitle("我的收藏");
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		ListView listView = (ListView) findViewById(R.id.listView);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloaded on every resume, so collections changed elsewhere show on return.
		AppDatabaseHelper helper = AppDatabaseHelper.getInstance(getApplicationContext());
		items.clear();
		// Stations come first, then albums. items and the rows keep the same order, so the tapped
		// position indexes items.
		items.addAll(CollectionManager.getInstance().getCollections(helper, "radio"));
		items.addAll(CollectionManager.getInstance().getCollections(helper, "album"));
		adapter.clear();
		for (CollectionBean bean : items) {
			adapter.add(("album".equals(bean.rtp) ? "专辑  " : "电台  ") + bean.name);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		CollectionBean bean = items.get(position);
		// Anything whose rtp isn't "album" is played as a station.
		if ("album".equals(bean.rtp)) {
			ActivityNavigator.openAlbumInfo(this, bean.url, bean.rid, false, bean.name, "");
		} else {
			// A station plays as a one-item list from index 0, with no source view.
			ActivityNavigator.startPlayActivity(this, RadioListData.createListData(bean.convertCollection2RadioData()), 0, null);
		}
	}
}
