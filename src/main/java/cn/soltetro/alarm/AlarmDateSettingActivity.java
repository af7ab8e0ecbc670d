package cn.soltetro.alarm;

import InternetRadio.all.R;
import InternetRadio.all.lib.BaseSecondFragmentActivity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

/**
 * The week days an alarm repeats on (none: it rings once). Each tap on a day toggles it; the days
 * go back as the "days" mask (bit 0 Monday ... bit 6 Sunday).
 */
public class AlarmDateSettingActivity extends BaseSecondFragmentActivity {
	private static final String[] DAYS = { "周一", "周二", "周三", "周四", "周五", "周六", "周日" };

	private int days;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alarm_setting_date_activity);
		initTitleBar();
		setTitle("重复");
		// Starts from the caller's mask, so days the user does not tap keep their state.
		days = getIntent().getIntExtra("days", 0);

		ListView list = (ListView) findViewById(R.id.alarm_week_list);
		final BaseAdapter adapter = new BaseAdapter() {
			@Override
			public int getCount() {
				return DAYS.length;
			}

			@Override
			public Object getItem(int position) {
				return DAYS[position];
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View view, ViewGroup parent) {
				if (view == null) {
					view = getLayoutInflater().inflate(R.layout.alarm_week_select_item, parent, false);
				}
				((TextView) view.findViewById(R.id.alarm_week_item_name)).setText(DAYS[position]);
				((CompoundButton) view.findViewById(R.id.alarm_week_item_select)).setChecked((days & (1 << position)) != 0);
				return view;
			}
		};
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// XOR toggles one day. Mask 0x01 (Monday) with Wednesday (row 2) tapped becomes
				// 0x05.
				days ^= 1 << position;
				adapter.notifyDataSetChanged();
				// The result is set on every tap, so back returns the new mask. With no tap, no
				// result is set and the caller keeps its days.
				setResult(RESULT_OK, new Intent().putExtra("days", days));
			}
		});
	}
}
