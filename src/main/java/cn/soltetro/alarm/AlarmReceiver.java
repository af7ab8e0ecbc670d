package cn.soltetro.alarm;

import InternetRadio.all.alarm.AlarmHelper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.List;

/**
 * An alarm rang: a one-time alarm is switched off, the next alarm is armed and the alarm's show
 * screen opens, which plays its station.
 */
public class AlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		int id = intent.getIntExtra(AlarmHelper.EXTRA_ALARM_ID, -1);
		List<AlarmClockManager.Alarm> list = AlarmClockManager.load(context);
		AlarmClockManager.Alarm alarm = AlarmClockManager.find(list, id);
		// An alarm deleted after it was armed is not found, and nothing happens.
		if (alarm == null) {
			return;
		}
		// A one-time alarm is switched off and saved before re-arming, so it is not armed again.
		if (alarm.days == 0) {
			alarm.on = false;
			AlarmClockManager.save(context, list);
		}
		AlarmHelper.restoreAlarms(context);
		Intent show = new Intent(context, AlarmShowActivity.class);
		show.putExtra(AlarmHelper.EXTRA_ALARM_ID, id);
		// Needed to start an activity from a receiver's context.
		show.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(show);
	}
}
