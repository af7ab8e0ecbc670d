package cn.soltetro.alarm;

import InternetRadio.all.R;
import InternetRadio.all.lib.BaseSecondFragmentActivity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.soltetro.alarm.wheel.AbstractWheel;
import cn.soltetro.alarm.wheel.OnWheelClickedListener;
import cn.soltetro.alarm.wheel.adpaters.NumericWheelAdapter;

/**
 * The alarm's time on an hour and a minute wheel; confirm returns "hour" and "minute".
 */
public class AlarmTimeSettingActivity extends BaseSecondFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alarm_setting_time_activity);
		initTitleBar();
		setTitle("闹钟时间");

		final AbstractWheel hourWheel = (AbstractWheel) findViewById(R.id.alarm_time_setting_hour);
		final AbstractWheel minuteWheel = (AbstractWheel) findViewById(R.id.alarm_time_setting_mins);
		// The item index equals the value (0..23, 0..59), so getCurrentItem is the hour or minute
		// itself.
		hourWheel.setViewAdapter(new NumericWheelAdapter(this, 0, 23, "%02d"));
		// Cyclic, so scrolling past 23 wraps to 00.
		hourWheel.setCyclic(true);
		minuteWheel.setViewAdapter(new NumericWheelAdapter(this, 0, 59, "%02d"));
		minuteWheel.setCyclic(true);
		// The defaults 7 and 0 match a new Alarm.
		hourWheel.setCurrentItem(getIntent().getIntExtra("hour", 7));
		minuteWheel.setCurrentItem(getIntent().getIntExtra("minute", 0));
		OnWheelClickedListener clickListener = new OnWheelClickedListener() {
			@Override
			public void onItemClicked(AbstractWheel wheel, int itemIndex) {
				// Tapping a visible item scrolls the wheel to it, animated.
				wheel.setCurrentItem(itemIndex, true);
			}
		};
		hourWheel.addClickingListener(clickListener);
		minuteWheel.addClickingListener(clickListener);

		findViewById(R.id.alarm_time_confirm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only confirm sets a result, so back leaves the alarm's time unchanged.
				setResult(RESULT_OK, new Intent().putExtra("hour", hourWheel.getCurrentItem())
						.putExtra("minute", minuteWheel.getCurrentItem()));
				finish();
			}
		});
	}
}
