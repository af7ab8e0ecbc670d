package cn.soltetro.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import InternetRadio.all.R;
import InternetRadio.all.alarm.AlarmHelper;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.widget.CompoundButton;
import android.widget.ListView;

import cn.soltetro.alarm.wheel.AbstractWheel;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class AlarmSettingTest {

    private static long at(int y, int month, int day, int h, int m) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(y, month, day, h, m);
        return c.getTimeInMillis();
    }

    @Test
    public void anAlarmSetForAWeekdayIsScheduledAtTheNextSuchDayAndAgainAtStart() {
        Application app = RuntimeEnvironment.getApplication();
        AlarmSettingActivity screen = Robolectric.buildActivity(AlarmSettingActivity.class).setup().get();
        ((AbstractWheel) screen.findViewById(R.id.alarm_time_setting_hour)).setCurrentItem(6);
        ((AbstractWheel) screen.findViewById(R.id.alarm_time_setting_mins)).setCurrentItem(45);
        ((ListView) screen.findViewById(R.id.alarm_week_list)).setItemChecked(2, true); // Wednesday
        ((CompoundButton) screen.findViewById(R.id.alarm_isopenalarm_switch)).setChecked(true);
        screen.findViewById(R.id.alarm_save).performClick();

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        long when = alarms.getNextScheduledAlarm().triggerAtTime;
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(when);
        assertEquals(Calendar.WEDNESDAY, c.get(Calendar.DAY_OF_WEEK));
        assertEquals(6 * 60 + 45, c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE));
        long now = System.currentTimeMillis();
        assertEquals(true, when > now && when <= now + 7L * 24 * 3600 * 1000);

        alarms.getScheduledAlarms().clear();
        AlarmHelper.restoreAlarms(app); // what Welcome does at every start
        assertEquals(when, alarms.getNextScheduledAlarm().triggerAtTime);
    }

    @Test
    public void nextTimeWrapsAcrossTheWeekAndAnAlarmOffIsNotScheduled() {
        AlarmClockManager.Alarm a = new AlarmClockManager.Alarm();
        a.on = true;
        a.hour = 7;
        a.minute = 0;
        a.days = 1; // Monday
        long mondayLate = at(2024, Calendar.JANUARY, 1, 8, 0); // a Monday, after 07:00
        assertEquals(at(2024, Calendar.JANUARY, 8, 7, 0), AlarmClockManager.nextTime(a, mondayLate));
        a.days = 1 << 6; // Sunday
        assertEquals(at(2024, Calendar.JANUARY, 7, 7, 0), AlarmClockManager.nextTime(a, mondayLate));
        a.days = 0; // once: tomorrow when today's time is gone
        assertEquals(at(2024, Calendar.JANUARY, 2, 7, 0), AlarmClockManager.nextTime(a, mondayLate));

        Application app = RuntimeEnvironment.getApplication();
        a.on = false;
        AlarmClockManager.save(app, a);
        AlarmHelper.restoreAlarms(app);
        assertNull(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
    }
}
