package cn.soltetro.stereo;

import static org.junit.Assert.assertEquals;

import static org.robolectric.Shadows.shadowOf;

import InternetRadio.all.R;

import android.widget.EditText;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stereobox.StereoBox;

@RunWith(RobolectricTestRunner.class)
public class StereoCentreTest {
    StereoBox box;

    @Before
    public void up() throws Exception {
        box = StereoRig.up();
    }

    @After
    public void down() {
        StereoRig.down();
    }

    @Test
    public void theCentreFindsTheBoxAndConnectsIt() throws Exception {
        StereoMain main = StereoRig.connected();
        // Order is not checked, only that connecting sent each of these commands.
        StereoRig.waitFor(() -> box.commands.containsAll(java.util.Arrays.asList("QUERY_ALARM", "GET_PLAY_STATE", "GET_VOLUME", "SET_TIME")));
        assertEquals("AC:CF:23:00:10:01", StereoManager.getInstance(main).getCurrentDevice().devMacString);
    }

    @Test
    public void aNewBoxIsPairedWithTheWifiAndConnected() throws Exception {
        // Stopping frees the discovery port, which boxAt waits for.
        box.stop(); // in its place on the LAN: a box not yet on the Wi-Fi
        StereoBox fresh = StereoRig.boxAt("AC:CF:23:00:10:02", "NewBox", false);
        try {
            StereoMain main = StereoRig.open();
            main.findViewById(R.id.title_right_img_2).performClick();
            shadowOf(main.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.menu_stereo_add).performClick();
            AddDeviceActivity add = Robolectric.buildActivity(AddDeviceActivity.class,
                    shadowOf(main.getApplication()).getNextStartedActivity()).setup().get();
            // The Wi-Fi name is prefilled from the phone's connection as StereoRig.up sets it.
            assertEquals("HomeNet", ((EditText) add.findViewById(R.id.wifi)).getText().toString());
            ((EditText) add.findViewById(R.id.pwd)).setText("secret");
            add.findViewById(R.id.start).performClick();
            StereoRig.waitFor(() -> "配对成功".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals("HomeNet/secret", fresh.getWifiSsid() + "/" + fresh.getWifiPassword());
            // Gives delayed steps after pairing three seconds of looper time to connect the new
            // box.
            ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
            StereoRig.row(main, "已连接");
            assertEquals("NewBox", StereoManager.getInstance(main).getCurrentDevice().devNameString);
        } finally {
            // Cleanup must run even on failure: end the pairing, free the port, then put the
            // paired box back where later tests' up() expect it.
            StereoManager.getInstance(RuntimeEnvironment.getApplication()).boxManager.cancelSmartConfig();
            fresh.stop();
            StereoRig.box = StereoRig.boxAt("AC:CF:23:00:10:01", "SoundBox", true);
        }
    }
}
