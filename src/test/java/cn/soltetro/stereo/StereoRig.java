package cn.soltetro.stereo;

import static org.robolectric.Shadows.shadowOf;

import InternetRadio.all.StandIns;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import InternetRadio.all.MineSettingActivity;
import InternetRadio.all.R;

import cn.soltetro.stereo.db.StereoDao;
import cn.soltetro.utils.GetConf;

import java.net.InetAddress;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import stereobox.StereoBox;

/** The stand-ins of the stereo tests: the loopback box, the content server, the phone's Wi-Fi. */
class StereoRig {
    /**
     * Static, so one box holds the discovery port across all stereo tests of the JVM.
     */
    static StereoBox box;

    /** A box on the discovery port (let go by a box stopped just before). */
    static StereoBox boxAt(String mac, String name, boolean paired) throws Exception {
        // Retries every 20 ms while the port is still held. After 500 retries (about 10 s), the
        // last BindException is thrown.
        for (int i = 0; ; i++) {
            try {
                return new StereoBox(mac, name, StereoBox.DEFAULT_DISCOVERY_PORT, paired);
            } catch (java.net.BindException e) {
                if (i == 500) {
                    throw e;
                }
                Thread.sleep(20);
            }
        }
    }

    static StereoBox up() throws Exception {
        if (box == null) {
            box = boxAt("AC:CF:23:00:10:01", "SoundBox", true);
        }
        StandIns.server();
        // Runs even on the first call, so a manager or saved box from an earlier test is gone
        // before setup.
        down(); // a manager left by an earlier test of this JVM
        Application app = RuntimeEnvironment.getApplication();
        WifiManager wm = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wm.setWifiEnabled(true);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("HomeNet");
        shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.1"));
        shadowOf(wm).setConnectionInfo(info);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Reloads the configuration without its rate limit and waits until it reports the sound
        // box feature.
        GetConf.getInstance().refreshDataNoLimit();
        waitFor(() -> GetConf.getInstance().gethavesond_box());
        return box;
    }

    static void down() {
        StereoManager.getInstance(RuntimeEnvironment.getApplication()).release();
        StereoDao.release(); // the next test's database has no saved (auto-connecting) box
    }

    /**
     * Each round idles the main looper so posted work runs before the check. After 1000 rounds of
     * 20 ms (about 20 s), it fails. Exceptions from the check propagate.
     */
    static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 1000; i++) {
            ShadowLooper.idleMainLooper();
            if (done.call()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    /** The control centre, opened from its row in the settings, once it lists the box. */
    static StereoMain centre() throws Exception {
        // Waits until the centre lists the box before handing the screen out.
        StereoMain main = open();
        row(main, "SoundBox");
        return main;
    }

    /** The control centre as the settings row "爱上音箱" opens it. */
    static StereoMain open() throws Exception {
        MineSettingActivity settings = Robolectric.buildActivity(MineSettingActivity.class).setup().get();
        row((ListView) settings.findViewById(R.id.listView), "爱上音箱").findViewById(R.id.seleck_item).performClick();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(StereoMain.class, started).setup().get();
    }

    /** The centre's list row with a text starting so (laid out again first). */
    static View row(StereoMain main, final String shown) throws Exception {
        return row((ListView) main.findViewById(R.id.stereo_listview), shown);
    }

    /**
     * A Robolectric ListView has no children until measured and laid out. 4000 px gives room for
     * many rows, and rows below that are not found.
     */
    static View row(final ListView list, final String shown) throws Exception {
        final View[] found = new View[1];
        waitFor(() -> {
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 480, 4000);
            for (int i = 0; i < list.getChildCount(); i++) {
                // Every text is followed by "|", so prefixing "|" matches a text that starts with
                // shown. "|SoundBox|已连接|" matches "已连接" but not "连接".
                if (("|" + text(list.getChildAt(i))).contains("|" + shown)) {
                    found[0] = list.getChildAt(i);
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** Connects the box from its row in the centre. */
    static StereoMain connected() throws Exception {
        StereoMain main = centre();
        // The row is looked up again after each click, since the click can rebuild the list's
        // rows.
        row(main, "SoundBox").findViewById(R.id.stereo_more).performClick();
        row(main, "SoundBox").findViewById(R.id.stereo_linkstereo).performClick();
        row(main, "已连接");
        return main;
    }

    /** All text shown under a view, joined by "|". */
    static String text(View v) {
        StringBuilder sb = new StringBuilder();
        collect(v, sb);
        return sb.toString();
    }

    private static void collect(View v, StringBuilder sb) {
        // Hidden views and their children add nothing, so hidden labels cannot match a row.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            sb.append(((TextView) v).getText()).append('|');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), sb);
            }
        }
    }
}
