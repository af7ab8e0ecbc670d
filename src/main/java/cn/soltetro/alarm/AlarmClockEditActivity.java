package cn.soltetro.alarm;

import InternetRadio.all.R;
import InternetRadio.all.alarm.AlarmHelper;
import InternetRadio.all.bean.CollectionBean;
import InternetRadio.all.lib.BaseSecondFragmentActivity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import cn.soltetro.protocol.GeneralBaseData;
import cn.soltetro.protocol.RadioListData;
import cn.soltetro.stereo.SelectPlayActivity;
import cn.soltetro.utils.AppDatabaseHelper;
import cn.soltetro.utils.CollectionManager;
import cn.soltetro.utils.CommUtils;

import java.util.Calendar;
import java.util.List;

/**
 * One alarm: its time (wheels), the week days it repeats on, its station (from the collected
 * stations; a new alarm takes the station playing now) and on/off. Save and delete arm the next
 * alarm in the system.
 */
public class AlarmClockEditActivity extends BaseSecondFragmentActivity implements View.OnClickListener {
	private static final int REQUEST_TIME = 1;
	private static final int REQUEST_DAYS = 2;
	private static final int REQUEST_STATION = 3;

	private List<AlarmClockManager.Alarm> alarms;
	private AlarmClockManager.Alarm alarm;
	private boolean isNew;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alarm_clock_edit);
		initTitleBar();
		alarms = AlarmClockManager.load(this);
		// Without the extra, -1 matches no alarm, because create never gives an id below 0. The
		// screen then edits a new alarm.
		alarm = AlarmClockManager.find(alarms, getIntent().getIntExtra(AlarmHelper.EXTRA_ALARM_ID, -1));
		isNew = alarm == null;
		if (isNew) {
			// create only picks a free id. The alarm joins the list on save, so leaving without
			// saving adds nothing.
			alarm = AlarmClockManager.create(alarms);
			RadioListData playing = CommUtils.getPlayingRadioList();
			GeneralBaseData radio = playing == null ? null : playing.getCurPlayData();
			// With nothing playing, or no url, the station stays empty. The show screen then falls
			// back to the default or last-heard station.
			if (radio != null && radio.url != null) {
				alarm.rid = radio.id;
				alarm.radioName = radio.name == null ? "" : radio.name;
				alarm.radioUrl = radio.url;
			}
			findViewById(R.id.alarm_delete).setVisibility(View.GONE);
		}
		setTitle(isNew ? "添加闹钟" : "编辑闹钟");
		findViewById(R.id.alarm_setting_time_layout).setOnClickListener(this);
		findViewById(R.id.alarm_setting_date_layout).setOnClickListener(this);
		findViewById(R.id.alarm_setting_ring_head_layout).setOnClickListener(this);
		findViewById(R.id.alarm_save).setOnClickListener(this);
		findViewById(R.id.alarm_delete).setOnClickListener(this);
		((CompoundButton) findViewById(R.id.alarm_isopenalarm_switch)).setChecked(alarm.on);
		show();
	}

	/**
	 * An empty station name is shown as the default station.
	 */
	private void show() {
		((TextView) findViewById(R.id.alarm_setting_time)).setText(AlarmClockManager.timeText(alarm));
		((TextView) findViewById(R.id.alarm_setting_date_txt)).setText(AlarmClockManager.daysText(alarm.days));
		((TextView) findViewById(R.id.alarm_setting_ring_name)).setText(alarm.radioName.length() > 0 ? alarm.radioName : "默认电台");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.alarm_setting_time_layout:
			startActivityForResult(new Intent(this, AlarmTimeSettingActivity.class).putExtra("hour", alarm.hour)
					.putExtra("minute", alarm.minute), REQUEST_TIME);
			break;
		case R.id.alarm_setting_date_layout:
			startActivityForResult(new Intent(this, AlarmDateSettingActivity.class).putExtra("days", alarm.days), REQUEST_DAYS);
			break;
		case R.id.alarm_setting_ring_head_layout:
			startActivityForResult(new Intent(this, SelectPlayActivity.class), REQUEST_STATION);
			break;
		case R.id.alarm_save:
			// The switch is read only here, so toggling it and then leaving changes nothing.
			alarm.on = ((CompoundButton) findViewById(R.id.alarm_isopenalarm_switch)).isChecked();
			if (isNew) {
				alarms.add(alarm);
			}
			// Saved before re-arming, because AlarmReceiver and AlarmShowActivity read the stored
			// list, not this in-memory one.
			AlarmClockManager.save(this, alarms);
			AlarmHelper.restoreAlarms(this);
			// nextTime gives -1 for an alarm that is off, so no notice is shown then.
			long next = AlarmClockManager.nextTime(alarm, System.currentTimeMillis());
			if (next > 0) {
				Calendar c = Calendar.getInstance();
				c.setTimeInMillis(next);
				// Calendar.MONTH counts from 0, hence the +1.
				Toast.makeText(this, String.format("闹钟将在%d月%d日 %s响起", c.get(Calendar.MONTH) + 1,
						c.get(Calendar.DAY_OF_MONTH), AlarmClockManager.timeText(alarm)), Toast.LENGTH_SHORT).show();
			}
			finish();
			break;
		case R.id.alarm_delete:
			// Alarm does not override equals, so this removes the very object loaded above. The
			// delete button is hidden for a new alarm.
			alarms.remove(alarm);
			AlarmClockManager.save(this, alarms);
			AlarmHelper.restoreAlarms(this);
			finish();
			break;
		default:
			super.onClick(v);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Back or cancel on a picker leaves the alarm as it was.
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		if (requestCode == REQUEST_TIME) {
			alarm.hour = data.getIntExtra("hour", alarm.hour);
			alarm.minute = data.getIntExtra("minute", alarm.minute);
		} else if (requestCode == REQUEST_DAYS) {
			alarm.days = data.getIntExtra("days", alarm.days);
		} else if (requestCode == REQUEST_STATION) {
			// Station fields come from the collected radios whose rid matches the returned one. A
			// rid that is not collected leaves the station unchanged.
			if (!"radio".equals(data.getStringExtra("rtp"))) {
				Toast.makeText(this, "闹钟只能选择电台", Toast.LENGTH_SHORT).show();
				return;
			}
			for (CollectionBean bean : CollectionManager.getInstance().getCollections(
					AppDatabaseHelper.getInstance(getApplicationContext()), "radio")) {
				if (bean.rid.equals(data.getStringExtra("rid"))) {
					alarm.rid = bean.rid;
					alarm.radioName = bean.name;
					alarm.radioUrl = bean.url;
				}
			}
		}
		show();
	}
}
