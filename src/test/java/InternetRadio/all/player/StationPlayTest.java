package InternetRadio.all.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import InternetRadio.all.NewPlayActivity;
import InternetRadio.all.R;
import InternetRadio.all.StandIns;

import android.content.Intent;
import android.widget.TextView;

import cn.soltetro.protocol.RadioData;
import cn.soltetro.protocol.RadioListData;
import cn.soltetro.utils.ActivityNavigator;
import cn.soltetro.utils.PlayManager;
import contentserver.ContentServer;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class StationPlayTest {

    @Test
    public void stationStreamReachesAudioTrack() throws Exception {
        ContentServer server = StandIns.server();
        final AtomicInteger pcm = new AtomicInteger();
        ShadowAudioTrack.OnAudioDataWrittenListener l = (track, data, format) -> pcm.addAndGet(data.length);
        ShadowAudioTrack.addAudioDataListener(l);
        try {
            RadioData radio = new RadioData();
            radio.id = "r1";
            radio.name = "城市之声";
            radio.url = "http://" + server.getHost() + "/live/r1.mp3";
            // A tapped station opens the player with its list.
            ActivityNavigator.startPlayActivity(RuntimeEnvironment.getApplication(), RadioListData.createListData(radio), 0, null);
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(NewPlayActivity.class.getName(), intent.getComponent().getClassName());
            ActivityController<NewPlayActivity> c = Robolectric.buildActivity(NewPlayActivity.class, intent).setup();
            c.windowFocusChanged(true);
            for (int i = 0; i < 250 && (pcm.get() < 20000 || PlayManager.getInstance().getPlayState() != 4 || !server.actions.contains("getRadioSchedule")); i++) {
                Thread.sleep(20);
                ShadowLooper.idleMainLooper(20, java.util.concurrent.TimeUnit.MILLISECONDS);
            }
            assertTrue("pcm " + pcm.get(), pcm.get() >= 20000);
            assertEquals(4, PlayManager.getInstance().getPlayState());
            TextView title = c.get().findViewById(R.id.albumName);
            assertTrue(title.getText().toString(), title.getText().toString().contains("城市之声"));
            assertTrue(server.actions.toString(), server.actions.contains("getRadioSchedule"));
            PlayManager.getInstance().stop();
        } finally {
            ShadowAudioTrack.removeAudioDataListener(l);
        }
    }
}
