package InternetRadio.all.push;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import InternetRadio.all.AlbumInfoActivity;
import InternetRadio.all.SolteTroMainActivity;
import InternetRadio.all.StandIns;
import InternetRadio.all.Welcome;

import android.app.Application;
import android.content.Intent;

import cn.soltetro.protocol.UmengData;
import cn.soltetro.utils.YtService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushTourTest {

    /** The next tour page started: the given screen at the given step. */
    private static Intent next(Application app, Class<?> page, int index) throws Exception {
        // An array, so the lambda can keep the matching intent. Each poll consumes a started
        // intent, and ones that do not match are dropped.
        final Intent[] started = new Intent[1];
        // A tour page is marked by ClearState true and a ClearData whose index is the step.
        assertTrue(StandIns.await(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null
                && page.getName().equals(started[0].getComponent().getClassName())
                && started[0].getBooleanExtra("ClearState", false)
                && ((UmengData) started[0].getSerializableExtra("ClearData")).index == index));
        return started[0];
    }

    /** The push service's getBind answer starts the tour; each page waits its time and opens the next, the last starts it again. */
    @Test
    public void thePushedTourMovesFromPageToPage() throws Exception {
        StandIns.server();
        Application app = RuntimeEnvironment.getApplication();
        Intent push = new Intent(app, YtService.class).setAction("start_push_umeng").putExtra("tig", "welcome");
        // Delivers the "welcome" push command to the service, as the system would, with flags 0
        // and startId 1.
        Robolectric.buildService(YtService.class, push).create().startCommand(0, 1);

        Robolectric.buildActivity(Welcome.class, next(app, Welcome.class, 0)).setup();
        Robolectric.buildActivity(SolteTroMainActivity.class, next(app, SolteTroMainActivity.class, 1)).setup();
        Robolectric.buildActivity(AlbumInfoActivity.class, next(app, AlbumInfoActivity.class, 2)).setup();
        // After step 2, the tour wraps back to Welcome at step 0.
        next(app, Welcome.class, 0);
    }
}
