/*
 * Calls AlarmSetter.handleAlarm directly and checks the result through Robolectric's shadows of
 * AlarmManager, NotificationManager and toasts. In the first test, firing the scheduled
 * PendingIntent reaches TimeAlarm, which posts a notification under the update id whose content
 * intent opens that update. The second test covers cancelling by repeating the call, past and
 * missing times, and the reminder preference.
 */
package com.velrarex.technex.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.velrarex.technex.R;
import com.velrarex.technex.activities.PushMsgBdyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

/** Reminders: AlarmSetter.handleAlarm and the TimeAlarm notification when the alarm fires. */
@RunWith(RobolectricTestRunner.class)
public class AlarmSetterTest {

    private final Context ctx = RuntimeEnvironment.getApplication();
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE));
    /**
     * One hour ahead, computed once for each test instance.
     */
    private final long later = System.currentTimeMillis() + 3600000;

    @Test
    public void reminderIsSetAndFiresAsNotificationOpeningTheUpdate() throws Exception {
        AlarmSetter.handleAlarm(ctx, later, 7, "Robowars", true);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Reminder set for Robowars "));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // The alarm is set for the exact event time passed in.
        assertEquals(later, alarm.getTriggerAtMs());

        // Fires the alarm's PendingIntent. Idling the main looper lets the receiver run and post
        // the notification.
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        // The notification id equals the update id 7 passed to handleAlarm.
        Notification n = shadowOf((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(7);
        assertEquals("Reminder", shadowOf(n).getContentTitle().toString());
        assertEquals("It's time for Robowars", shadowOf(n).getContentText().toString());
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(PushMsgBdyActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(7, open.getIntExtra("EXTRA_UPDATE_ID", -1));

        // A second TimeAlarm broadcast for update 9 is sent. Even so, the first notification's
        // intent must still open update 7.
        ctx.sendBroadcast(new Intent(ctx, TimeAlarm.class).putExtra("EXTRA_ALARM_PUSH_MSG_ID", 9)
                .putExtra("EXTRA_ALARM_NOTIFICATION_CONTENT", "Codes"));
        shadowOf(Looper.getMainLooper()).idle();
        n.contentIntent.send();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(7, opened.getIntExtra("EXTRA_UPDATE_ID", -1));
    }

    @Test
    public void pressingAgainCancelsAndPastOrMissingTimesOrSettingOffSetNothing() {
        AlarmSetter.handleAlarm(ctx, later, 8, "Codes", true);
        // The same call a second time cancels the alarm set by the first, and no alarm remains.
        AlarmSetter.handleAlarm(ctx, later, 8, "Codes", true);
        assertEquals("Reminder for Codes cancelled...", ShadowToast.getTextOfLatestToast());
        assertTrue(alarms.getScheduledAlarms().isEmpty());

        AlarmSetter.handleAlarm(ctx, System.currentTimeMillis() - 60000, 8, "Codes", true);
        assertEquals("The event has already passed!", ShadowToast.getTextOfLatestToast());
        // -1 stands for a missing event time.
        AlarmSetter.handleAlarm(ctx, -1, 8, "Codes", true);
        assertEquals("Alarm can't be set for this event.", ShadowToast.getTextOfLatestToast());

        PreferenceManager.getDefaultSharedPreferences(ctx).edit()
                .putBoolean(ctx.getString(R.string.key_set_reminder), false).commit();
        // With key_set_reminder off, a call with false schedules nothing, but a call with true
        // still schedules one alarm.
        AlarmSetter.handleAlarm(ctx, later, 8, "Codes", false);
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        AlarmSetter.handleAlarm(ctx, later, 8, "Codes", true);
        assertEquals(1, alarms.getScheduledAlarms().size());
    }
}
