package cn.soltetro.stereo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import InternetRadio.all.R;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import cn.soltetro.alarm.wheel.AbstractWheel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stereobox.StereoBox;

@RunWith(RobolectricTestRunner.class)
public class StereoSceneTest {
    StereoBox box;

    @Before
    public void up() throws Exception {
        box = StereoRig.up();
    }

    @After
    public void down() {
        StereoRig.down();
    }

    private static <T extends Activity> T open(Activity from, Class<T> screen) {
        // Builds the screen from the intent the caller started for a result, so it gets the
        // caller's extras.
        return Robolectric.buildActivity(screen, shadowOf(from).getNextStartedActivityForResult().intent).setup().get();
    }

    private static void back(Activity from, Activity to) {
        // Stands in for the intent the called screen was started with, and hands that screen's
        // result back to the caller.
        shadowOf(from).receiveResult(new Intent(from, to.getClass()), shadowOf(to).getResultCode(), shadowOf(to).getResultIntent());
    }

    private static void answer(Activity from, Intent data) {
        // Answers the pending request with RESULT_OK without building the picker screen.
        shadowOf(from).receiveResult(shadowOf(from).getNextStartedActivityForResult().intent, Activity.RESULT_OK, data);
    }

    /**
     * Lays the list out first, as StereoRig.row does, so getChildAt returns a row.
     */
    private static View child(ListView list, int i) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list.getChildAt(i);
    }

    @Test
    public void aSceneSavedWithItsScheduleComesBackFromTheBoxAndPlays() throws Exception {
        StereoMain main = StereoRig.connected();
        SenceActivity sence = Robolectric.buildActivity(SenceActivity.class,
                new Intent(main, SenceActivity.class).putExtra("forwhat", "new")).setup().get();
        sence.topImage.performClick();
        // The name and image a picker would return for the scene's top image.
        answer(sence, new Intent().putExtra("name", "早安").putExtra("imagefile", "##image2##"));

        sence.timeLayout.performClick();
        StereoTimeSettingActivity time = open(sence, StereoTimeSettingActivity.class);
        ((AbstractWheel) time.findViewById(R.id.stereo_time_setting_hour)).setCurrentItem(7);
        ((AbstractWheel) time.findViewById(R.id.stereo_time_setting_mins)).setCurrentItem(30);
        time.findViewById(R.id.stereo_time_setting_date_layout).performClick();
        StereoDateSettingActivity days = open(time, StereoDateSettingActivity.class);
        ListView week = (ListView) days.findViewById(R.id.stereo_week_list);
        child(week, 0).findViewById(R.id.stereo_week_item_layout).performClick(); // Monday
        child(week, 2).findViewById(R.id.stereo_week_item_layout).performClick(); // Wednesday
        // Back on the date screen is what sets its result for the time screen.
        days.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        back(time, days);
        time.findViewById(R.id.stereo_time_confirm).performClick();
        back(sence, time);

        Intent content = new Intent().putExtra("isradio", 0).putExtra("url", "http://127.0.0.1/live/9001.mp3")
                .putExtra("columnId", "9001").putExtra("columnname", "Morning FM")
                .putExtra("name", "{\"cid\":\"9001\",\"cli\":\"live\",\"cnm\":\"Morning FM\",\"ctp\":\"radio\"}");
        sence.contentLayout.performClick();
        answer(sence, content);
        ListView speakers = (ListView) sence.findViewById(R.id.secce_list);
        child(speakers, 1).findViewById(R.id.stereo_more).performClick();
        sence.saveButton.performClick();

        // Saving sends both the schedule and the content binding. The test waits for both.
        StereoRig.waitFor(() -> box.getAlarms().size() == 1 && box.getBind(4) != null);
        // The schedule as the box stores it. The 07:30 comes from the wheels above.
        assertEquals("1-SOURCE4-85-07:30-1", box.getAlarms().get(0));
        View row = StereoRig.row(main, "早安");
        // The row's text is the failure message, so a mismatch shows what the row held.
        assertTrue(StereoRig.text(row), StereoRig.text(row).contains("07:30"));
        assertTrue(StereoRig.text(row), StereoRig.text(row).contains("Morning FM"));

        row.findViewById(R.id.scene_play).performClick();
        StereoRig.waitFor(() -> "play".equals(box.getStatus()) && "http://127.0.0.1/live/9001.mp3".equals(box.getPlayUrl()));
    }
}
