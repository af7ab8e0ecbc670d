package cn.soltetro.alarm;

import InternetRadio.all.R;
import InternetRadio.all.alarm.AlarmHelper;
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

import java.util.ArrayList;
import java.util.List;

/**
 * 明星闹钟: the list of alarms (time, days, station, on/off switch); add opens a new alarm, a row
 * opens that alarm for editing. Switching an alarm on or off arms the next one in the system.
 */
public class AlarmSettingActivity extends BaseSecondFragmentActivity {
	/**
	 * This list is refilled on each resume, so edits made in AlarmClockEditActivity show on
	 * return.
	 */
	private final List<AlarmClockManager.Alarm> alarms = new ArrayList<AlarmClockManager.Alarm>();
	private BaseAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alarm_setting_activity);
		mCurActivityShowMenu.add(R.id.menu_exit);
		initTitleBar();
		setTitle("明星闹钟");

		ListView list = (ListView) findViewById(R.id.alarms_list);
		adapter = new AlarmAdapter();
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The id is passed, not the position. The edit screen loads the list again and
				// finds the alarm by id.
				edit(alarms.get(position).id);
			}
		});
		findViewById(R.id.add_alarm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// -1 matches no alarm, so the edit screen creates one.
				edit(-1);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		alarms.clear();
		alarms.addAll(AlarmClockManager.load(this));
		adapter.notifyDataSetChanged();
	}

	private void edit(int id) {
		Intent intent = new Intent(this, AlarmClockEditActivity.class);
		intent.putExtra(AlarmHelper.EXTRA_ALARM_ID, id);
		startActivity(intent);
	}

	private void setOn(int id, boolean on) {
		// Works on a fresh load of the stored list and changes only the on flag of this id.
		// Nothing is saved or re-armed when the flag already matches.
		List<AlarmClockManager.Alarm> list = AlarmClockManager.load(this);
		AlarmClockManager.Alarm a = AlarmClockManager.find(list, id);
		if (a != null && a.on != on) {
			a.on = on;
			AlarmClockManager.save(this, list);
			AlarmHelper.restoreAlarms(this);
		}
	}

	private class AlarmAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return alarms.size();
		}

		@Override
		public Object getItem(int position) {
			return alarms.get(position);
		}

		@Override
		public long getItemId(int position) {
			return alarms.get(position).id;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			if (view == null) {
				view = getLayoutInflater().inflate(R.layout.alarm_time, parent, false);
			}
			final AlarmClockManager.Alarm a = alarms.get(position);
			((TextView) view.findViewById(R.id.digitalClock)).setText(AlarmClockManager.timeText(a));
			((TextView) view.findViewById(R.id.daysOfWeek)).setText(AlarmClockManager.daysText(a.days));
			((TextView) view.findViewById(R.id.label)).setText(a.radioName);
			CompoundButton onOff = (CompoundButton) view.findViewById(R.id.clock_onoff);
			// The old listener is dropped before setChecked. Otherwise binding a recycled row
			// would fire the previous alarm's listener and save that alarm with this row's state.
			onOff.setOnCheckedChangeListener(null);
			onOff.setChecked(a.on);
			onOff.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton button, boolean isChecked) {
					// The shown copy is updated too, so the row stays right if it is redrawn
					// before the next resume.
					a.on = isChecked;
					setOn(a.id, isChecked);
				}
			});
			return view;
		}
	}
}
