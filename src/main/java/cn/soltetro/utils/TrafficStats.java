package cn.soltetro.utils;

import InternetRadio.all.lib.SolteTroApplication;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 流量统计: the app's own traffic (the bytes its readers count), split into Wi-Fi and
 * mobile, and the share of mobile traffic that went through the Unicom data package. Counters are
 * kept per day, per month and since the last clear in SharedPreferences. Each new instance and
 * each snapshot() first books the bytes moved since the last look on the network in use now.
 */
public class TrafficStats {
	private static final String PREFS = "traffic_stats";
	private static final int NOTIFY_ID = 7301;

	/** The counters at the start of the traffic page. */
	public static Snapshot startSnapshot = null;
	/**
	 * Cleared by clear(), so the next getInstance() rereads the zeroed counters.
	 */
	public static TrafficStats instance = null;

	/** Warning limit in MB and warning percent, read from AppSettings. */
	private static int limitMb = -1;
	/**
	 * -1 means not read yet; checkWarning() loads both on first need.
	 */
	private static int warnPercent = -1;

	/** Bytes moved by the app since boot, as the system counts them. */
	public static class Snapshot {
		public long totalBytes;
		public long time;
	}

	/** One period's bytes. */
	public static class Usage {
		public long mobile;
		public long unicomMobile;
		public long wifi;
	}

	/** Bytes and a readable text of them. */
	public static class Traffic {
		public double bytes;
		public String info = "";
	}

	/**
	 * Read once when the instance is made; bytes booked later do not show here until a new
	 * instance is built.
	 */
	private final Usage today;
	private final Usage month;
	private final Usage used;

	public TrafficStats() {
		// Books pending bytes and does the day/month rollover first, so the counters read below
		// include them.
		update();
		SharedPreferences p = prefs();
		today = readUsage(p, "day_");
		month = readUsage(p, "month_");
		used = readUsage(p, "used_");
	}

	public static synchronized TrafficStats getInstance() {
		if (instance == null) {
			instance = new TrafficStats();
		}
		return instance;
	}

	private static SharedPreferences prefs() {
		return SolteTroApplication.mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	private static Usage readUsage(SharedPreferences p, String prefix) {
		Usage u = new Usage();
		u.mobile = p.getLong(prefix + "mobile", 0);
		u.unicomMobile = p.getLong(prefix + "unicom", 0);
		u.wifi = p.getLong(prefix + "wifi", 0);
		return u;
	}

	/** Bytes the app's own readers (streams, downloads) moved since start; see count(). */
	private static final java.util.concurrent.atomic.AtomicLong moved = new java.util.concurrent.atomic.AtomicLong();

	/** Whether this process has already booked a look; before that, last_total belongs to an earlier process. */
	private static boolean looked = false;

	/** The stream and download readers add the bytes they read. */
	public static void count(long bytes) {
		moved.addAndGet(bytes);
	}

	/** The stream readers read through this: every byte read is counted. */
	public static java.io.InputStream counted(java.io.InputStream in) {
		return new java.io.FilterInputStream(in) {
			@Override
			public int read() throws java.io.IOException {
				int b = super.read();
				if (b >= 0) {
					count(1);
				}
				return b;
			}

			@Override
			public int read(byte[] b, int off, int len) throws java.io.IOException {
				int n = super.read(b, off, len);
				if (n > 0) {
					count(n);
				}
				return n;
			}

			@Override
			public long skip(long n) throws java.io.IOException {
				long skipped = super.skip(n);
				// Skipped bytes count as read.
				count(skipped);
				return skipped;
			}
		};
	}

	private static long appBytes() {
		return moved.get();
	}

	/** Books the traffic since the last look and returns the current counters. */
	public static Snapshot snapshot() {
		update();
		Snapshot s = new Snapshot();
		s.totalBytes = appBytes();
		s.time = System.currentTimeMillis();
		return s;
	}

	private static synchronized void update() {
		Context ctx = SolteTroApplication.mContext;
		if (ctx == null) {
			return;
		}
		SharedPreferences p = prefs();
		SharedPreferences.Editor e = p.edit();
		String day = new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(new Date());
		// The day is yyyyMMdd, so its first six characters are the yyyyMM month key.
		String monthKey = day.substring(0, 6);
		// On first run the stored day is "", so the counters start cleared.
		if (!day.equals(p.getString("day", ""))) {
			clearUsage(e, "day_");
			e.putString("day", day);
		}
		if (!monthKey.equals(p.getString("month", ""))) {
			// The limit is a monthly one, so the used counter starts again with the month.
			clearUsage(e, "month_");
			clearUsage(e, "used_");
			e.putString("month", monthKey);
			e.putBoolean("warned", false);
		}
		// The new day or month starts from zero before this look's bytes are added to it.
		e.commit();
		long now = appBytes();
		// The first look in a process books everything since process start: stored 5000, moved 300
		// gives delta 300, not 0.
		long last = looked ? p.getLong("last_total", -1) : 0;
		looked = true;
		// After a restart the counter starts from zero again.
		long delta = (last < 0 || now < last) ? 0 : now - last;
		// last_total moves on even when nothing is booked, so bytes seen while traffic control is
		// off or offline are dropped for good.
		e.putLong("last_total", now);
		if (delta > 0 && AppSettings.getInstance().isTrafficControl()) {
			int net = networkType(ctx);
			if (net == ConnectivityManager.TYPE_WIFI) {
				add(p, e, "wifi", delta);
			} else if (net >= 0) {
				add(p, e, "mobile", delta);
				// The Unicom share is part of mobile, and the whole delta goes by whether access
				// is allowed at this look.
				if (UnicomAccess.isAllowedNow()) {
					add(p, e, "unicom", delta);
				}
			}
		}
		e.commit();
		checkWarning(ctx, p);
	}

	private static void add(SharedPreferences p, SharedPreferences.Editor e, String kind, long delta) {
		e.putLong("day_" + kind, p.getLong("day_" + kind, 0) + delta);
		e.putLong("month_" + kind, p.getLong("month_" + kind, 0) + delta);
		e.putLong("used_" + kind, p.getLong("used_" + kind, 0) + delta);
	}

	private static void clearUsage(SharedPreferences.Editor e, String prefix) {
		e.putLong(prefix + "mobile", 0);
		e.putLong(prefix + "unicom", 0);
		e.putLong(prefix + "wifi", 0);
	}

	private static int networkType(Context ctx) {
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return -1;
		}
		return info.getType();
	}

