package InternetRadio.all;

import InternetRadio.all.bean.CollectionBean;
import InternetRadio.all.lib.BaseFragmentActivity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.soltetro.utils.AppDatabaseHelper;
import cn.soltetro.utils.CollectionManager;
import cn.soltetro.utils.CommUtils;

import java.util.ArrayList;

/**
 * Picks one of the collected radios to send into the chat room. The pick goes back as the
 * Serializable extra "radio" (a CollectionBean).
 */
public class SelectCollectionRadioActivity extends BaseFragmentActivity {
	/**
	 * Starts as an empty list, so the adapter and the empty view still work when getCollections
	 * returns null.
	 */
	private ArrayList<CollectionBean> radios = new ArrayList<CollectionBean>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_collection_radio);
		initTitleBar();
		setTitle(R.string.activty_title_collection_radio);
		ArrayList<CollectionBean> list = CollectionManager.getInstance().getCollections(
				AppDatabaseHelper.getInstance(getApplicationContext()), "radio");
		if (list != null) {
			radios = list;
		}
		ListView listView = (ListView) findViewById(R.id.list);
		View emptyView = findViewById(R.id.emptyTextView);
		// Set once here, because the list does not change while this page is open.
		emptyView.setVisibility(radios.isEmpty() ? View.VISIBLE : View.GONE);
		listView.setAdapter(new BaseAdapter() {
			public int getCount() {
				return radios.size();
			}

			public Object getItem(int position) {
				return radios.get(position);
			}

			public long getItemId(int position) {
				return position;
			}

			public View getView(int position, View convertView, ViewGroup parent) {
				// Rows are recycled, so every call sets both the name and the logo; a reused row
				// must not show the previous radio.
				View view = convertView != null ? convertView : LayoutInflater.from(SelectCollectionRadioActivity.this)
						.inflate(R.layout.share_radio_item, parent, false);
				CollectionBean bean = radios.get(position);
				((TextView) view.findViewById(R.id.itemName)).setText(bean.ChannelName);
				CommUtils.displayImage((ImageView) view.findViewById(R.id.image), bean.RadioLogo);
				return view;
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent data = new Intent();
				// The caller reads the pick back from the "radio" extra.
				data.putExtra("radio", radios.get(position));
				// The result has to be set before finish() so that it reaches the caller's
				// onActivityResult.
				setResult(RESULT_OK, data);
				finish();
			}
		});
	}
}
