package cn.soltetro.stereo;

import InternetRadio.all.R;
import InternetRadio.all.bean.CollectionBean;
import InternetRadio.all.lib.BaseFragmentActivity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.soltetro.utils.AppDatabaseHelper;
import cn.soltetro.utils.CollectionManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks what a speaker key or a scene plays from the user's favourites: the collected stations
 * first, then the collected albums. Tapping a row returns RESULT_OK with its "rid" (and "rtp",
 * "name"); the callers load the favourites row by that rid.
 */
public class SelectPlayActivity extends BaseFragmentActivity {

	private ListView listView;
	private TextView emptyView;
	private final List<CollectionBean> items = new ArrayList<CollectionBean>();
	private SelectAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_play);
		// Adds the settings and exit menu ids to this activity's menu list.
		mCurActivityShowMenu.add(Integer.valueOf(R.id.menu_set));
		mCurActivityShowMenu.add(Integer.valueOf(R.id.menu_exit));
		initTitleBar();
		setTitle("选择播放内容");
		listView = (ListView) findViewById(R.id.select_play_list);
		emptyView = (TextView) findViewById(R.id.select_play_empty);
		adapter = new SelectAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes items directly, because the list has no header rows.
				select(items.get(position));
			}
		});
		loadFavourites();
	}

	private void loadFavourites() {
		// The list is cleared first, so a reload does not duplicate rows.
		items.clear();
		AppDatabaseHelper helper = AppDatabaseHelper.getInstance(getApplicationContext());
		CollectionManager cm = CollectionManager.getInstance();
		// Stations are added before albums, which fixes the order in which rows appear.
		items.addAll(cm.getCollections(helper, "radio"));
		items.addAll(cm.getCollections(helper, "album"));
		adapter.notifyDataSetChanged();
		if (emptyView != null) {
			emptyView.setText("还没有收藏的电台或专辑");
			// The empty text shows only when neither stations nor albums are collected.
			emptyView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
		}
	}

	private void select(CollectionBean bean) {
		Intent data = new Intent();
		// rid is the key of the result; rtp and name are added alongside it.
		data.putExtra("rid", bean.rid);
		data.putExtra("rtp", bean.rtp);
		data.putExtra("name", bean.name);
		setResult(RESULT_OK, data);
		// The transition is set right after finish, so the page slides out to the right.
		finish();
		overridePendingTransition(R.anim.no_anim, R.anim.push_right_out);
	}

	private class SelectAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(android.R.layout.simple_list_item_2, parent, false);
			}
			CollectionBean bean = items.get(position);
			((TextView) convertView.findViewById(android.R.id.text1)).setText(bean.name);
			((TextView) convertView.findViewById(android.R.id.text2)).setText("radio".equals(bean.rtp) ? "电台" : "专辑");
			return convertView;
		}
	}
}
