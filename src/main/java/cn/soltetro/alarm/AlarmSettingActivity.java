package cn.soltetro.alarm;

import InternetRadio.all.R;
import InternetRadio.all.alarm.AlarmHelper;
import InternetRadio.all.lib.BaseSecondFragmentActivity;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Toast;

import cn.soltetro.alarm.wheel.AbstractWheel;
import cn.soltetro.alarm.wheel.OnWheelClickedListener;
import cn.soltetro.alarm.wheel.adpaters.NumericWheelAdapter;

import java.util.Calendar;

/**
 * 明星闹钟设置: alarm time (hour and minute wheels), the week days it repeats on (none: once) and
 * on/off. Saving arms the alarm in the system.
 */
public class AlarmSettingActivity extends BaseSecondFragmentActivity {
	private static final String[] DAYS = { "周一", "周二", "周三", "周四", "周五", "周六", "周日" };

	private AbstractWheel hourWheel;
	private AbstractWheel minuteWheel;
	private ListView weekList;
	private CompoundButton onSwitch;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alarm_setting_activity);
		mCurActivityShowMenu.add(R.id.menu_exit);
		initTitleBar();
		setTitle("明星闹钟");

		hourWheel = (AbstractWheel) findViewById(R.id.alarm_time_setting_hour);
		minuteWheel = (AbstractWheel) findViewById(R.id.alarm_time_setting_mins);
		weekList = (ListView) findViewById(R.id.alarm_week_list);
		onSwitch = (CompoundButton) findViewById(R.id.alarm_isopenalarm_switch);

		hourWheel.setViewAdapter(new NumericWheelAdapter(this, 0, 23, "%02d"));
		hourWheel.setCyclic(true);
		minuteWheel.setViewAdapter(new NumericWheelAdapter(this, 0, 59, "%02d"));
		minuteWheel.setCyclic(true);
		OnWheelClickedListener clickListener = new OnWheelClickedListener() {
			@Override
			public void onItemClicked(AbstractWheel wheel, int itemIndex) {
				wheel.setCurrentItem(itemIndex, true);
			}
		};
		hourWheel.addClickingListener(clickListener);
		minuteWheel.addClickingListener(clickListener);

		weekList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		weekList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, DAYS));

		AlarmClockManager.Alarm alarm = AlarmClockManager.load(this);
		hourWheel.setCurrentItem(alarm.hour);
		minuteWheel.setCurrentItem(alarm.minute);
		for (int i = 0; i < DAYS.length; i++) {
			weekList.setItemChecked(i, (alarm.days & (1 << i)) != 0);
		}
		onSwitch.setChecked(alarm.on);

		findViewById(R.id.alarm_save).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});
	}

	private void save() {
		AlarmClockManager.Alarm alarm = new AlarmClockManager.Alarm();
		alarm.hour = hourWheel.getCurrentItem();
		alarm.minute = minuteWheel.getCurrentItem();
		alarm.on = onSwitch.isChecked();
		for (int i = 0; i < DAYS.length; i++) {
			if (weekList.isItemChecked(i)) {
				alarm.days |= 1 << i;
			}
		}
		AlarmClockManager.save(this, alarm);
		AlarmHelper.restoreAlarms(this);
		long next = AlarmClockManager.nextTime(alarm, System.currentTimeMillis());
		if (next > 0) {
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(next);
			Toast.makeText(this, String.format("闹钟将在%d月%d日 %02d:%02d响起", c.get(Calendar.MONTH) + 1,
					c.get(Calendar.DAY_OF_MONTH), alarm.hour, alarm.minute), Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(this, "闹钟已关闭", Toast.LENGTH_SHORT).show();
		}
		finish();
	}
}
