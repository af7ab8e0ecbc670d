package InternetRadio.all.push;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;

import cn.soltetro.protocol.UmengData;
import cn.soltetro.utils.UmengIOSMsgManager;
import cn.soltetro.utils.UmengMsgManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class PushScheduleTest {

    /** Both pollers repeat every push duration (seconds, none known yet), starting one duration from now. */
    @Test
    public void thePushQueriesRepeatEveryPushDuration() {
        Context app = RuntimeEnvironment.getApplication();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        UmengMsgManager android = new UmengMsgManager(app);
        int seconds = new UmengData().getPushDuration();
        long before = System.currentTimeMillis();
        android.scheduleQuery("welcome");
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(seconds * 1000L, alarm.interval);
        assertEquals(before + seconds * 1000L, alarm.triggerAtTime, 1000);

        alarms.getScheduledAlarms().clear();
        new UmengIOSMsgManager(app).scheduleQuery("welcome");
        assertEquals(seconds * 1000L, alarms.getNextScheduledAlarm().interval);
    }
}
