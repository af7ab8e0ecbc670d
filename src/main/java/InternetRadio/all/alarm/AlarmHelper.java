package InternetRadio.all.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import cn.soltetro.alarm.AlarmClockManager;
import cn.soltetro.alarm.AlarmReceiver;

import java.util.List;

/**
 * Puts the soonest of the app's alarms into the system AlarmManager; when it rings AlarmReceiver
 * gets EXTRA_ALARM_ID. restoreAlarms re-arms after every change and at start (the system forgets
 * alarms on reboot); checkAlarms turns a one-time alarm off once its time has passed.
 */
public class AlarmHelper {
	public static final String EXTRA_ALARM_ID = "alarm_id";

	private static PendingIntent ringIntent(Context context, int id) {
		Intent intent = new Intent(context, AlarmReceiver.class);
		intent.putExtra(EXTRA_ALARM_ID, id);
		// The request code and target are the same on every call, and extras do not count when
		// PendingIntents are matched. So there is only ever one armed intent, and
		// FLAG_UPDATE_CURRENT replaces its alarm id.
		return PendingIntent.getBroadcast(context, 7302, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}

	/** Arms the next alarm that is on (or none). */
	public static void restoreAlarms(Context context) {
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		if (am == null) {
			return;
		}
		// Past one-time alarms are switched off and saved first. The list is then loaded again so
		// the loop sees them off.
		checkAlarms(context);
		List<AlarmClockManager.Alarm> list = AlarmClockManager.load(context);
		long now = System.currentTimeMillis();
		AlarmClockManager.Alarm first = null;
		for (AlarmClockManager.Alarm a : list) {
			// A time of 0 or below means not armed and is stored as 0.
			a.armedAt = Math.max(0, AlarmClockManager.nextTime(a, now));
			if (a.armedAt > 0 && (first == null || a.armedAt < first.armedAt)) {
				first = a;
			}
		}
		AlarmClockManager.save(context, list);
		// The id 0 does not matter here. It matches the same PendingIntent and clears whatever was
		// armed before.
		am.cancel(ringIntent(context, 0));
		if (first != null) {
			am.set(AlarmManager.RTC_WAKEUP, first.armedAt, ringIntent(context, first.id));
		}
	}

	/** A one-time alarm whose time has passed is switched off. */
	public static void checkAlarms(Context context) {
		List<AlarmClockManager.Alarm> list = AlarmClockManager.load(context);
		boolean changed = false;
		for (AlarmClockManager.Alarm a : list) {
			// days == 0 marks a one-time alarm. armedAt > 0 means it was armed.
			if (a.on && a.days == 0 && a.armedAt > 0 && a.armedAt <= System.currentTimeMillis()) {
				a.on = false;
				a.armedAt = 0;
				changed = true;
			}
		}
		if (changed) {
			AlarmClockManager.save(context, list);
		}
	}
}
