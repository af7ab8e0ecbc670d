package InternetRadio.all.alarm;

import InternetRadio.all.SolteTroMainActivity;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import cn.soltetro.alarm.AlarmClockManager;
import cn.soltetro.alarm.PrefsUtil;

/**
 * Puts the app's alarm into the system AlarmManager. When it rings the main screen opens with the
 * extra EXTRA_ALARM and starts playing. restoreAlarms re-arms it at start (the system forgets
 * alarms on reboot); checkAlarms turns a one-time alarm off once its time has passed.
 */
public class AlarmHelper {
	public static final String EXTRA_ALARM = "alarm_clock_ring";
	private static final String KEY_ARMED_AT = "armed_at";

	private static PendingIntent ringIntent(Context context) {
		Intent intent = new Intent(context, SolteTroMainActivity.class);
		intent.putExtra(EXTRA_ALARM, true);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return PendingIntent.getActivity(context, 7302, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}

	/** Arms the stored alarm (or cancels it when it is off). */
	public static void restoreAlarms(Context context) {
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		if (am == null) {
			return;
		}
		checkAlarms(context);
		PendingIntent pi = ringIntent(context);
		long next = AlarmClockManager.nextTime(AlarmClockManager.load(context), System.currentTimeMillis());
		am.cancel(pi);
		if (next > 0) {
			am.set(AlarmManager.RTC_WAKEUP, next, pi);
			PrefsUtil.putValue(context, "alarm_clock", KEY_ARMED_AT, Long.toString(next));
		}
	}

	/** A one-time alarm whose time has passed is switched off. */
	public static void checkAlarms(Context context) {
		AlarmClockManager.Alarm a = AlarmClockManager.load(context);
		if (!a.on || a.days != 0) {
			return;
		}
		String armed = PrefsUtil.getString(context, "alarm_clock", KEY_ARMED_AT, "");
		long armedAt = 0;
		try {
			armedAt = Long.parseLong(armed);
		} catch (NumberFormatException e) {
			return;
		}
		if (armedAt > 0 && armedAt <= System.currentTimeMillis()) {
			a.on = false;
			AlarmClockManager.save(context, a);
			PrefsUtil.putValue(context, "alarm_clock", KEY_ARMED_AT, "");
		}
	}
}
