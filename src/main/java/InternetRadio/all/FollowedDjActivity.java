package InternetRadio.all;

import InternetRadio.all.lib.BaseFragmentActivity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.soltetro.protocol.DjData;
import cn.soltetro.utils.ActivityNavigator;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.FollowManager;

import java.util.ArrayList;

/**
 * 关注主播: the DJs followed on their pages (FollowManager); a row opens that DJ's page. The list
 * is read again on every resume, so an unfollow on the DJ page drops the row.
 */
public class FollowedDjActivity extends BaseFragmentActivity {
	private ArrayList<DjData> djs = new ArrayList<DjData>();
	private BaseAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_followed_dj);
		initTitleBar();
		setTitle("关注主播");
		ListView listView = (ListView) findViewById(R.id.list);
		adapter = new BaseAdapter() {
			public int getCount() {
				return djs.size();
			}

			public Object getItem(int position) {
				return djs.get(position);
			}

			public long getItemId(int position) {
				return position;
			}

			public View getView(int position, View convertView, ViewGroup parent) {
				// A recycled row is rebound in place rather than inflated again.
				View view = convertView != null ? convertView : LayoutInflater.from(FollowedDjActivity.this)
						.inflate(R.layout.followedlistitem, parent, false);
				DjData dj = djs.get(position);
				((TextView) view.findViewById(R.id.itemName)).setText(dj.name);
				CommUtils.displayImage((ImageView) view.findViewById(R.id.image), dj.logo);
				return view;
			}
		};
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes the current djs, which the adapter also reads.
				ActivityNavigator.openDjInfo(FollowedDjActivity.this, djs.get(position));
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// This swaps the field for a new list. The adapter reads djs on every call, so it sees the
		// new list after the notify.
		djs = FollowManager.getInstance(this).getFollowedDjs();
		findViewById(R.id.emptyTextView).setVisibility(djs.isEmpty() ? View.VISIBLE : View.GONE);
		adapter.notifyDataSetChanged();
	}
}
