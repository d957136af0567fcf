/*
 * Handles GCM callbacks for the app. On registration it saves the registration id in default
 * shared preferences and sends the stored profile to a server; on unregistration it tells the
 * server. An incoming message either resets four cached counters when it has a "version" key, or
 * is checked, filtered by app version, stored in SQLite and shown as a notification. onMessage
 * creates the DatabaseHelper in mHelper and sets updateType before the table helpers run, because
 * handleEventsTable, handleLocation and insertTableUpdates all read that shared state. The row id
 * returned by insertTableUpdates serves as the alarm id, the notification id and the
 * pending-intent request code.
 */
package com.velrarex.technex;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.text.Html;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.velrarex.technex.activities.PushMsgBdyActivity;
import com.velrarex.technex.constants.Constants;
import com.velrarex.technex.constants.DbConstants;
import com.velrarex.technex.constants.JSONConstants;
import com.velrarex.technex.db.DatabaseHelper;
import com.velrarex.technex.gcm.CommonUtilities;
import com.velrarex.technex.gcm.ServerUtilities;
import com.velrarex.technex.utils.AlarmSetter;

/**
 * IntentService responsible for handling GCM messages.
 */
public class GCMIntentService extends GCMBaseIntentService implements Constants, JSONConstants, DbConstants {

    @SuppressWarnings("hiding")
    private static final String TAG = "GCMIntentService";
    /**
     * Replaced with a new helper on each onMessage call; every table helper below reads it, so
     * they only work after onMessage has set it.
     */
    private DatabaseHelper mHelper;
    long alarmtime;
    String eventName;
    String title;
    /**
     * Written by onMessage from getUpdateType and read by insertTableUpdates, which stores it as a
     * string in the UPDATE_TYPE column.
     */
    int updateType;
    long id;
    SharedPreferences myprefs;

    public GCMIntentService() {
        super(CommonUtilities.SENDER_ID);
    }

    @Override
    protected void onRegistered(Context context, String registrationId) {
        Log.i(TAG, "Device registered: regId = " + registrationId);
        CommonUtilities.displayMessage(context, "Your device registred with GCM");

        // Profile fields are read back from the same default preferences under the keys below; a
        // missing field becomes an empty string, so the server call still goes out with blanks.
        myprefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = myprefs.edit();
        // The GCM flag is written on every registration.
        editor.putBoolean("gcmserver", true);
        editor.putString("regid", registrationId);


        String fname = myprefs.getString("fname", "");
        String lname = myprefs.getString("lname", "");
        String email = myprefs.getString("email", "");
        String password = myprefs.getString("password", "");
        String phone = myprefs.getString("contact", "");

        // thirdserver is only set to true on a successful server registration and is never reset
        // to false, so a stored true survives a later failed registration.
        boolean third = ServerUtilities.register(context, fname, lname, email, password, phone, registrationId,
                "https://server.example/register.php");
        if (third) {
            editor.putBoolean("thirdserver", true);
        }
        // The regid and gcmserver entries were put before the server call, so commit saves them
        // whatever the server returned.
        editor.commit();
    }

    @Override
    protected void onUnregistered(Context context, String registrationId) {
        Log.i(TAG, "Device unregistered");
        CommonUtilities.displayMessage(context, getString(R.string.gcm_unregistered));
        // Only the server is told; none of the preference entries written in onRegistered are
        // cleared here.
        ServerUtilities.unregister(context, registrationId);
    }

