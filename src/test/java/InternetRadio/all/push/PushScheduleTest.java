package InternetRadio.all.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import InternetRadio.all.StandIns;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import cn.soltetro.utils.SolteTro_UmengInfoReceiver;
import cn.soltetro.utils.UmengMsgManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class PushScheduleTest {

    /** Once getBind has answered (push every 1800 s), a push-triggered poll repeats every 1800 s as "alarm", and the alarm asks the service again. */
    @Test
    public void thePollRepeatsEveryPushDurationAndTheAlarmAsksAgain() throws Exception {
        StandIns.server();
        Application app = RuntimeEnvironment.getApplication();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        UmengMsgManager manager = new UmengMsgManager(app);
        manager.requestBind("welcome");
        // The first bind has answered once its activity is started, so the push duration is known
        // before the "push" bind.
        assertTrue(StandIns.await(() -> shadowOf(app).getNextStartedActivity() != null));

        // Taken before the bind, so the trigger must fall within 1000 ms of before + 1800 × 1000 =
        // 1800000 ms.
        long before = System.currentTimeMillis();
        manager.requestBind("push");
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(1800 * 1000L, alarm.interval);
        assertEquals(before + 1800 * 1000L, alarm.triggerAtTime, 1000);

        // Fires the alarm by hand by passing its saved PendingIntent intent to the receiver.
        new SolteTro_UmengInfoReceiver().onReceive(app, shadowOf(alarm.operation).getSavedIntent());
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals("start_push_umeng", service.getAction());
        // A poll started by the alarm tags itself "alarm" in "tig".
        assertEquals("alarm", service.getStringExtra("tig"));
        assertTrue(StandIns.await(() -> shadowOf(app).getNextStartedActivity() != null));
    }
}
