package InternetRadio.all.push;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import InternetRadio.all.AlbumInfoActivity;
import InternetRadio.all.SolteTroMainActivity;
import InternetRadio.all.StandIns;

import android.app.Application;
import android.content.Intent;

import cn.soltetro.protocol.PushMsgData;
import contentserver.ContentServer;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushClickTest {

    /** A tapped push opens the main screen with its data: the click is reported and its action opens the album. */
    @Test
    public void aTappedPushIsReportedAndOpensItsTarget() throws Exception {
        final ContentServer server = StandIns.server();
        Application app = RuntimeEnvironment.getApplication();
        PushMsgData push = new PushMsgData();
        // A push with id "77" and one click action that opens album "a1".
        push.parse(new JSONObject("{\"id\":\"77\",\"gt_task_id\":\"t1\",\"gt_msg_id\":\"m1\",\"action\":[{\"event\":\"click\","
                + "\"do\":\"album_details\",\"album_details\":{\"id\":\"a1\",\"name\":\"三国演义评书\"}}]}"));
        // The push travels as a parcelled extra under the key the main screen reads.
        Intent tap = new Intent(app, SolteTroMainActivity.class).putExtra("internetradio.all.action_pushdata", push);
        Robolectric.buildActivity(SolteTroMainActivity.class, tap).setup();

        // Polled, because the push action is handled after setup returns.
        assertTrue(StandIns.await(() -> {
            Intent started = shadowOf(app).getNextStartedActivity();
            return started != null && AlbumInfoActivity.class.getName().equals(started.getComponent().getClassName());
        }));
        assertTrue(StandIns.await(() -> {
            synchronized (server.reports) {
                // get() returns null until a first clickPush report arrives. The report's "hid"
                // must equal the push id.
                List<Map<String, String>> clicks = server.reports.get("clickPush");
                return clicks != null && clicks.stream().anyMatch(p -> "77".equals(p.get("hid")));
            }
        }));
    }
}
