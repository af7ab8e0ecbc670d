package cn.soltetro.alarm;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 明星闹钟: the user's wake-up alarms (time, week days, on/off, the station to play), kept in
 * preferences, and the app flags the alarm looks at: appStarted (the start screen ran), AD_SUCCESS
 * (the main screen is up) and enabled (the alarm feature is offered).
 */
public class AlarmClockManager {
	public static volatile boolean AD_SUCCESS = false;
	public static volatile boolean appStarted = false;
	public static boolean enabled = true;

	static final String FILE = "alarm_clock";
	private static final String KEY_ALARMS = "alarms";
	private static final String[] DAY_NAMES = { "周一", "周二", "周三", "周四", "周五", "周六", "周日" };

	/** Days as a mask: bit 0 Monday ... bit 6 Sunday; 0 rings once. */
	public static class Alarm {
		public int id;
		public boolean on = true;
		public int hour = 7;
		public int minute = 0;
		public int days = 0;
		public String rid = "";
		public String radioName = "";
		public String radioUrl = "";
		/** The time it was last scheduled for (a one-time alarm is off once it has passed). */
		public long armedAt = 0;
	}

	public static List<Alarm> load(Context context) {
		List<Alarm> list = new ArrayList<Alarm>();
		try {
			// All alarms are one JSON array string under "alarms", and a missing key gives an
			// empty list. A value that fails to parse gives the alarms read before the error.
			JSONArray array = new JSONArray(PrefsUtil.getString(context, FILE, KEY_ALARMS, "[]"));
			for (int i = 0; i < array.length(); i++) {
				JSONObject o = array.getJSONObject(i);
				Alarm a = new Alarm();
				a.id = o.optInt("id");
				// The opt defaults are false and 0. An entry missing fields therefore loads as off
				// at 00:00, not with the defaults of Alarm.
				a.on = o.optBoolean("on");
				a.hour = o.optInt("hour");
				a.minute = o.optInt("minute");
				a.days = o.optInt("days");
				a.rid = o.optString("rid");
				a.radioName = o.optString("name");
				a.radioUrl = o.optString("url");
				a.armedAt = o.optLong("armedAt");
				list.add(a);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	public static void save(Context context, List<Alarm> list) {
		JSONArray array = new JSONArray();
		try {
			for (Alarm a : list) {
				// These key names must match load. radioName is stored as "name" and radioUrl as
				// "url".
				array.put(new JSONObject().put("id", a.id).put("on", a.on).put("hour", a.hour)
						.put("minute", a.minute).put("days", a.days).put("rid", a.rid).put("name", a.radioName)
						.put("url", a.radioUrl).put("armedAt", a.armedAt));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		PrefsUtil.putValue(context, FILE, KEY_ALARMS, array.toString());
	}

	public static Alarm find(List<Alarm> list, int id) {
		for (Alarm a : list) {
			if (a.id == id) {
				return a;
			}
		}
		return null;
	}

	/** A new alarm (07:00, once, on) with an id no alarm of the list has. */
	public static Alarm create(List<Alarm> list) {
		Alarm a = new Alarm();
		for (Alarm other : list) {
			// The id is one above the largest: ids 0 and 3 give 4, and an empty list gives 0.
			a.id = Math.max(a.id, other.id + 1);
		}
		return a;
	}

	/** Bit of a Calendar.DAY_OF_WEEK in the days mask. */
	public static int dayBit(int calendarDay) {
		// SATURDAY(7) -> (7+5)%7 = 5, bit 0x20.
		int monday0 = (calendarDay + 5) % 7; // MONDAY(2) -> 0 ... SUNDAY(1) -> 6
		return 1 << monday0;
	}

	public static String daysText(int days) {
		if (days == 0) {
			return "只响一次";
		}
		// 0x7f is all seven day bits set.
		if (days == 0x7f) {
			return "每天";
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < DAY_NAMES.length; i++) {
			if ((days & (1 << i)) != 0) {
				sb.append(sb.length() > 0 ? " " : "").append(DAY_NAMES[i]);
			}
		}
		return sb.toString();
	}

	public static String timeText(Alarm a) {
		return String.format("%02d:%02d", a.hour, a.minute);
	}

	/** Next time the alarm rings after now, or -1 when it is off. */
	public static long nextTime(Alarm a, long now) {
		if (!a.on) {
			return -1;
		}
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(now);
		// The search starts with today at the alarm time. It moves a day at a time until the time
		// is after now and the weekday bit is set (any day for a one-time alarm).
		c.set(Calendar.HOUR_OF_DAY, a.hour);
		c.set(Calendar.MINUTE, a.minute);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		// Eight tries cover today plus a whole week. A repeating alarm whose time has passed today
		// can therefore land on the same weekday next week.
		for (int i = 0; i < 8; i++) {
			if (c.getTimeInMillis() > now && (a.days == 0 || (a.days & dayBit(c.get(Calendar.DAY_OF_WEEK))) != 0)) {
				return c.getTimeInMillis();
			}
			c.add(Calendar.DAY_OF_MONTH, 1);
		}
		return -1;
	}
}
