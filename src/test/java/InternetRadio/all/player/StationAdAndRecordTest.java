package InternetRadio.all.player;

import static InternetRadio.all.StandIns.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import InternetRadio.all.MineDownLoadMoreActivity;
import InternetRadio.all.MineMoreActivity;
import InternetRadio.all.NewPlayActivity;
import InternetRadio.all.R;
import InternetRadio.all.SolteTroMainActivity;
import InternetRadio.all.StandIns;
import InternetRadio.all.downloadmanager.DownloadManager;

import android.app.Activity;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.soltetro.utils.PlayManager;
import contentserver.ContentServer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StationAdAndRecordTest {

    /**
     * Counts bytes written to every shadowed AudioTrack during a test. Zero means no decoded audio
     * has reached output yet.
     */
    private final AtomicInteger pcm = new AtomicInteger();
    private final ShadowAudioTrack.OnAudioDataWrittenListener listener = (track, data, format) -> pcm.addAndGet(data.length);

    @Before
    public void listen() {
        // The listener registry in ShadowAudioTrack is static, so it is added per test here and
        // removed in stop() to keep counts from leaking between tests.
        ShadowAudioTrack.addAudioDataListener(listener);
    }

    @After
    public void stop() {
        // PlayManager is a singleton, so stopping it here keeps one test's playback from feeding
        // PCM into the next.
        PlayManager.getInstance().stop();
        ShadowAudioTrack.removeAudioDataListener(listener);
    }

    /**
     * Builds the activity from the intent that `from` started last. getNextStartedActivity
     * consumes that intent, so each started intent can be followed only once.
     */
    private static <T extends Activity> ActivityController<T> next(Activity from, Class<T> type) {
        return Robolectric.buildActivity(type, shadowOf(from).getNextStartedActivity()).setup();
    }

    /**
     * Depth-first search for a TextView whose text contains `text` (a substring match). It stops
     * at the first hit.
     */
    private static boolean shows(View v, String text) {
        boolean found = v instanceof TextView && ((TextView) v).getText().toString().contains(text);
        for (int i = 0; !found && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            found = shows(((ViewGroup) v).getChildAt(i), text);
        }
        return found;
    }

    /** Taps the list's row that shows text; false if none does. */
    private static boolean tapRow(ListView list, String text) {
        for (int i = 0; i < list.getCount(); i++) {
            // Rows are built fresh from the adapter rather than taken from the list's children. A
            // row off screen can still be matched and clicked.
            View row = list.getAdapter().getView(i, null, list);
            if (shows(row, text)) {
                list.performItemClick(row, i, i);
                return true;
            }
        }
        return false;
    }

    /**
     * Waits for the station's name, clicks its nearest clickable ancestor, then gives the play
     * page window focus as a shown window would have.
     */
    private static ActivityController<NewPlayActivity> playStation(ActivityController<SolteTroMainActivity> main, String name) throws Exception {
        assertTrue(StandIns.await(() -> withText(main.get().getWindow().getDecorView(), name) != null));
        View station = withText(main.get().getWindow().getDecorView(), name);
        while (!station.isClickable()) {
            station = (View) station.getParent();
        }
        station.performClick();
        ActivityController<NewPlayActivity> c = next(main.get(), NewPlayActivity.class);
        c.windowFocusChanged(true);
        return c;
    }

    /**
     * Returns the "aot" values of accessAd reports for station `rid` and ad "ad1", in report
     * order, or an empty list when there are none. It reads under the reports lock so the lists
     * are not read mid-update.
     */
    private static List<String> adReports(ContentServer server, String rid) {
        List<String> aot = new ArrayList<String>();
        synchronized (server.reports) {
            for (Map<String, String> p : server.reports.getOrDefault("accessAd", new ArrayList<Map<String, String>>())) {
                if (rid.equals(p.get("rid")) && "ad1".equals(p.get("aid"))) {
                    aot.add(p.get("aot"));
                }
            }
        }
        return aot;
    }

    @Test
    public void aStationsAudioAdPlaysBeforeItsStream() throws Exception {
        ContentServer server = StandIns.server();
        // Every MediaPlayer source reports a 2000 ms duration with no preparation delay, so the ad
        // ends by itself.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        playStation(Robolectric.buildActivity(SolteTroMainActivity.class).setup(), "音乐广播");
        PlayManager pm = PlayManager.getInstance();
        assertTrue(StandIns.await(() -> adReports(server, "102").contains("5")));
        // The ad's "5" report has arrived while no PCM has been written. The stream has not
        // started under the ad.
        assertEquals(0, pcm.get());
        // After the ad's "6" report, the stream must be decoding and in play state 4.
        assertTrue(StandIns.await(() -> adReports(server, "102").contains("6") && pcm.get() > 0 && pm.getPlayState() == 4));
    }

    @Test
    public void aRecordedStationIsListedAndPlaysFromTheRecordingsPage() throws Exception {
        StandIns.server();
        // Recording writes to external storage, so the storage must report mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // a phone with its storage
        ActivityController<SolteTroMainActivity> main = Robolectric.buildActivity(SolteTroMainActivity.class).setup();
        ActivityController<NewPlayActivity> c = playStation(main, "城市之声");
        PlayManager pm = PlayManager.getInstance();
        assertTrue(StandIns.await(() -> pcm.get() > 0 && pm.getPlayState() == 4));
        // iv_five toggles recording: this click starts it, and the second click stops it and
        // saves.
        c.get().findViewById(R.id.iv_five).performClick();
        assertTrue(pm.isRecording());
        int from = pcm.get();
        // Waits for more than 300000 bytes after recording starts, so the saved file holds audio.
        assertTrue(StandIns.await(() -> pcm.get() > from + 300000));
        c.get().findViewById(R.id.iv_five).performClick();
        String saved = c.get().getString(R.string.record_success);
        assertTrue(StandIns.await(() -> saved.equals(ShadowToast.getTextOfLatestToast())));
        // Closes the play page and stops playback so that only the recording can add PCM after
        // this point.
        c.pause().stop();
        pm.stop();

        // Mine > more > the recordings lists it; a tap plays it.
        main.resume();
        main.get().findViewById(R.id.root_tab_2).performClick();
        // The tab switch is posted, so the looper is idled before mine_item_more is looked up.
        ShadowLooper.idleMainLooper();
        main.get().findViewById(R.id.mine_item_more).performClick();
        ShadowLooper.idleMainLooper();
        MineMoreActivity more = next(main.get(), MineMoreActivity.class).get();
        assertTrue(tapRow(more.findViewById(R.id.listView), "电台录音"));
        MineDownLoadMoreActivity records = next(more, MineDownLoadMoreActivity.class).get();
        ListView list = records.findViewById(R.id.listView);
        int before = pcm.get();
        // Polled, because the recordings list may fill after the page is created.
        assertTrue(StandIns.await(() -> tapRow(list, "城市之声")));
        next(records, NewPlayActivity.class).windowFocusChanged(true);
        DownloadManager.setInstance(null); // the recordings page made it on this test's storage
        // A URL ending in ".mp3" shows the file is playing and not the live stream.
        assertTrue(StandIns.await(() -> pm.getPlayUrl().endsWith(".mp3") && pm.getPlayState() == 4 && pcm.get() > before));
        assertEquals(3, pm.getPlayType());
    }
}