    @Override
    protected void onMessage(Context context, Intent intent) {
        Log.i(TAG, "Received message");
        Bundle bundle = intent.getExtras();
        mHelper = new DatabaseHelper(context);
        if (bundle.containsKey("version")) {
            // a version change has been made lets refresh the
            // cache...
            CommonUtilities.displayVersion(context, "Message from technex!!");
            myprefs = PreferenceManager.getDefaultSharedPreferences(this);
            SharedPreferences.Editor editor = myprefs.edit();
            // On the version branch no update row is stored and no notification is built; only
            // these four keys are zeroed.
            editor.putInt("SHDPFEventUpdate", 0);
            editor.putInt("SHDPFGUESTLECTURES", 0);
            editor.putInt("SHDPFWORKSHOPS", 0);
            editor.putInt("SHDPFSPONSORS", 0);
            editor.commit();
        } else {
            // else not a version change lets cache the msg...
            CommonUtilities.displayMessage(context, "Message from technex!!");

            try {
                // If the package lookup fails, the catch below only logs it, and processing
                // continues with none of the content or version checks applied.
                PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                int version = pInfo.versionCode;
                // A message rejected here is dropped before any database write or notification.
                boolean isPushCorrect = checkIfPushIsCorrect(bundle, version);
                if (!isPushCorrect) {
                    return;
                }
                // A missing MIN_APP_VERSION falls back to Integer.MIN_VALUE, so it never blocks.
                int minver;
                // Example: with installed versionCode 20, MIN_APP_VERSION "21" drops the message,
                // and "20" or an absent key lets it through. A non-numeric value throws
                // NumberFormatException, which the catch below does not handle.
                if (bundle.getString("MIN_APP_VERSION") != null)
                    minver = Integer.parseInt(bundle.getString("MIN_APP_VERSION"));
                else
                    minver = Integer.MIN_VALUE;
                if (minver > version) {
                    // this update requires higher version than the one
                    // installed... so cancel it...
                    Log.d(TAG, "this msg requires higher version of app that is:" + minver);
                    return;
                }
                int maxver;
                // Same rule on the upper bound: with versionCode 20, MAX_APP_VERSION "19" drops
                // the message. An absent key becomes Integer.MAX_VALUE and never blocks.
                if (bundle.getString("MAX_APP_VERSION") != null)
                    maxver = Integer.parseInt(bundle.getString("MAX_APP_VERSION"));
                else
                    maxver = Integer.MAX_VALUE;
                if (maxver < version) {
                    // this update requires lower version than the one installed... so cancel it...
                    Log.d(TAG, "this msg requires lower version of app that is:" + maxver);
                    return;
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            updateType = getUpdateType(bundle);
            int db_update_id;
            // if relevant location info is not there then dont do anything...
            if (updateType == UPDATE_TYPE_EVENT || updateType == UPDATE_TYPE_EVENT_IMAGE) {
                // -1 means the location could not be resolved (a new location without LOC_LAT or
                // LOC_LONG), so the message is dropped with no update row and no notification.
                if (handleEventsTable(bundle, context) == -1)
                    return;
                // The new row id feeds the alarm below and later the notification.
                db_update_id = insertTableUpdates(bundle, context);
                try {
                    // A missing UPDATE_EVENT_TIME makes Long.parseLong throw
                    // NumberFormatException, which is swallowed, so no alarm is set but the
                    // notification is still issued.
                    alarmtime = Long.parseLong(bundle.getString("UPDATE_EVENT_TIME"));
                    eventName = bundle.getString("EVENT_NAME");
                    AlarmSetter.handleAlarm(context, alarmtime, db_update_id, eventName, false);
                } catch (NumberFormatException e) {
                    // do nothing...
                } catch (Exception e) {
                }
            } else {
                // Simple and image-only updates skip the event and location tables and only get an
                // updates row.
                db_update_id = insertTableUpdates(bundle, context);
            }
            // Converts HTML markup in the body to plain text for the notification; on the normal
            // path checkIfPushIsCorrect has already required UPDATE_BODY to be non-null.
            String body = Html.fromHtml(bundle.getString("UPDATE_BODY")).toString();
            /*
			 * Issuing a notification to the user.
			 */
            if (bundle.containsKey("UPDATE_QORH_TYPE"))
                generateNotification(context, bundle.getString("UPDATE_TITLE"), body, db_update_id, QUESTION);
            else
                generateNotification(context, bundle.getString("UPDATE_TITLE"), body, db_update_id, NORMAL_PUSH);
            mHelper.close();
        }
    }

    /**
     * Title and body are both required. If the UPDATE_YOUTUBE_VIDEO_ID key is present, the message
     * is accepted only when its value is null or the app's versionCode is at least 19. A message
     * with EVENT_NAME but no LOC_NAME is rejected.
     */
    private boolean checkIfPushIsCorrect(Bundle bundle, int version) {
        boolean isCorrect = false;
        if (bundle.getString("UPDATE_TITLE") != null && bundle.getString("UPDATE_BODY") != null) {
            if (bundle.containsKey("UPDATE_YOUTUBE_VIDEO_ID")) {
                // Example: a video id value on versionCode 18 is rejected, and the same message on
                // 19 is accepted.
                if (version >= 19 || bundle.getString("UPDATE_YOUTUBE_VIDEO_ID") == null)
                    isCorrect = true;
            } else if (bundle.getString("EVENT_NAME") != null && bundle.getString("LOC_NAME") == null) {
                //corrupted event message
            } else {
                isCorrect = true;
            }
        }
        return isCorrect;
    }

    @Override
    protected void onDeletedMessages(Context context, int total) {
        Log.i(TAG, "Received deleted messages notification");
        // The deleted-message count is formatted into the gcm_deleted string resource.
        String message = getString(R.string.gcm_deleted, total);
        CommonUtilities.displayMessage(context, message);
    }

    @Override
    public void onError(Context context, String errorId) {
        Log.i(TAG, "Received error: " + errorId);
        CommonUtilities.displayMessage(context, getString(R.string.gcm_error, errorId));
    }

    @Override
    protected boolean onRecoverableError(Context context, String errorId) {
        // log message
        Log.i(TAG, "Received recoverable error: " + errorId);
        CommonUtilities.displayMessage(context, getString(R.string.gcm_recoverable_error, errorId));
        // The base class's return value decides whether the registration is retried.
        return super.onRecoverableError(context, errorId);
    }

    /*
     * This function is called when we have received a gcm msg possibly having
     * location info. return false means something wrong happened in the handling
     * of the msg and it must not be shown.
     */
    boolean handleLocation(Bundle bundle, Context context) {
        String locname = bundle.getString("LOC_NAME");
        Log.d(TAG, "location:" + locname);
        SQLiteDatabase db = mHelper.getReadableDatabase();
        // Only the row count is used: location rows are matched by name alone.
        Cursor c = db.query("tableLocationsName", null, "colNameTableLocations=?", new String[]{locname}, null, null, null);
        int count = c.getCount();
        c.close();
        if (count == 0) {
            Log.d(TAG, "the given location is not present in db, going to insert it...");
            // A location not yet in the table can only be inserted with coordinates; returning
            // false makes handleEventsTable return -1, and onMessage then drops the message.
            if (bundle.getString("LOC_LAT") == null || bundle.getString("LOC_LONG") == null) {
                return false;
            }
            ContentValues values = new ContentValues();
            values.put("colNameTableLocations", bundle.getString("LOC_NAME"));
            values.put("colLatTableLocations", bundle.getString("LOC_LAT"));
            values.put("colLongTableLocations", bundle.getString("LOC_LONG"));
            // Trivial, snippet and zoom are optional, and absent keys are stored as nulls.
            values.put("colTrivialtableLocations", bundle.getString("LOC_TRIVIAL"));
            values.put("colSnippetTableLocations", bundle.getString("LOC_SNIPPET"));
            values.put("colZoomLeveltableLocations", bundle.getString("LOC_ZOOM"));
            displaylog("tableLocationsName", values);
            db = mHelper.getWritableDatabase();
            db.insert("tableLocationsName", null, values);
        } else {
            // An existing location row is left unchanged, so coordinates in later messages for the
            // same name are ignored.
            Log.d(TAG, "the given location is already there in the table");
        }
        return true;
    }

    /*
     * This function is called when an event message comes.
     */
    int handleEventsTable(Bundle bundle, Context context) {
        // Returns 0 once the event row is inserted or updated, and -1 when handleLocation fails.
        int result = -1;
        SQLiteDatabase db = mHelper.getReadableDatabase();
        // Event rows are keyed by EVENT_NAME, so a message for a known name updates that row
        // instead of adding a second one.
        Cursor c = db.rawQuery("SELECT * FROM tableEventLocationsName WHERE colEventNameTableEventLocations= ?",
                new String[]{bundle.getString("EVENT_NAME")});
        int count = c.getCount();
        c.close();
        if (count == 0) {
            Log.d(TAG, "going to insert new event");
            // The location is resolved before the event row is written, so the event's location
            // name refers to a row that is already stored.
            boolean check = handleLocation(bundle, context);
            if (!check) {
                return result;
            }
            ContentValues values = new ContentValues();
            values.put("colEventNameTableEventLocations", bundle.getString("EVENT_NAME"));
            values.put("colForeignStringKeyEventTableEventLocation", bundle.getString("EVENT_NAME_KEY"));
            values.put("colTimeTableEventLocations", bundle.getString("UPDATE_EVENT_TIME"));
            values.put("colForeignLocationsNameTableEventLocation", bundle.getString("LOC_NAME"));
            db = mHelper.getWritableDatabase();
            db.insert("tableEventLocationsName", null, values);
        } else {
            Log.d(TAG, "going to update already present event");
            boolean check = handleLocation(bundle, context);
            if (!check) {
                return result;
            }
            // The update overwrites the key, time and location name of the existing row and keeps
            // its event name.
            ContentValues values = new ContentValues();
            values.put("colForeignStringKeyEventTableEventLocation", bundle.getString("EVENT_NAME_KEY"));
            values.put("colTimeTableEventLocations", bundle.getString("UPDATE_EVENT_TIME"));
            values.put("colForeignLocationsNameTableEventLocation", bundle.getString("LOC_NAME"));
            displaylog("tableEventLocationsName", values);
            db = mHelper.getWritableDatabase();
            db.update("tableEventLocationsName", values, "colEventNameTableEventLocations=?", new String[]{bundle.getString("EVENT_NAME")});
        }
        result = 0;
        return result;
    }

    /*
     * This function is called when a updates table is to be inserted.
     */
    int insertTableUpdates(Bundle bundle, Context context) {
        // Copies almost every bundle field into the updates row, and a missing key becomes a null
        // column.
        ContentValues values = new ContentValues();
        values.put("UPDATE_ID", bundle.getString("UPDATE_ID"));
        values.put("UPDATE_TITLE", bundle.getString("UPDATE_TITLE"));
        values.put("UPDATE_BODY", bundle.getString("UPDATE_BODY"));
        // Depends on onMessage having set updateType before this call.
        values.put("UPDATE_TYPE", String.valueOf(updateType));
        values.put("MIN_APP_VERSION", bundle.getString("MIN_APP_VERSION"));
        String stime = bundle.getString("UPDATE_TIME");
        // Without UPDATE_TIME, the time the message was received (in milliseconds) is stored
        // instead.
        if (stime == null)
            stime = String.valueOf(System.currentTimeMillis());
        values.put("UPDATE_TIME", stime);
        values.put("IS_UPDATE_MUTE", bundle.getString("IS_UPDATE_MUTE"));
        values.put("LOC_NAME", bundle.getString("LOC_NAME"));
        values.put("LOC_LAT", bundle.getString("LOC_LAT"));
        values.put("LOC_LONG", bundle.getString("LOC_LONG"));
        values.put("LOC_TRIVIAL", bundle.getString("LOC_TRIVIAL"));
        values.put("LOC_SNIPPET", bundle.getString("LOC_SNIPPET"));
        values.put("EVENT_NAME", bundle.getString("EVENT_NAME"));
        values.put("EVENT_NAME_KEY", bundle.getString("EVENT_NAME_KEY"));
        values.put("STRING_KEY", bundle.getString("STRING_KEY"));
        values.put("STRING_VALUE", bundle.getString("STRING_VALUE"));
        values.put("UPDATE_IMAGE_LINK", bundle.getString("UPDATE_IMAGE_LINK"));
        if (bundle.containsKey("UPDATE_YOUTUBE_VIDEO_ID"))
            values.put("UPDATE_YOUTUBE_VIDEO_ID", bundle.getString("UPDATE_YOUTUBE_VIDEO_ID"));
        else
            values.put("UPDATE_YOUTUBE_VIDEO_ID", (String) null);
        if (bundle.containsKey("UPDATE_QORH_TYPE")) {
            // UPDATE_QORH_TYPE must be numeric when present, or Integer.parseInt throws.
            values.put("UPDATE_QORH_TYPE", Integer.parseInt(bundle.getString("UPDATE_QORH_TYPE")));
            values.put("UPDATE_QUESTION_CODE", bundle.getString("UPDATE_QUESTION_CODE"));
            String expiryTime = bundle.getString("UPDATE_QUESTION_EXPIRY_TIME");
            if (expiryTime != null) {
                // shift by 5h30m
                long timeLong = Long.parseLong(expiryTime) - 3600000 * 5 - 30 * 60000;
                expiryTime = String.valueOf(timeLong);
            }
            values.put("UPDATE_QUESTION_EXPIRY_TIME", expiryTime);
        } else {
            // A row without the question key is marked NORMAL_PUSH and has null question fields.
            values.put("UPDATE_QORH_TYPE", NORMAL_PUSH);
            values.put("UPDATE_QUESTION_CODE", (String) null);
            values.put("UPDATE_QUESTION_EXPIRY_TIME", (String) null);
        }
        values.put("UPDATE_EVENT_LINK", bundle.getString("UPDATE_EVENT_LINK"));
        if (bundle.getString("UPDATE_EVENT_TIME") == null) {
            // -1 is stored as the event time when the message has none.
            values.put("UPDATE_EVENT_TIME", String.valueOf(-1));
        } else {
            values.put("UPDATE_EVENT_TIME", bundle.getString("UPDATE_EVENT_TIME"));
        }
        displaylog("tableUpdatesName", values);
        SQLiteDatabase db = mHelper.getWritableDatabase();
        // SQLiteDatabase.insert returns -1 on failure, and that value then becomes the alarm id
        // and notification id in onMessage.
        return (int) db.insert("tableUpdatesName", null, values);
    }

    /*
     * Issues a notification to inform the user that server has sent a message.
     */
    @SuppressWarnings("deprecation")
    private static void generateNotification(Context context, String title, String message, int id, int qorh) {
        long when = System.currentTimeMillis();
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // if title is null then set the app name as title of push msg..
        if (title == null || title.equals("")) {
            // A null or empty title falls back to the app name.
            title = context.getString(R.string.app_name);
        }

        Intent notificationIntent = new Intent(context, PushMsgBdyActivity.class);
        // The update row id lets the opened activity load the stored message.
        notificationIntent.putExtra("EXTRA_UPDATE_ID", id);
        notificationIntent.putExtra("NOTIFICATION_ID", 1);
        // tell any existing PushMsgBodyActivity to close...
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // The update id is the request code, so each notification keeps its own pending intent.
        PendingIntent intent = PendingIntent.getActivity(context, id,
                notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        // BigTextStyle shows the whole body when the notification is expanded, and setAutoCancel
        // removes it once tapped.
        NotificationCompat.Builder notifBuilder = new NotificationCompat.Builder(context)
                .setContentTitle(title)
                .setContentText(message)
                .setContentIntent(intent).setWhen(when)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setAutoCancel(true);
        // Questions get their own small icon, and every other push uses the launcher icon.
        if (qorh == QUESTION) {
            notifBuilder.setSmallIcon(R.drawable.question);
        } else
            notifBuilder.setSmallIcon(R.drawable.ic_launcher);
        // The sound preference defaults to true when it has never been set; DEFAULT_ALL turns on
        // the default sound, vibration and lights.
        boolean isSound = PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(context.getString(R.string.key_notification_sounds), true);
        if (isSound)
            notifBuilder.setDefaults(Notification.DEFAULT_ALL);
        Notification notification = notifBuilder.build();
        // Notifications are keyed by the row id, so each update gets its own notification.
        notificationManager.notify(id, notification);
    }

    /**
     * Logs a table name with the values about to be written to it, at debug level.
     */
    void displaylog(String tableName, ContentValues values) {
        Log.d(TAG, "going to put foll values in table " + tableName + ":"
                + values.toString());
    }

    /**
     * Maps the presence of EVENT_NAME and UPDATE_IMAGE_LINK to a type. Neither gives 0, event only
     * gives 1, image only gives 3, and both give 4.
     */
    private int getUpdateType(Bundle bundle) {
        // The four branches cover every null and non-null pair, so this starting value is always
        // replaced.
        int updateType = UPDATE_TYPE_SIMPLE;
        String eventName = bundle.getString("EVENT_NAME");
        String imageLink = bundle.getString("UPDATE_IMAGE_LINK");
        if (eventName == null && imageLink == null) {
            updateType = UPDATE_TYPE_SIMPLE;
        } else if (eventName != null && imageLink == null) {
            updateType = UPDATE_TYPE_EVENT;
        } else if (eventName == null && imageLink != null) {
            updateType = UPDATE_TYPE_SIMPLE_IMAGE;
        } else if (eventName != null && imageLink != null) {
            updateType = UPDATE_TYPE_EVENT_IMAGE;
        }
        return updateType;
    }
}
