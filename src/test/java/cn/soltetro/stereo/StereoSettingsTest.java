package cn.soltetro.stereo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import InternetRadio.all.R;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.soltetro.utils.AppDatabaseHelper;
import InternetRadio.all.bean.CollectionBean;
import cn.soltetro.utils.CollectionManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import stereobox.StereoBox;

/**
 * Each test gets a fresh box from StereoRig.up() and releases it in down(), so no binding or name
 * carries over between tests.
 */
@RunWith(RobolectricTestRunner.class)
public class StereoSettingsTest {
    StereoBox box;
    Application app;

    @Before
    public void up() throws Exception {
        box = StereoRig.up();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void down() {
        StereoRig.down();
    }

    /**
     * Opens the settings screen through the user's path, the set button on the row showing "已连接".
     * Robolectric only records the started intent, so the activity is built from that intent.
     */
    private StereoSettingActivity settings() throws Exception {
        StereoMain main = StereoRig.connected();
        StereoRig.row(main, "已连接").findViewById(R.id.stereo_setstereo).performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(StereoSettingActivity.class, open).setup().get();
    }

    /**
     * Builds the screen that from started for a result. Its result is not passed back on its own:
     * the caller must hand it to from, as in the shortcut test.
     */
    private static <T extends Activity> T answer(Activity from, Class<T> screen) {
        ShadowActivity.IntentForResult asked = shadowOf(from).getNextStartedActivityForResult();
        return Robolectric.buildActivity(screen, asked.intent).setup().get();
    }


    @Test
    public void renamingTheSpeakerRenamesTheBox() throws Exception {
        StereoSettingActivity settings = settings();
        settings.findViewById(R.id.stereo_setting_info_layout).performClick();
        StereoRenameActivity rename = answer(settings, StereoRenameActivity.class);
        ((EditText) rename.findViewById(R.id.stereo_rename_edit)).setText("SoundBox Kitchen");
        rename.findViewById(R.id.stereo_rename_save_confirm).performClick();
        // Polled rather than asserted at once, so a rename that reaches the box or the title after
        // the click still passes.
        StereoRig.waitFor(() -> "SoundBox Kitchen".equals(box.getName()));
        TextView title = (TextView) settings.findViewById(R.id.stereo_setting_info_title);
        StereoRig.waitFor(() -> "SoundBox Kitchen".equals(title.getText().toString()));
    }

    @Test
    public void aShortcutKeyIsBoundToACollectedStation() throws Exception {
        CollectionBean station = new CollectionBean();
        station.rid = "9001";
        station.rtp = "radio";
        station.name = "Morning FM";
        station.url = "http://127.0.0.1/live/9001.mp3";
        // The station is collected before the settings open, so the pick list shows it. The click
        // at position 0 relies on it being the first entry.
        CollectionManager.getInstance().updateCollection(AppDatabaseHelper.getInstance(app), station, "add");
        StereoSettingActivity settings = settings();
        LinearLayout keys = (LinearLayout) settings.findViewById(R.id.stereo_setting_shortcut_item_layout);
        // Child 1 of the shortcut layout is taken as key 1: the checks below read box.getBind(1)
        // and the title of this same child.
        keys.getChildAt(1).performClick();
        SelectPlayActivity pick = answer(settings, SelectPlayActivity.class);
        ListView list = (ListView) pick.findViewById(R.id.select_play_list);
        list.performItemClick(null, 0, 0);
        // Robolectric does not return a finished activity's result to its caller, so the pick
        // screen's code and intent are fed to settings by hand.
        shadowOf(settings).receiveResult(new Intent(settings, SelectPlayActivity.class), shadowOf(pick).getResultCode(),
                shadowOf(pick).getResultIntent());
        StereoRig.waitFor(() -> box.getBind(1) != null);
        assertEquals("http://127.0.0.1/live/9001.mp3", box.getBind(1).getString("url"));
        TextView key = (TextView) keys.getChildAt(1).findViewById(R.id.stereo_setting_shortcut_title);
        StereoRig.waitFor(() -> "Morning FM".equals(key.getText().toString()));
    }
}
