package cn.soltetro.utils;

import InternetRadio.all.lib.SolteTroApplication;

import android.content.Context;
import android.content.SharedPreferences;

import cn.soltetro.protocol.GeneralBaseData;

/**
 * 记录和读取点播/专辑节目上次播放到的位置（秒数及占总长的比例），用于续播和历史记录
 */
public class PlayTimeHelper {
    private static final String PREFS = "play_time";

    private static SharedPreferences prefs() {
        Context c = SolteTroApplication.mContext;
        // Null before the application context is set; every public method then acts as if the item
        // was never played.
        return c != null ? c.getSharedPreferences(PREFS, Context.MODE_PRIVATE) : null;
    }

    private static String key(GeneralBaseData data) {
        if (data == null) {
            return null;
        }
        // A non-empty url is the key, otherwise the id, so one item reached by two different urls
        // keeps two separate records.
        return data.url != null && data.url.length() > 0 ? data.url : data.id;
    }

    /** Remembers that data was left at seconds of duration (duration 0 when unknown). */
    public void savePlayTime(GeneralBaseData data, int seconds, int duration) {
        SharedPreferences sp = prefs();
        String k = key(data);
        if (sp == null || k == null) {
            return;
        }
        // Seconds and duration sit under the same key with "#t" and "#d" suffixes; apply() writes
        // them in the background.
        sp.edit().putInt(k + "#t", seconds).putInt(k + "#d", duration).apply();
    }

    /** Seconds where data was left, 0 when never played. */
    public int getPlayTime(GeneralBaseData data) {
        SharedPreferences sp = prefs();
        String k = key(data);
        if (sp == null || k == null) {
            return 0;
        }
        return sp.getInt(k + "#t", 0);
    }

    /** Where data was left as a fraction 0..1 of its length. */
    public double getPlayPosition(GeneralBaseData data) {
        SharedPreferences sp = prefs();
        String k = key(data);
        if (sp == null || k == null) {
            return 0;
        }
        int d = sp.getInt(k + "#d", 0);
        int t = sp.getInt(k + "#t", 0);
        // Unknown duration (0) or no saved time gives 0. Example: 90 s of 360 s gives 0.25;
        // Math.min caps a time past the duration at 1.
        if (d <= 0 || t <= 0) {
            return 0;
        }
        return Math.min(1.0, (double) t / d);
    }

    /** The same position in percent (0..100). */
    public int getPlayIndex(GeneralBaseData data) {
        // Truncates rather than rounds: 0.257 gives 25.
        return (int) (getPlayPosition(data) * 100);
    }
}
