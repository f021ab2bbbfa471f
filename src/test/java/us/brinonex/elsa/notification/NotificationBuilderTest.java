/*
 * Exercises NotificationBuilder.updateNotification with an interval, an hour, a minute and a flag,
 * under Robolectric shadows of AlarmManager and NotificationManager. Schedules are checked through
 * the alarms the shadow records. Firing is simulated by handing the alarm's saved intent to
 * NotificationPublisher.onReceive, then reading the posted notification with id 1. setUp binds
 * APP_CONTEXT and a fresh Preference, and tearDown clears GlobalContext.
 */
package us.brinonex.elsa.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

import org.robolectric.RuntimeEnvironment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import us.brinonex.elsa.global.GlobalContext;
import us.brinonex.elsa.prefs.Preference;

@RunWith(RobolectricTestRunner.class)
public class NotificationBuilderTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private Preference preference;

    @Before
    public void setUp() {
        preference = new Preference(context);
        GlobalContext.bind(GlobalContext.APP_CONTEXT, context);
        GlobalContext.bind(GlobalContext.PREFS, preference);
    }

    @After
    public void tearDown() {
        GlobalContext.onExit();
    }

    @Test
    public void dailyReminderFiresWithTheBuiltInText() {
        // Scheduling a daily reminder at 21:30 also stores the interval and the hour in the bound
        // Preference, which the asserts below read back.
        new NotificationBuilder(context).updateNotification(NotificationInterval.DAILY.getInterval(), 21, 30, false);

        assertEquals(NotificationInterval.DAILY, preference.getNotificationInterval());
        assertEquals(21, preference.getNotificationTimeHour());
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertNotNull(alarm);
        // A daily reminder repeats every AlarmManager.INTERVAL_DAY milliseconds.
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);

        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        // The receiver is called directly with the saved intent, as the alarm would deliver it, so
        // the test never waits for real time to pass.
        new NotificationPublisher().onReceive(context, fired);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(manager).getNotification(1);
        assertNotNull(shown);
        assertEquals("Hey you! Time to practice English. Only 10 minutes!",
                shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void switchingToWeekdaysReplacesTheDailyAlarm() {
        NotificationBuilder builder = new NotificationBuilder(context);
        builder.updateNotification(NotificationInterval.DAILY.getInterval(), 9, 0, false);
        // Switching to Tuesday and Thursday leaves exactly two alarms, each repeating weekly, so
        // the earlier daily alarm was replaced rather than kept beside them.
        builder.updateNotification(NotificationInterval.TUES_AND_THURS.getInterval(), 9, 0, false);

        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        assertEquals(2, alarms.getScheduledAlarms().size());
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            assertEquals(AlarmManager.INTERVAL_DAY * 7, alarm.interval);
        }
    }

    @Test
    public void aReminderForAnEarlierTimeOfDayIsNotDueAtOnce() {
        // One minute before now, as a time of day, must be moved forward so that the trigger lies
        // in the future. Near midnight the minute rolls back to 23:59, which is still ahead today,
        // so the assertion holds either way.
        Calendar justPast = Calendar.getInstance();
        justPast.add(Calendar.MINUTE, -1);
        new NotificationBuilder(context).updateNotification(NotificationInterval.DAILY.getInterval(),
                justPast.get(Calendar.HOUR_OF_DAY), justPast.get(Calendar.MINUTE), false);

        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE))
                .getNextScheduledAlarm();
        assertTrue(alarm.triggerAtTime > System.currentTimeMillis());
    }
}
