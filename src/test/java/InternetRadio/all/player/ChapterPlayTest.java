package InternetRadio.all.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import InternetRadio.all.NewPlayActivity;
import InternetRadio.all.R;
import InternetRadio.all.StandIns;

import android.content.Intent;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.soltetro.protocol.AlbumChaptersListData;
import cn.soltetro.protocol.AlbumData;
import cn.soltetro.protocol.ChaptersData;
import cn.soltetro.utils.PlayManager;
import contentserver.ContentServer;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioTrack;

/**
 * Plays a two-chapter album through the play screen, checking sound, pause, seek and the automatic
 * move to the next chapter.
 */
@RunWith(RobolectricTestRunner.class)
public class ChapterPlayTest {

    /**
     * Adapts a BooleanSupplier to the Callable that StandIns.await takes.
     */
    private static boolean await(BooleanSupplier done) throws Exception {
        return StandIns.await(done::getAsBoolean);
    }

    private static ChaptersData chapter(ContentServer server, AlbumData album, String id, String name) {
        ChaptersData c = new ChaptersData();
        c.id = id;
        c.name = name;
        c.album = album;
        c.url = "http://" + server.getHost() + "/aod/" + id + ".mp3";
        return c;
    }

    @Test
    public void chaptersPlayPauseSeekAndMoveOn() throws Exception {
        ContentServer server = StandIns.server();
        final AtomicInteger pcm = new AtomicInteger();
        // Counts every PCM byte written to the shadow AudioTrack, silence included, so any write
        // shows the decoder reached output.
        ShadowAudioTrack.OnAudioDataWrittenListener l = (track, data, format) -> pcm.addAndGet(data.length);
        ShadowAudioTrack.addAudioDataListener(l);
        // The listener is registered statically on ShadowAudioTrack, so the finally block removes
        // it to keep it out of later tests.
        try {
            AlbumData album = new AlbumData();
            album.id = "a1";
            album.name = "三国演义评书";
            AlbumChaptersListData list = AlbumChaptersListData.createListData(chapter(server, album, "c11", "第一回"));
            // A second chapter is appended so the end of the first has somewhere to go.
            list.mList.add(chapter(server, album, "c12", "第二回"));
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewPlayActivity.class)
                    .putExtra(NewPlayActivity.EXTRA_PLAY_DATA, list).putExtra("PlayIndex", 0);
            ActivityController<NewPlayActivity> c = Robolectric.buildActivity(NewPlayActivity.class, intent).setup();
            c.windowFocusChanged(true);
            PlayManager pm = PlayManager.getInstance();
            // Sound must have been written and the state must be 4, the value these tests wait on
            // as playing.
            assertTrue(await(() -> pcm.get() > 0 && pm.getPlayState() == 4));
            assertEquals(2, pm.getPlayType());
            assertEquals(4, pm.getDuration());
            TextView title = c.get().findViewById(R.id.albumName);
            assertTrue(title.getText().toString(), title.getText().toString().contains("三国演义评书"));

            // iv_third toggles: the first tap pauses (state 5), the second resumes.
            c.get().findViewById(R.id.iv_third).performClick();
            assertTrue(pm.isPaused());
            assertEquals(5, pm.getPlayState());
            c.get().findViewById(R.id.iv_third).performClick();
            assertTrue(await(() -> pm.getPlayState() == 4));

            SeekBar bar = c.get().findViewById(R.id.sb_progress_indicator);
            // onStopTrackingTouch is called by hand because setProgress from code does not call
            // it.
            bar.setProgress(50);
            shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
            // With a duration of 4, reaching position 2 or later shows the seek took effect.
            assertTrue(await(() -> pm.getPlayState() == 4 && pm.getCurPosition() >= 2));

            // The chapter ends and the next one follows by itself.
            assertTrue(await(() -> pm.getPlayListData().playIndex == 1 && pm.getPlayState() == 4));
            assertEquals("c12", pm.getCurPlayData().id);
            pm.stop();
        } finally {
            ShadowAudioTrack.removeAudioDataListener(l);
        }
    }
}