	/** Clears every counter (the user's "clear statistics"). */
	public static synchronized void clear() {
		SharedPreferences.Editor e = prefs().edit();
		clearUsage(e, "day_");
		clearUsage(e, "month_");
		clearUsage(e, "used_");
		// The base moves to the current count, so bytes from before the clear are not booked after
		// it.
		e.putLong("last_total", appBytes());
		looked = true;
		e.putBoolean("warned", false);
		e.commit();
		instance = null;
	}

	/** Takes the limit and warning percent from AppSettings again; a new limit may warn again. */
	public static synchronized void reloadSettings() {
		AppSettings s = AppSettings.getInstance();
		limitMb = s.getMaxNumber();
		warnPercent = s.getTrafficPercentage();
		if (SolteTroApplication.mContext != null) {
			// A new limit must be able to warn again this month.
			prefs().edit().putBoolean("warned", false).commit();
		}
	}

	/** Puts a notification up once when the used mobile traffic reaches the warning level. */
	private static void checkWarning(Context ctx, SharedPreferences p) {
		AppSettings s = AppSettings.getInstance();
		// Warns at most once until the month changes, clear() or reloadSettings().
		if (!s.isTrafficControl() || !s.isCheckOverflow() || p.getBoolean("warned", false)) {
			return;
		}
		if (limitMb < 0) {
			limitMb = s.getMaxNumber();
			warnPercent = s.getTrafficPercentage();
		}
		// A limit of 0 or less turns the warning off.
		if (limitMb <= 0) {
			return;
		}
		// Only the used mobile counter is compared. With a 100 MB limit at 80 %, the warning comes
		// at 80 MB (83,886,080 bytes).
		double usedMb = p.getLong("used_mobile", 0) / 1024.0 / 1024.0;
		if (usedMb < limitMb * warnPercent / 100.0) {
			return;
		}
		// Marked before notifying, so a missing NotificationManager does not lead to a retry on
		// every look.
		p.edit().putBoolean("warned", true).commit();
		NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		if (nm == null) {
			return;
		}
		String text = "本月已使用" + new DecimalFormat("0.##").format(usedMb) + "MB移动流量，超过预警值" + warnPercent + "%";
		Notification.Builder b;
		// From API 26 a notification needs a channel; the prefs name doubles as the channel id.
		if (Build.VERSION.SDK_INT >= 26) {
			nm.createNotificationChannel(new NotificationChannel(PREFS, "流量提醒", NotificationManager.IMPORTANCE_DEFAULT));
			b = new Notification.Builder(ctx, PREFS);
		} else {
			b = new Notification.Builder(ctx);
		}
		b.setSmallIcon(ctx.getApplicationInfo().icon).setContentTitle("流量提醒").setContentText(text).setAutoCancel(true);
		nm.notify(NOTIFY_ID, b.build());
	}

	public Usage getToday() {
		return today;
	}

	public Usage getMonth() {
		return month;
	}

	/** Mobile traffic counted against the warning limit (since the last clear, this month). */
	public Usage getUsed() {
		return used;
	}

	private static Traffic traffic(long bytes) {
		Traffic t = new Traffic();
		t.bytes = bytes;
		// Example: 1,572,864 bytes gives "1.5MB".
		t.info = new DecimalFormat("0.##").format(bytes / 1024.0 / 1024.0) + "MB";
		return t;
	}

	/** Wi-Fi traffic of this month. */
	public Traffic getWifiTraffic() {
		return traffic(month.wifi);
	}

	/** Mobile traffic of this month that went through the Unicom data package. */
	public Traffic getMobileTraffic() {
		return traffic(month.unicomMobile);
	}

	/** All mobile traffic of this month. */
	public Traffic getMonthTraffic() {
		return traffic(month.mobile);
	}
}
