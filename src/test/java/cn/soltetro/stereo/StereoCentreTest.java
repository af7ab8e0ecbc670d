package cn.soltetro.stereo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
        StereoRig.waitFor(() -> box.commands.contains("QUERY_ALARM"));
        assertTrue(box.commands.containsAll(java.util.Arrays.asList("GET_PLAY_STATE", "GET_VOLUME", "SET_TIME")));
        assertEquals("AC:CF:23:00:10:01", StereoManager.getInstance(main).getCurrentDevice().devMacString);
    }
}
