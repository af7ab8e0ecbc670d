package InternetRadio.all.player;

import static InternetRadio.all.StandIns.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import InternetRadio.all.NewPlayActivity;
import InternetRadio.all.R;
import InternetRadio.all.SolteTroMainActivity;
import InternetRadio.all.StandIns;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.PlayManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The play page's title menu: its rows for a playing station. */
@RunWith(RobolectricTestRunner.class)
public class PlayMenuTest {

    private ActivityController<SolteTroMainActivity> main;

    /** The station tapped in Find, its play page up once it plays. */
    private NewPlayActivity play(String station) throws Exception {
        StandIns.server();
        main = Robolectric.buildActivity(SolteTroMainActivity.class).setup();
        View screen = main.get().getWindow().getDecorView();
        // Find content arrives later, so the code waits until the station's text is on screen.
        assertTrue(StandIns.await(() -> withText(screen, station) != null));
        View v = withText(screen, station);
        while (!v.isClickable()) {
            v = (View) v.getParent();
        }
        v.performClick();
        // Main is paused and stopped, as when the play page covers it, so that restart().newIntent
        // below follows a real lifecycle.
        main.pause().stop();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityController<NewPlayActivity> c = Robolectric.buildActivity(NewPlayActivity.class, intent).setup();
        c.windowFocusChanged(true);
        // Returns only once the play type reads 1, the value a station tapped here reaches.
        assertTrue(StandIns.await(() -> PlayManager.getInstance().getPlayType() == 1));
        return c.get();
    }

    /** Opens the title menu and taps the row; the row's label before the tap. */
    private static String tapMenu(NewPlayActivity player, int row) {
        // The menu opens as a popup, so its rows are read from the latest popup window.
        player.findViewById(R.id.iv_weibo_comment).performClick();
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // The label is read before the tap, because the same row later reads differently (set,
        // then cancel).
        String label = ((TextView) menu.findViewById(row).findViewById(R.id.menu_tv)).getText().toString();
        menu.findViewById(row).performClick();
        ShadowLooper.idleMainLooper();
        return label;
    }

    @Test
    public void thePlaybackDownloadRowShowsTheDownloadPage() throws Exception {
        NewPlayActivity player = play("城市之声");
        tapMenu(player, R.id.menu_download_program);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SolteTroMainActivity.class.getName(), intent.getComponent().getClassName());
        // The intent is delivered to the existing main screen through onNewIntent, instead of a
        // new instance being built.
        main.restart().newIntent(intent).resume();

        SolteTroMainActivity home = main.get();
        ViewGroup content = home.findViewById(R.id.client_layout);
        assertTrue(StandIns.await(() -> content.getChildCount() == 1 && content.getChildAt(0).findViewById(R.id.downloadFragment_vp) != null));
        // The download page must come with its tab checked.
        assertEquals(R.id.root_tab_3, ((RadioGroup) home.findViewById(R.id.root_tab_layout)).getCheckedRadioButtonId());
        PlayManager.getInstance().stop();
    }

    @Test
    public void theDefaultRadioIsSetThenCancelled() throws Exception {
        NewPlayActivity player = play("城市之声");
        assertEquals("设置默认电台", tapMenu(player, R.id.menu_defualt_radio));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("城市之声已设为默认电台", ShadowToast.getTextOfLatestToast());

        // After the confirmation, the same row now offers to cancel.
        assertEquals("取消默认电台", tapMenu(player, R.id.menu_defualt_radio));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("已取消默认电台", ShadowToast.getTextOfLatestToast());
        // After cancelling, no default radio is left.
        assertNull(CommUtils.getDefaultRadio());
        PlayManager.getInstance().stop();
    }
}
