/*
 * When an alarm broadcast arrives, builds and posts a reminder notification whose tap opens
 * PushMsgBdyActivity carrying the message id. That id, read from the alarm's extras, is both the
 * PendingIntent request code and the notification id. Reminders for different messages therefore
 * stay separate, while a second reminder for the same id takes over the earlier one.
 */
package com.velrarex.technex.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.velrarex.technex.R;
import com.velrarex.technex.activities.PushMsgBdyActivity;
import com.velrarex.technex.constants.Constants;
import com.velrarex.technex.constants.DbConstants;
import com.velrarex.technex.constants.JSONConstants;
import com.velrarex.technex.db.DatabaseHelper;

public class TimeAlarm extends BroadcastReceiver implements Constants, DbConstants, JSONConstants {

    DatabaseHelper db;

    NotificationManager nm;

    @Override
    public void onReceive(Context context, Intent intent) {
        nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent notificationIntent = new Intent(context, PushMsgBdyActivity.class);
        Bundle extras = intent.getExtras();
        // Bundle.getInt yields 0 when the key is absent, so alarms lacking this extra all share id
        // 0.
        int id = extras.getInt(EXTRA_ALARM_PUSH_MSG_ID);
        // the extra has to be set before the PendingIntent captures the intent; the id is also the
        // request code, so each message's reminder keeps its own extras.
        notificationIntent.putExtra(EXTRA_UPDATE_ID, id);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, id, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        String eventName = extras.getString(EXTRA_ALARM_NOTIFICATION_CONTENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setContentTitle(REMINDER_NOTIF_TITLE)
                .setContentText(String.format(REMINDER_NOTIF_BODY, eventName))
                .setSmallIcon(R.drawable.ic_stat_notif)
                .setContentIntent(pendingIntent)
                .setWhen(System.currentTimeMillis())
                .setDefaults(Notification.DEFAULT_ALL);
        // Tapping the notification both launches the activity and dismisses the notification.
        builder.setAutoCancel(true);
        Notification n = builder.build();
        // Posting under an id already shown replaces that notification instead of adding another.
        nm.notify(id, n);
    }
}
