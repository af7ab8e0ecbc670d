package InternetRadio.all.player;

import static InternetRadio.all.StandIns.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import InternetRadio.all.NewPlayActivity;
import InternetRadio.all.R;
import InternetRadio.all.SolteTroMainActivity;
import InternetRadio.all.StandIns;

import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.soltetro.utils.PlayManager;
import contentserver.ContentServer;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class StationPlayTest {

    @Test
    public void aStationTappedInFindPlaysTheSleepTimerStopsItAndThePlayBarRestartsIt() throws Exception {
        ContentServer server = StandIns.server();
        final AtomicInteger pcm = new AtomicInteger();
        // Registered inside try and removed in finally, so the static listener never outlives this
        // test, even on failure.
        ShadowAudioTrack.OnAudioDataWrittenListener l = (track, data, format) -> pcm.addAndGet(data.length);
        ShadowAudioTrack.addAudioDataListener(l);
        try {
            ActivityController<SolteTroMainActivity> main = Robolectric.buildActivity(SolteTroMainActivity.class).setup();
            View screen = main.get().getWindow().getDecorView();
            assertTrue(StandIns.await(() -> withText(screen, "城市之声") != null));
            View station = withText(screen, "城市之声");
            // The name label may not take clicks itself, so the code climbs to the first clickable
            // ancestor.
            while (!station.isClickable()) {
                station = (View) station.getParent();
            }
            station.performClick();
            // Pauses main as the play page would cover it. It is resumed later for the play bar
            // checks.
            main.pause();
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(NewPlayActivity.class.getName(), intent.getComponent().getClassName());
            ActivityController<NewPlayActivity> c = Robolectric.buildActivity(NewPlayActivity.class, intent).setup();
            c.windowFocusChanged(true);
            PlayManager pm = PlayManager.getInstance();
            // Needs at least 20000 bytes of PCM, play state 4 and a getRadioSchedule request
            // before the page is checked.
            assertTrue(StandIns.await(() -> pcm.get() >= 20000 && pm.getPlayState() == 4 && server.actions.contains("getRadioSchedule")));
            TextView title = c.get().findViewById(R.id.albumName);
            assertTrue(title.getText().toString(), title.getText().toString().contains("城市之声"));
            assertEquals("101", pm.getCurPlayData().id);
            // The sleep timer counts down on the play page and stops the station when its time comes.
            c.get().findViewById(R.id.btn_play_time).performClick();
            // Picks the second item in the sleep-timer dialog. The countdown must then read
            // "00:1…", and 15 minutes of clock must reach its end.
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
            ShadowLooper.idleMainLooper();
            TextView left = c.get().findViewById(R.id.stopTimeText);
            assertTrue(left.getText().toString(), left.getText().toString().startsWith("00:1"));
            // Advancing the shadow clock and then idling the main looper runs the timer's delayed
            // ticks up to the stop.
            ShadowSystemClock.advanceBy(15, TimeUnit.MINUTES);
            ShadowLooper.idleMainLooper();
            assertTrue(pm.isStopped());
            assertEquals(View.GONE, left.getVisibility());
            c.pause().stop();

            // Back on the main screen the play bar shows the station, plays and stops it, lists its
            // schedule and opens the play page.
            main.resume();
            ShadowLooper.idleMainLooper();
            View bar = main.get().findViewById(R.id.playbar_layout);
            assertTrue(withText(bar, "城市之声") != null);
            withText(bar, "播放").performClick();
            assertTrue(StandIns.await(() -> pm.getPlayState() == 4 && withText(bar, "暂停") != null));
            withText(bar, "暂停").performClick();
            // Tapping "暂停" on the bar leaves the player stopped, not merely paused.
            assertTrue(pm.isStopped());
            withText(bar, "列表").performClick();
            ShadowLooper.idleMainLooper();
            PopupWindow list = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            assertTrue(list.isShowing());
            // The schedule popup's count line reads "(共4项)".
            assertEquals("(共4项)", ((TextView) list.getContentView().findViewById(R.id.count)).getText().toString());
            withText(bar, "城市之声").performClick();
            // Tapping the station's name on the bar opens the play page again.
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(NewPlayActivity.class.getName(), intent.getComponent().getClassName());
            pm.stop();
        } finally {
            ShadowAudioTrack.removeAudioDataListener(l);
        }
    }
}
