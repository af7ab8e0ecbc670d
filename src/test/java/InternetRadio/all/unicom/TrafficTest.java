package InternetRadio.all.unicom;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import InternetRadio.all.FlowMonitor;
import InternetRadio.all.FlowWarnning;
import InternetRadio.all.NewPlayActivity;
import InternetRadio.all.R;
import InternetRadio.all.SolteTroMainActivity;
import InternetRadio.all.StandIns;
import InternetRadio.all.downloadmanager.DownloadManager;
import InternetRadio.all.lib.SolteTroApplication;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;
import cn.soltetro.protocol.AlbumData;
import cn.soltetro.protocol.ChaptersData;
import cn.soltetro.protocol.RadioData;
import cn.soltetro.protocol.RadioListData;
import cn.soltetro.utils.ActivityNavigator;
import cn.soltetro.utils.AppSettings;
import cn.soltetro.utils.PlayManager;
import cn.soltetro.utils.SharedPrefs;
import cn.soltetro.utils.TrafficStats;
import contentserver.ContentServer;
import java.io.OutputStream;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class TrafficTest {
    static boolean served;
    ContentServer server;

    @Before
    public void up() throws Exception {
        server = StandIns.server();
        if (!served) {
            served = true;
            server.serve("/traffictest/", ex -> {
                // A fixed length of 600000 sends a Content-Length, so exactly that many bytes are
                // read.
                ex.sendResponseHeaders(200, 600000);
                try (OutputStream out = ex.getResponseBody()) {
                    out.write(new byte[600000]);
                }
            });
        }
        // The app context is pointed at this test's application so settings and stats are written
        // where the test reads them.
        SolteTroApplication.mContext = RuntimeEnvironment.getApplication();
        AppSettings.getInstance().setTrafficControl(true);
        AppSettings.getInstance().setCheckOverflow(true);
        TrafficStats.clear();
        DownloadManager.setInstance(null);
    }

    static double kb(TextView t) {
        String s = t.getText().toString();
        // The shown amount in KB: "12KB" gives 12, "1.5MB" gives 1536, and any other text gives 0.
        return s.endsWith("KB") ? Double.parseDouble(s.replace("KB", "")) : s.endsWith("MB") ? 1024 * Double.parseDouble(s.replace("MB", "")) : 0;
    }

    @Test
    public void stationPlayedOnMobileShowsInTheMonitor() throws Exception {
        FlowMonitor monitor = Robolectric.buildActivity(FlowMonitor.class).setup().get();
        TextView today = monitor.findViewById(R.id.today_flush_23G);
        TextView month = monitor.findViewById(R.id.cur_month_flush_23g);
        RadioData radio = new RadioData();
        radio.id = "101";
        radio.name = "城市之声";
        radio.url = "http://" + server.getHost() + "/live/101.mp3";
        ActivityNavigator.startPlayActivity(RuntimeEnvironment.getApplication(), RadioListData.createListData(radio), 0, null);
        Intent play = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityController<NewPlayActivity> c = Robolectric.buildActivity(NewPlayActivity.class, play).setup();
        c.windowFocusChanged(true);
        try {
            // Two 8 KB blocks of the stream come at once.
            assertTrue(StandIns.await(() -> kb(today) >= 16));
            // Day and month match because @Before cleared both counters.
            assertEquals(today.getText(), month.getText());
        } finally {
            // Stopping keeps the stream from counting into later tests.
            PlayManager.getInstance().stop();
        }
    }

    @Test
    public void limitSavedOnTheWarningPageIsUsed() throws Exception {
        FlowMonitor monitor = Robolectric.buildActivity(FlowMonitor.class).setup().get();
        monitor.findViewById(R.id.button_available_max).performClick();
        FlowWarnning page = Robolectric.buildActivity(FlowWarnning.class, shadowOf(monitor).getNextStartedActivity()).setup().get();
        ((EditText) page.findViewById(R.id.traffic_key_id)).setText("1");
        SeekBar bar = page.findViewById(R.id.traffic_seekbar);
        bar.setProgress(0);
        // As with the play buffer, the slider value is taken only when tracking stops.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        page.findViewById(R.id.Button_OK).performClick();
        TextView limit = monitor.findViewById(R.id.Traffic_number);
        assertTrue(StandIns.await(() -> limit.getText().toString().equals("1MB")));

        ChaptersData c = new ChaptersData();
        c.id = "t1";
        c.name = "第一回";
        c.url = "http://" + server.getHost() + "/traffictest/t1.mp3";
        c.album = new AlbumData();
        c.album.id = "t";
        c.album.name = "流量";
        DownloadManager.getInstance().addTask(c, monitor);
        NotificationManager nm = (NotificationManager) monitor.getSystemService(Context.NOTIFICATION_SERVICE);
        // 600000 bytes pass half of 1 MB.
        assertTrue(StandIns.await(() -> shadowOf(nm).getAllNotifications().size() == 1));
        // Waiting for the list to empty keeps the download from running into the next test.
        assertTrue(StandIns.await(() -> DownloadManager.getInstance().getDownloadingList().isEmpty()));
    }

    @Test
    public void aNewMonthStartsTheMonthAndTheUsedFiguresAgain() throws Exception {
        // A stored month of 200001 and day of 20000131 are long past; 3 << 20 is 3 MB and 1 << 20
        // is 1 MB, and none of it may show.
        RuntimeEnvironment.getApplication().getSharedPreferences("traffic_stats", Context.MODE_PRIVATE).edit()
                .putString("month", "200001").putString("day", "20000131").putLong("month_mobile", 3 << 20)
                .putLong("used_mobile", 3 << 20).putLong("day_mobile", 1 << 20).putBoolean("warned", true).commit();
        FlowMonitor monitor = Robolectric.buildActivity(FlowMonitor.class).setup().get();
        // Only what was read since (players of other tests may still read a little) is shown.
        assertTrue(kb(monitor.findViewById(R.id.cur_month_flush_23g)) < 100);
        assertTrue(kb(monitor.findViewById(R.id.today_flush_23G)) < 100);
        // The used figure restarted too: 3 MB would show in MB.
        assertTrue(((TextView) monitor.findViewById(R.id.use_id)).getText().toString().endsWith("KB"));
    }

    @Test
    public void numberLookupAtStartAsksTheGatewayOfThisMachine() throws Exception {
        Robolectric.buildActivity(SolteTroMainActivity.class).setup();
        // The lookup runs off the main thread and stores its answer in the "soltetro_phone"
        // preference.
        assertTrue(StandIns.await(() -> "18600000001".equals(SharedPrefs.getString(RuntimeEnvironment.getApplication(), "soltetro_phone", ""))));
    }
}
