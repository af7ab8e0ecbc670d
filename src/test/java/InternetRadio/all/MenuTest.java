package InternetRadio.all;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.View;
import android.widget.PopupWindow;

import cn.soltetro.utils.SharedPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    @Test
    public void theTitleMenuShowsTheMainScreensRowsAndTheirActions() throws Exception {
        StandIns.server();
        Application app = RuntimeEnvironment.getApplication();
        // The first-run flag is set false so the intro screen is not started.
        SharedPrefs.putBoolean(app, Welcome.getFirstVersion(), false);
        SolteTroMainActivity main = Robolectric.buildActivity(SolteTroMainActivity.class).setup().get();
        // Activities started during setup are dropped, so later checks see only those started by
        // the menu.
        shadowOf(app).clearNextStartedActivities();

        main.findViewById(R.id.title_right_img_2).performClick();
        PopupWindow menu = shadowOf(app).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        View rows = menu.getContentView();
        for (int id : new int[] {R.id.menu_account, R.id.menu_my_integral, R.id.menu_alarm, R.id.menu_set, R.id.menu_exit}) {
            assertEquals(View.VISIBLE, rows.findViewById(id).getVisibility());
        }
        // The share row is hidden in this menu.
        assertEquals(View.GONE, rows.findViewById(R.id.menu_share).getVisibility());

        rows.findViewById(R.id.menu_set).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(MineSettingActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // The menu is opened again before each row click. The rows view captured first is reused,
        // so every show must use the same content view.
        main.findViewById(R.id.title_right_img_2).performClick();
        rows.findViewById(R.id.menu_account).performClick();
        assertEquals(SelcetLoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        main.findViewById(R.id.title_right_img_2).performClick();
        rows.findViewById(R.id.menu_exit).performClick();
        // Exit finishes the main screen rather than starting another one.
        assertTrue(main.isFinishing());
    }
}
