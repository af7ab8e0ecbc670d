package cn.soltetro.stereo;

import static org.robolectric.Shadows.shadowOf;

import InternetRadio.all.StandIns;

import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import InternetRadio.all.R;

import cn.soltetro.stereo.db.StereoDao;
import cn.soltetro.utils.GetConf;

import java.net.InetAddress;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWifiInfo;

import stereobox.StereoBox;

/** The stand-ins of the stereo tests: the loopback box, the content server, the phone's Wi-Fi. */
class StereoRig {
    static StereoBox box;

    static StereoBox up() throws Exception {
        if (box == null) {
            box = StereoBox.start();
        }
        StandIns.server();
        down(); // a manager left by an earlier test of this JVM
        Application app = RuntimeEnvironment.getApplication();
        WifiManager wm = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wm.setWifiEnabled(true);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("\"HomeNet\"");
        shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.1"));
        shadowOf(wm).setConnectionInfo(info);
        GetConf.getInstance().refreshDataNoLimit();
        waitFor(() -> GetConf.getInstance().gethavesond_box());
        return box;
    }

    static void down() {
        StereoManager.getInstance(RuntimeEnvironment.getApplication()).release();
        StereoDao.release(); // the next test's database has no saved (auto-connecting) box
    }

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

    /** The control centre, once it lists the box. */
    static StereoMain centre() throws Exception {
        StereoMain main = Robolectric.buildActivity(StereoMain.class).setup().get();
        row(main, "SoundBox");
        return main;
    }

    /** The centre's list row with a text starting so (laid out again first). */
    static View row(StereoMain main, final String shown) throws Exception {
        final ListView list = (ListView) main.findViewById(R.id.stereo_listview);
        final View[] found = new View[1];
        waitFor(() -> {
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 480, 4000);
            for (int i = 0; i < list.getChildCount(); i++) {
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
