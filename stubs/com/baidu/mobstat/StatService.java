// Stand-in for the Baidu mobile statistics SDK (百度移动统计) com.baidu.mobstat.StatService. No
// registry serves it: this plain stand-in counts the events and page visits in memory and logs
// them instead of reporting to Baidu.
package com.baidu.mobstat;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class StatService {
    private static final String TAG = "BaiduStatStandIn";
    private static final Map<String, Integer> eventCounts = new HashMap<String, Integer>();
    private static int resumeCount = 0;
    private static int pauseCount = 0;

    public static void onEvent(Context context, String eventId, String label, int acc) {
        synchronized (eventCounts) {
            Integer n = eventCounts.get(eventId);
            eventCounts.put(eventId, (n == null ? 0 : n) + acc);
        }
        Log.d(TAG, "event " + eventId + " (" + label + ") +" + acc);
    }

    public static void onEvent(Context context, String eventId, String label) {
        onEvent(context, eventId, label, 1);
    }

    public static void onResume(Context context) {
        synchronized (eventCounts) {
            resumeCount++;
        }
    }

    public static void onPause(Context context) {
        synchronized (eventCounts) {
            pauseCount++;
        }
    }

    /** Stand-in only: how often an event was counted. */
    public static int getEventCount(String eventId) {
        synchronized (eventCounts) {
            Integer n = eventCounts.get(eventId);
            return n == null ? 0 : n;
        }
    }
}
