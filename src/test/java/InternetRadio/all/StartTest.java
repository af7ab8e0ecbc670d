package InternetRadio.all;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.soltetro.openscreen.StartActivity;
import cn.soltetro.protocol.MainTabTextProtocol;
import cn.soltetro.utils.SharedPrefs;
import contentserver.ContentServer;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void splashOpensTheMainScreenWhoseStartUpWorkReachesTheServer() throws Exception {
        final ContentServer server = StandIns.server();
        Application app = RuntimeEnvironment.getApplication();
        // The intro is marked as seen, so Welcome later starts no intro.
        SharedPrefs.putBoolean(app, Welcome.getFirstVersion(), false);
        Robolectric.buildActivity(StartActivity.class).setup();
        // The splash starts the main screen at 4 s: nothing by 3.9 s, then the intent by 4.0 s.
        ShadowLooper.idleMainLooper(3900, TimeUnit.MILLISECONDS);
        assertNull(shadowOf(app).getNextStartedActivity());
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(SolteTroMainActivity.class.getName(), main.getComponent().getClassName());
        // The recorded intent is built by hand, since Robolectric does not start it.
        SolteTroMainActivity activity = Robolectric.buildActivity(SolteTroMainActivity.class, main).setup().get();
        assertEquals("首页", ((RadioButton) activity.findViewById(R.id.root_tab_1)).getText().toString());
        assertEquals("下载", ((RadioButton) activity.findViewById(R.id.root_tab_3)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.included_sec_title).getVisibility());
        assertTrue(activity.findViewById(R.id.tab_bt_1).isShown());
        ((RadioButton) activity.findViewById(R.id.root_tab_3)).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.findViewById(R.id.downloadFragment_rb_0).isShown());

        // The main screen starts Welcome as a separate activity, after the tab checks.
        Intent welcome = shadowOf(app).getNextStartedActivity();
        assertEquals(Welcome.class.getName(), welcome.getComponent().getClassName());
        Robolectric.buildActivity(Welcome.class, welcome).setup();
        // Start-up requests run on worker threads. await idles until both actions reach the server
        // and tab 4's text has loaded.
        assertTrue(StandIns.await(() -> server.actions.contains("getDiscoveryTypes") && server.actions.contains("getAdList")
                && "排行".equals(new MainTabTextProtocol().getTabText(4))));
        // getConf is checked after the others, with no wait of its own.
        assertTrue(server.actions.contains("getConf"));
    }

    @Test
    public void theFirstRunShowsTheIntroOnce() throws Exception {
        StandIns.server();
        Application app = RuntimeEnvironment.getApplication();
        // On a fresh install the flag defaults to true, so Welcome starts the intro.
        assertTrue(SharedPrefs.getBoolean(app, Welcome.getFirstVersion(), true));
        Welcome first = Robolectric.buildActivity(Welcome.class).setup().get();
        // Five seconds of looper time lets Welcome's delayed start run.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals(IntroduceActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(first.isFinishing());
        IntroduceActivity intro = Robolectric.buildActivity(IntroduceActivity.class).setup().get();
        // Setting up the intro screen clears the flag.
        assertFalse(SharedPrefs.getBoolean(app, Welcome.getFirstVersion(), true));

        Robolectric.buildActivity(Welcome.class).setup();
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        Intent next;
        // Every started intent is drained, and none may be the intro.
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            assertFalse(IntroduceActivity.class.getName().equals(next.getComponent().getClassName()));
        }
    }
}
