package cn.soltetro.alarm;

import android.content.Context;

import java.util.Calendar;

/**
 * 明星闹钟: the wake-up alarm of the app (time, week days, on/off) kept in preferences, and the app
 * flags the alarm looks at: appStarted (the start screen ran), AD_SUCCESS (the main screen is up,
 * so a ringing alarm can play at once) and enabled (the alarm feature is offered).
 */
public class AlarmClockManager {
	public static volatile boolean AD_SUCCESS = false;
	public static volatile boolean appStarted = false;
	public static boolean enabled = true;

	static final String FILE = "alarm_clock";
	private static final String KEY_ON = "on";
	private static final String KEY_HOUR = "hour";
	private static final String KEY_MINUTE = "minute";
	private static final String KEY_DAYS = "days";

	/** Days as a mask: bit 0 Monday ... bit 6 Sunday; 0 rings once. */
	public static class Alarm {
		public boolean on;
		public int hour = 7;
		public int minute = 0;
		public int days = 0;
	}

	public static Alarm load(Context context) {
		Alarm a = new Alarm();
		a.on = PrefsUtil.getBoolean(context, FILE, KEY_ON, false);
		a.hour = PrefsUtil.getInt(context, FILE, KEY_HOUR, 7);
		a.minute = PrefsUtil.getInt(context, FILE, KEY_MINUTE, 0);
		a.days = PrefsUtil.getInt(context, FILE, KEY_DAYS, 0);
		return a;
	}

	public static void save(Context context, Alarm a) {
		PrefsUtil.putValue(context, FILE, KEY_ON, a.on);
		PrefsUtil.putValue(context, FILE, KEY_HOUR, a.hour);
		PrefsUtil.putValue(context, FILE, KEY_MINUTE, a.minute);
		PrefsUtil.putValue(context, FILE, KEY_DAYS, a.days);
	}

	/** Bit of a Calendar.DAY_OF_WEEK in the days mask. */
	public static int dayBit(int calendarDay) {
		int monday0 = (calendarDay + 5) % 7; // MONDAY(2) -> 0 ... SUNDAY(1) -> 6
		return 1 << monday0;
	}

	/** Next time the alarm rings after now, or -1 when it is off. */
	public static long nextTime(Alarm a, long now) {
		if (!a.on) {
			return -1;
		}
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(now);
		c.set(Calendar.HOUR_OF_DAY, a.hour);
		c.set(Calendar.MINUTE, a.minute);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		for (int i = 0; i < 8; i++) {
			if (c.getTimeInMillis() > now && (a.days == 0 || (a.days & dayBit(c.get(Calendar.DAY_OF_WEEK))) != 0)) {
				return c.getTimeInMillis();
			}
			c.add(Calendar.DAY_OF_MONTH, 1);
		}
		return -1;
	}
}
