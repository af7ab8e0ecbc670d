package cn.soltetro.alarm;

import InternetRadio.all.R;
import InternetRadio.all.alarm.AlarmHelper;
import InternetRadio.all.lib.BaseFragmentActivity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.soltetro.protocol.BaseListData;
import cn.soltetro.protocol.RadioData;
import cn.soltetro.protocol.RadioListData;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.PlayManager;

/**
 * The ringing alarm: plays its station (with none chosen, the default station or the last one
 * heard) and shows its time and station; stop ends the playing and closes the screen.
 */
public class AlarmShowActivity extends BaseFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alarm_show_activity);
		AlarmClockManager.Alarm alarm = AlarmClockManager.find(AlarmClockManager.load(this),
				getIntent().getIntExtra(AlarmHelper.EXTRA_ALARM_ID, -1));
		BaseListData list = null;
		// The alarm's own station is used only when it has a url. Otherwise the default station is
		// tried, then the last one heard when the default has no current item.
		if (alarm != null && alarm.radioUrl.length() > 0) {
			RadioData radio = new RadioData();
			radio.id = alarm.rid;
			radio.name = alarm.radioName;
			radio.url = alarm.radioUrl;
			list = RadioListData.createListData(radio);
		} else {
			list = CommUtils.getDefaultRadio();
			if (list == null || list.getCurPlayData() == null) {
				list = CommUtils.getLastPlayData();
			}
		}
		// When neither gives an item, nothing plays and the station text stays as laid out.
		if (list != null && list.getCurPlayData() != null) {
			PlayManager.getInstance().play(list, list.playIndex, this);
			((TextView) findViewById(R.id.alarm_show_content)).setText(list.getCurPlayData().name);
		}
		// A missing alarm (deleted, or no id) still shows the screen and plays the fallback
		// station.
		if (alarm != null) {
			((TextView) findViewById(R.id.alarm_show_title)).setText(AlarmClockManager.timeText(alarm));
		}
		findViewById(R.id.alarm_show_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PlayManager.getInstance().stop();
				finish();
			}
		});
	}
}
