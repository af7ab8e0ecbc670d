package InternetRadio.all;

import InternetRadio.all.bean.CollectionBean;
import InternetRadio.all.lib.BaseSecondFragmentActivity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import cn.soltetro.protocol.RefreshData;
import cn.soltetro.utils.ActivityNavigator;
import cn.soltetro.utils.AppDatabaseHelper;
import cn.soltetro.utils.CollectionManager;
import cn.soltetro.utils.SubscribeManager;

import java.util.ArrayList;

/**
 * 专辑订阅 (ActivityNavigator.openAlbumSubscriptions): the subscribed albums, each with the new
 * chapters SubscribeManager learnt of (UpDataMessagePage). Tapping an album opens its page.
 */
public class AlbumSubscriptionActivity extends BaseSecondFragmentActivity implements AdapterView.OnItemClickListener {

	private final ArrayList<CollectionBean> albums = new ArrayList<CollectionBean>();
	private ArrayAdapter<String> adapter;

	private final Handler updateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == SubscribeManager.MSG_UPDATE_DONE) {
				show();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_collectionalbum);
		initTitleBar();
		setTitle("专辑订阅");
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		ListView listView = (ListView) findViewById(R.id.listView);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The stored list shows at once and again on MSG_UPDATE_DONE, so new chapters appear when
		// the refresh ends.
		show();
		SubscribeManager.getInstance().refresh(updateHandler);
	}

	private void show() {
		// albums and the adapter rows are rebuilt in the same order, so the tapped position
		// indexes albums.
		albums.clear();
		albums.addAll(CollectionManager.getInstance().getCollections(
				AppDatabaseHelper.getInstance(getApplicationContext()), "album"));
		adapter.clear();
		for (CollectionBean album : albums) {
			StringBuilder row = new StringBuilder(album.name);
			for (RefreshData update : SubscribeManager.getInstance().refreshList) {
				// Every update whose parent_id equals the album's rid adds its own line. parent_id
				// must not be null.
				if (update.parent_id.equals(album.rid)) {
					row.append("\n更新：").append(update.record_name);
				}
			}
			adapter.add(row.toString());
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		CollectionBean album = albums.get(position);
		ActivityNavigator.openAlbumInfo(this, album.url, album.rid, false, album.name, "");
	}
}
