// Part of the stand-in for the China Unicom (联通) operator client (stubs/com/liantong): the
// operator side itself, which can't be reached from here. It keeps its own subscriber numbers (a
// small fixed table), the SMS codes it sends, the unikeys and tokens it hands out, and the
// data-package subscriptions, which persist in SharedPreferences "liantong_operator_standin".
// A code "sent by SMS" is logged and shown as a notification, and getSentCode returns it.
package com.liantong;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

class UnicomOperator {
    private static final String TAG = "UnicomStandIn";
    private static final String PREFS = "liantong_operator_standin";
    private static final long CODE_LIFETIME_MS = 5 * 60 * 1000L;

    /** The operator's subscriber numbers: number -> {provinceName, provinceId}. The first is this device's line by default. */
    static final String[][] SUBSCRIBERS = {
            {"18600000001", "北京", "011"},
            {"13100000002", "上海", "031"},
            {"15600000003", "广东", "051"},
            {"18500000004", "河北", "018"},
            {"13000000005", "西藏", "079"},
    };

    private static Context appContext;
    private static final Random random = new Random();
    private static final Map<String, String> unikeys = new HashMap<String, String>();   // unikey -> number
    private static final Map<String, String> tokens = new HashMap<String, String>();    // token -> number
    private static final Map<String, String> codes = new HashMap<String, String>();     // number -> code
    private static final Map<String, Long> codeTimes = new HashMap<String, Long>();     // number -> sent at
    private static final Map<String, String> memorySubs = new HashMap<String, String>();

    static synchronized void setContext(Context context) {
        if (context != null && appContext == null) {
            appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
    }

    /** The running application (it may be a new one in the same process), else the one last given. */
    static synchronized Context appContext() {
        try {
            Object app = Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            if (app instanceof Context) {
                appContext = (Context) app;
            }
        } catch (Throwable e) {
            // no running application
        }
        return appContext;
    }

    static String[] subscriber(String number) {
        if (number == null) return null;
        for (String[] s : SUBSCRIBERS) {
            if (s[0].equals(number.trim())) return s;
        }
        return null;
    }

    /** The number the mobile network identifies for this device: the SIM's line if it is a subscriber, else the first one. */
    static String deviceNumber() {
        Context context = appContext();
        if (context != null) {
            try {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                String line = tm == null ? null : tm.getLine1Number();
                if (line != null) {
                    if (line.startsWith("+86")) line = line.substring(3);
                    if (subscriber(line) != null) return line;
                }
            } catch (Throwable e) {
                // no permission or no telephony
            }
        }
        return SUBSCRIBERS[0][0];
    }

    static boolean onMobileData() {
        Context context = appContext();
        if (context == null) return false;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    static synchronized String newUnikey() {
        String unikey = "uk" + Long.toHexString(random.nextLong() & Long.MAX_VALUE);
        unikeys.put(unikey, deviceNumber());
        return unikey;
    }

    /** Exchanges a unikey (single use) for a token; null if the unikey is unknown. */
    static synchronized String tokenForUnikey(String unikey) {
        String number = unikey == null ? null : unikeys.remove(unikey);
        return number == null ? null : newToken(number);
    }

    static synchronized String newToken(String number) {
        String token = "at" + Long.toHexString(random.nextLong() & Long.MAX_VALUE);
        tokens.put(token, number);
        return token;
    }

    static synchronized String numberOfToken(String token) {
        return token == null ? null : tokens.get(token);
    }

    /** Sends a fresh 6-digit code to the number ("SMS"). */
    static String sendCode(String number) {
        String code;
        synchronized (UnicomOperator.class) {
            code = String.format(Locale.US, "%06d", random.nextInt(1000000));
            codes.put(number, code);
            codeTimes.put(number, System.currentTimeMillis());
        }
        Log.i(TAG, "SMS to " + number + ": 验证码 " + code);
        showSms(number, code);
        return code;
    }

    /** Checks a code (single use, 5 minutes). */
    static synchronized boolean checkCode(String number, String code) {
        String sent = codes.get(number);
        Long at = codeTimes.get(number);
        if (sent == null || code == null || !sent.equals(code.trim())
                || at == null || System.currentTimeMillis() - at > CODE_LIFETIME_MS) {
            return false;
        }
        codes.remove(number);
        codeTimes.remove(number);
        return true;
    }

    /** Stand-in only: the last code sent to the number and not used yet. */
    static synchronized String sentCode(String number) {
        return codes.get(number);
    }

    /**
     * The package status of a number: "1" ordered, "4" unsubscribed but free until the month
     * ends, "" none. A "4" from an earlier month has run out.
     */
    static synchronized String status(String number) {
        String value = read(number);
        if (value == null || value.length() == 0) return "";
        String[] parts = value.split("\\|");
        String status = parts[0];
        if ("4".equals(status) && (parts.length < 2 || !thisMonth().equals(parts[1]))) {
            write(number, null);
            return "";
        }
        return status;
    }

    static synchronized void setStatus(String number, String status) {
        write(number, status == null ? null : status + "|" + thisMonth());
    }

    private static String thisMonth() {
        return new SimpleDateFormat("yyyyMM", Locale.US).format(new Date());
    }

    private static String read(String number) {
        Context context = appContext();
        if (context == null) return memorySubs.get(number);
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("sub_" + number, null);
    }

    private static void write(String number, String value) {
        Context context = appContext();
        if (context == null) {
            if (value == null) memorySubs.remove(number); else memorySubs.put(number, value);
            return;
        }
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
        if (value == null) editor.remove("sub_" + number); else editor.putString("sub_" + number, value);
        editor.commit();
    }

    private static void showSms(String number, String code) {
        Context context = appContext();
        if (context == null) return;
        try {
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (nm == null) return;
            Notification.Builder builder;
            if (Build.VERSION.SDK_INT >= 26) {
                nm.createNotificationChannel(new NotificationChannel("unicom_sms", "SMS", NotificationManager.IMPORTANCE_DEFAULT));
                builder = new Notification.Builder(context, "unicom_sms");
            } else {
                builder = new Notification.Builder(context);
            }
            builder.setSmallIcon(android.R.drawable.sym_action_email)
                    .setContentTitle("10010")
                    .setContentText("【中国联通】您的验证码是" + code + "，5分钟内有效。(" + number + ")");
            nm.notify(10010, builder.build());
        } catch (Throwable e) {
            // notifications unavailable; the code is in the log
        }
    }
}
