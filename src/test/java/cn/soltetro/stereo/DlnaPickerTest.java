package cn.soltetro.stereo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import InternetRadio.all.NewPlayActivity;
import InternetRadio.all.R;
import InternetRadio.all.StandIns;

import android.app.Application;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import cn.soltetro.dlna.MDLNAManager;
import cn.soltetro.protocol.AlbumChaptersListData;
import cn.soltetro.protocol.AlbumData;
import cn.soltetro.protocol.ChaptersData;
import cn.soltetro.utils.PlayManager;

import dlnarenderer.DlnaRenderer;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class DlnaPickerTest {
    /**
     * Static, so one renderer serves every test in the JVM and is created only once.
     */
    static DlnaRenderer renderer;

    @After
    public void down() {
        // Stops the phone's player so playback does not run on into the next test.
        PlayManager.getInstance().stop();
    }

    /**
     * Each click opens a new dialog. The list is read from the latest one, so callers must use
     * what this returns and not a list kept from before.
     */
    private static ListView picker(NewPlayActivity play) {
        play.findViewById(R.id.dlna_control_icon).performClick();
        return (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dlna_control_list);
    }

    @Test
    public void aRendererOnTheLanIsPickedTakesTheVolumeKeysAndIsLeftForThePhone() throws Exception {
        if (renderer == null) {
            renderer = new DlnaRenderer("Living Room TV", "uuid:5f9ec1b3-ed59-4a1e-9d3c-000000000001");
        }
        Application app = RuntimeEnvironment.getApplication();
        MDLNAManager dlna = MDLNAManager.getInstance(app);
        dlna.startAutoDetect(); // as the main screen does when it starts
        AlbumData album = new AlbumData();
        album.id = "a1";
        album.name = "三国演义评书";
        ChaptersData chapter = new ChaptersData();
        chapter.id = "c11";
        chapter.name = "第一回";
        chapter.album = album;
        chapter.url = "http://" + StandIns.server().getHost() + "/aod/c11.mp3";
        Intent open = new Intent(app, NewPlayActivity.class).putExtra("PlayIndex", 0)
                .putExtra(NewPlayActivity.EXTRA_PLAY_DATA, AlbumChaptersListData.createListData(chapter));
        NewPlayActivity play = Robolectric.buildActivity(NewPlayActivity.class, open).setup().windowFocusChanged(true).get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // the player starts the chapter a moment after it shows
        // Picking needs the chapter playing and the renderer already found on the LAN. Both arrive
        // asynchronously.
        StereoRig.waitFor(() -> PlayManager.getInstance().getPlayType() == 2 && play.findViewById(R.id.dlna_control_icon).getVisibility() == View.VISIBLE);

        StereoRig.row(picker(play), "Living Room TV").performClick();
        assertEquals("Living Room TV", dlna.getCurrentDevice().getFriendlyName());
        assertTrue(dlna.isConnected());
        StereoRig.waitFor(() -> chapter.url.equals(renderer.getUri()) && "PLAYING".equals(renderer.getTransportState()));
        // Once the renderer plays, the phone's own player is stopped.
        assertTrue(PlayManager.getInstance().isStopped());
        int volume = renderer.getVolume();
        play.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        // One volume-up key raises the renderer's volume by 5. The stereo box takes steps of 1.
        StereoRig.waitFor(() -> renderer.getVolume() == volume + 5);

        ListView list = picker(play);
        assertEquals(View.VISIBLE, StereoRig.row(list, "Living Room TV").findViewById(R.id.dlna_control_item_gou).getVisibility());
        // Only actions sent after this point count, so a Stop left over from before cannot satisfy
        // the wait.
        int asked = renderer.actions.size();
        // "本机" hands playback back to the phone. The renderer is stopped and the phone resumes.
        StereoRig.row(list, "本机").performClick();
        StereoRig.waitFor(() -> renderer.actions.lastIndexOf("Stop") >= asked && "STOPPED".equals(renderer.getTransportState()));
        assertFalse(dlna.isConnected());
        StereoRig.waitFor(() -> PlayManager.getInstance().getPlayState() == PlayManager.STATE_PLAYING);
    }
}
