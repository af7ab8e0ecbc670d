package cn.soltetro.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import InternetRadio.all.R;
import InternetRadio.all.SolteTroMainActivity;
import InternetRadio.all.StandIns;
import InternetRadio.all.alarm.AlarmHelper;
import InternetRadio.all.bean.CollectionBean;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import cn.soltetro.alarm.wheel.AbstractWheel;
import cn.soltetro.stereo.SelectPlayActivity;
import cn.soltetro.utils.AppDatabaseHelper;
import cn.soltetro.utils.CollectionManager;
import cn.soltetro.utils.PlayManager;
import contentserver.ContentServer;

import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AlarmSettingTest {

    /**
     * Fails unless the next activity started from this one is of the given type. The screen is
     * built from that very intent, so its extras reach it.
     */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Opens the screen from's click started for a result, runs act on it and hands its result back. */
    private static <T extends Activity> void forResult(Activity from, int viewId, Class<T> type, java.util.function.Consumer<T> act) {
        // The click has to start the screen for a result, because the request it records is what
        // the result is matched to below.
        from.findViewById(viewId).performClick();
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(type.getName(), started.intent.getComponent().getClassName());
        T screen = Robolectric.buildActivity(type, started.intent).setup().get();
        act.accept(screen);
        // The result is delivered against the intent that was started, so the caller's
        // onActivityResult sees its own request with the screen's code and data.
        shadowOf(from).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    private static void clickRow(Activity screen, int listId, int position) {
        ListView list = screen.findViewById(listId);
        // The row comes from the adapter, not from a laid-out child, because the list is never
        // measured here. Position doubles as the id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    private static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
    }

    @Test
    public void anAlarmSetFromTheMineTabRingsOnTheNextSuchDayAndPlaysItsStation() throws Exception {
        ContentServer server = StandIns.server();
        Application app = RuntimeEnvironment.getApplication();
        CollectionBean radio = new CollectionBean();
        radio.rid = "101";
        radio.rtp = "radio";
        radio.name = "城市之声";
        radio.url = "http://" + server.getHost() + "/live/101.mp3";
        CollectionManager.getInstance().updateCollection(AppDatabaseHelper.getInstance(app), radio, "add");
        Activity main = Robolectric.buildActivity(SolteTroMainActivity.class).setup().get();
        main.findViewById(R.id.root_tab_2).performClick();
        // Runs what the tab click posted, so the mine tab's views are in place before one is
        // clicked.
        ShadowLooper.idleMainLooper();
        main.findViewById(R.id.mine_clockStar_tv).performClick();
        AlarmSettingActivity list = next(main, AlarmSettingActivity.class);
        list.findViewById(R.id.add_alarm).performClick();
        AlarmClockEditActivity edit = next(list, AlarmClockEditActivity.class);

        forResult(edit, R.id.alarm_setting_time_layout, AlarmTimeSettingActivity.class, time -> {
            ((AbstractWheel) time.findViewById(R.id.alarm_time_setting_hour)).setCurrentItem(6);
            ((AbstractWheel) time.findViewById(R.id.alarm_time_setting_mins)).setCurrentItem(45);
            time.findViewById(R.id.alarm_time_confirm).performClick();
        });
        // Two days on keeps the chosen weekday away from today, whose 06:45 may already be past
        // when the test runs.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, 2); // the weekday of the day after tomorrow
        // The week list starts on Monday, and Calendar counts Sunday as 1 and Saturday as 7.
        // (DAY_OF_WEEK + 5) % 7 gives Monday 2 → row 0, Saturday 7 → row 5, Sunday 1 → row 6.
        forResult(edit, R.id.alarm_setting_date_layout, AlarmDateSettingActivity.class,
                days -> clickRow(days, R.id.alarm_week_list, (day.get(Calendar.DAY_OF_WEEK) + 5) % 7));
        forResult(edit, R.id.alarm_setting_ring_head_layout, SelectPlayActivity.class,
                select -> clickRow(select, R.id.select_play_list, 0));
        assertEquals("城市之声", ((TextView) edit.findViewById(R.id.alarm_setting_ring_name)).getText().toString());
        edit.findViewById(R.id.alarm_save).performClick();

        // The alarm fires on the minute, so seconds and milliseconds are zeroed for an exact
        // match.
        day.set(Calendar.HOUR_OF_DAY, 6);
        day.set(Calendar.MINUTE, 45);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
        assertEquals(day.getTimeInMillis(), alarm.triggerAtTime);

        // Sending the pending intent stands in for the alarm going off. Idling lets the receiver
        // run and start the show screen.
        alarm.operation.send();
        ShadowLooper.idleMainLooper();
        // The show screen is started through the application, not an activity, so it is read from
        // the application's shadow.
        AlarmShowActivity show = next(app, AlarmShowActivity.class);
        assertEquals("06:45", ((TextView) show.findViewById(R.id.alarm_show_title)).getText().toString());
        // Playback starts off the main thread, so this polls instead of asserting at once.
        assertTrue(StandIns.await(() -> PlayManager.getInstance().getPlayState() == PlayManager.STATE_PLAYING));
        assertEquals("101", PlayManager.getInstance().getCurPlayData().id);
        show.findViewById(R.id.alarm_show_cancel).performClick();
        assertFalse(PlayManager.isPlaying(PlayManager.getInstance().getPlayState()));
        assertTrue(AlarmClockManager.load(app).get(0).on); // a weekly alarm stays on
    }

    private static <T extends Activity> T next(Application app, Class<T> type) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * clear() zeroes seconds, milliseconds and the other fields, so the result lies exactly on the
     * minute in the default zone. month is Calendar's 0-based constant.
     */
    private static long at(int y, int month, int day, int h, int m) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(y, month, day, h, m);
        return c.getTimeInMillis();
    }

    @Test
    public void nextTimeWrapsAcrossTheWeek() {
        // Every expected time below is at 07:00, which is what a fresh Alarm holds.
        AlarmClockManager.Alarm a = new AlarmClockManager.Alarm();
        a.days = 1; // Monday
        long mondayLate = at(2024, Calendar.JANUARY, 1, 8, 0); // a Monday, after 07:00
        // 08:00 on Monday is past 07:00, so a Monday-only alarm waits a full week, until 8
        // January.
        assertEquals(at(2024, Calendar.JANUARY, 8, 7, 0), AlarmClockManager.nextTime(a, mondayLate));
        a.days = 1 << 6; // Sunday
        // Days are bits from Monday (bit 0) to Sunday (bit 6). Sunday 7 January is six days on.
        assertEquals(at(2024, Calendar.JANUARY, 7, 7, 0), AlarmClockManager.nextTime(a, mondayLate));
        a.days = 0; // once: tomorrow when today's time is gone
        assertEquals(at(2024, Calendar.JANUARY, 2, 7, 0), AlarmClockManager.nextTime(a, mondayLate));
    }

    @Test
    public void restoreAtStartArmsTheSoonestAlarmSkipsOneSwitchedOffAndRetiresAPassedOneTimeAlarm() {
        Application app = RuntimeEnvironment.getApplication();
        List<AlarmClockManager.Alarm> list = AlarmClockManager.load(app);
        AlarmClockManager.Alarm soon = AlarmClockManager.create(list);
        Calendar c = Calendar.getInstance();
        // Two minutes ahead keeps the alarm's time from passing while restore runs.
        c.add(Calendar.MINUTE, 2);
        soon.hour = c.get(Calendar.HOUR_OF_DAY);
        soon.minute = c.get(Calendar.MINUTE);
        list.add(soon);
        AlarmClockManager.Alarm passed = AlarmClockManager.create(list);
        // Armed a second ago, this one-time alarm's moment is already gone, so restore must switch
        // it off rather than arm it.
        passed.armedAt = System.currentTimeMillis() - 1000;
        list.add(passed);
        AlarmClockManager.save(app, list);
        AlarmHelper.restoreAlarms(app); // what Welcome does at every start
        // nextTime is taken within the same minute as the restore, so it matches what restore
        // scheduled.
        assertEquals(AlarmClockManager.nextTime(soon, System.currentTimeMillis()), alarms().getNextScheduledAlarm().triggerAtTime);
        assertFalse(AlarmClockManager.find(AlarmClockManager.load(app), passed.id).on);

        // Switched off in the list, no alarm is left to arm.
        AlarmSettingActivity screen = Robolectric.buildActivity(AlarmSettingActivity.class).setup().get();
        ListView rows = screen.findViewById(R.id.alarms_list);
        // Row 0 is the soon alarm, the only one still on. Switching it off leaves nothing
        // scheduled.
        CompoundButton onOff = rows.getAdapter().getView(0, null, rows).findViewById(R.id.clock_onoff);
        assertTrue(onOff.isChecked());
        onOff.performClick();
        assertNull(alarms().getNextScheduledAlarm());
    }
}
