/*
 * Delivers GCM message intents to GCMIntentService and checks what onMessage leaves behind in the
 * app database, notifications, alarms, broadcasts and toasts. push() turns alternating key and
 * value strings into extras, starts the service and waits until it stops itself. col(), rows() and
 * notification() read the results back through one database handle opened per test instance. A
 * stored update's _id is also its notification id and the id carried by its intents, so the tests
 * link the three through col(title, "_id"). The server-down test points technex.server at a closed
 * port for one push and restores it afterwards.
 */
package com.velrarex.technex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.preference.PreferenceManager;

import com.velrarex.technex.activities.PushMsgBdyActivity;
import com.velrarex.technex.db.DatabaseHelper;
import com.velrarex.technex.gcm.CommonUtilities;

import java.net.InetAddress;
import java.net.ServerSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

/** Push messages delivered to GCMIntentService as the GCM host delivers them, and the rules onMessage applies. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * Opened through DatabaseHelper, which uses the same database file the service writes to, so
     * reads see what each push stored.
     */
    private final SQLiteDatabase db = new DatabaseHelper(ctx).getReadableDatabase();

    @Test
    public void versionPushResetsCountersAndRefreshesEventsAndGuestLectures() {
        TestSupport.server();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        // The counters are set to 1 first so that a reset to 0 is visible; reading them with a
        // default of -1 separates a missing key from 0.
        prefs.edit().putInt("SHDPFWORKSHOPS", 1).putInt("SHDPFSPONSORS", 1).commit();
        push("version", "20");
        // The version push is expected to send a broadcast with DISPLAY_VERSION_ACTION through the
        // application.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> CommonUtilities.DISPLAY_VERSION_ACTION.equals(i.getAction())));
        assertEquals(0, prefs.getInt("SHDPFWORKSHOPS", -1));
        assertEquals(0, prefs.getInt("SHDPFSPONSORS", -1));
        // The refresh runs off the main thread, so the test polls until both tables hold the local
        // server's 6 events and 2 guest lectures.
        TestSupport.waitFor(() -> rows("tbl_events") == 6 && rows("tblGuestLectures") == 2);
        // A version push stores no update row of its own.
        assertEquals(0, rows("tableUpdatesName"));
    }

    @Test
    public void versionPushWithServerDownToastsWithoutCrash() throws Exception {
        // The working base URL is kept so it can be restored in the finally block below.
        String base = TestSupport.server().base();
        // Binding port 0 takes a free loopback port, and closing the socket when the try block
        // ends leaves that port refusing connections.
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            System.setProperty("technex.server", "http://127.0.0.1:" + closed.getLocalPort());
        }
        try {
            push("version", "21");
            // Two toasts are expected, one for the empty result and one for the error.
            TestSupport.waitFor(() -> ShadowToast.shownToastCount() >= 2);
        } finally {
            // technex.server is a JVM-wide property, so it is restored even if the wait fails, or
            // later tests would hit the closed port.
            System.setProperty("technex.server", base);
        }
        assertTrue(ShadowToast.showedToast("No data!"));
        assertTrue(ShadowToast.showedToast(ctx.getString(R.string.error)));
        // rows() returns -1 only on SQLiteException, so the failed refresh left no events table at
        // all.
        assertEquals(-1, rows("tbl_events"));
    }

    @Test
    public void updateAndQuestionPushesAreStoredAndNotified() throws Exception {
        // Worked example: the body "<b>Welcome</b> all" is shown with its tags removed, as
        // "Welcome all", while the title is stored as given.
        push("UPDATE_TITLE", "Gates open", "UPDATE_BODY", "<b>Welcome</b> all");
        assertEquals("0", col("Gates open", "UPDATE_TYPE"));
        Notification n = notification("Gates open");
        assertEquals("Welcome all", shadowOf(n).getContentText().toString());
        assertEquals(R.drawable.ic_launcher, n.getSmallIcon().getResId());

        // A question push carries UPDATE_QORH_TYPE and UPDATE_QUESTION_CODE, and it gets the
        // question icon instead of the launcher icon.
        push("UPDATE_TITLE", "Quiz", "UPDATE_BODY", "Which planet?", "UPDATE_QORH_TYPE", "0", "UPDATE_QUESTION_CODE", "Q1");
        assertEquals("0", col("Quiz", "UPDATE_QORH_TYPE"));
        assertEquals("Q1", col("Quiz", "UPDATE_QUESTION_CODE"));
        assertEquals(R.drawable.question, notification("Quiz").getSmallIcon().getResId());

        // The earlier notification still opens its own update.
        n.contentIntent.send();
        // Firing the first notification's intent after a second one was posted must still open the
        // first row's _id.
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PushMsgBdyActivity.class.getName(), open.getComponent().getClassName());
        // col() returns text, so the int extra is turned into a string before comparing.
        assertEquals(col("Gates open", "_id"), String.valueOf(open.getIntExtra("EXTRA_UPDATE_ID", -1)));
    }

    @Test
    public void eventPushStoresItsPlaceAndSetsReminder() {
        // One hour ahead, so the reminder alarm is scheduled in the future.
        long at = System.currentTimeMillis() + 3600000;
        push("UPDATE_TITLE", "Robowars moved", "UPDATE_BODY", "To the arena", "EVENT_NAME", "Robowars",
                "LOC_NAME", "Arena", "LOC_LAT", "25.26", "LOC_LONG", "82.99", "UPDATE_EVENT_TIME", String.valueOf(at));
        assertEquals("1", col("Robowars moved", "UPDATE_TYPE"));
        // Counts only the location row that pairs this event with this place name.
        assertEquals(1, DatabaseUtils.queryNumEntries(db, "tableEventLocationsName",
                "colEventNameTableEventLocations=? AND colForeignLocationsNameTableEventLocation=?",
                new String[]{"Robowars", "Arena"}));
        // Called only for its title assert; it also fails if no notification was posted under the
        // row's _id.
        notification("Robowars moved");
        ShadowAlarmManager.ScheduledAlarm alarm =
                shadowOf((AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        // The alarm fires at exactly the millisecond value sent as UPDATE_EVENT_TIME.
        assertEquals(at, alarm.getTriggerAtMs());
        // The saved intent inside the alarm's PendingIntent carries the event name and the
        // update's row id.
        Intent fire = shadowOf(alarm.operation).getSavedIntent();
        assertEquals("Robowars", fire.getStringExtra("EXTRA_ALARM_NOTIFICATION_CONTENT"));
        assertEquals(col("Robowars moved", "_id"), String.valueOf(fire.getIntExtra("EXTRA_ALARM_PUSH_MSG_ID", -1)));
    }

    /** checkIfPushIsCorrect, the MIN/MAX_APP_VERSION filters (app versionCode 19), a new place without coordinates, getUpdateType. */
    @Test
    public void badPushesAndOtherVersionsAreDroppedAndTypesFollowEventAndImage() {
        // Each of the next six pushes must be dropped: no title, no body, an event without a
        // place, a new place without coordinates, a minimum above 19 and a maximum below 19.
        push("UPDATE_BODY", "no title");
        push("UPDATE_TITLE", "no body");
        push("UPDATE_TITLE", "no place", "UPDATE_BODY", "b", "EVENT_NAME", "Codes");
        push("UPDATE_TITLE", "no coordinates", "UPDATE_BODY", "b", "EVENT_NAME", "Codes", "LOC_NAME", "Lab");
        push("UPDATE_TITLE", "too new", "UPDATE_BODY", "b", "MIN_APP_VERSION", "20");
        push("UPDATE_TITLE", "too old", "UPDATE_BODY", "b", "MAX_APP_VERSION", "18");
        assertEquals(0, rows("tableUpdatesName"));
        // Dropped pushes post no notification either, not just store no row.
        assertEquals(0, shadowOf((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE)).size());

        // Both bounds equal to the app's version 19 are accepted, which shows that the limits are
        // inclusive.
        push("UPDATE_TITLE", "video", "UPDATE_BODY", "b", "UPDATE_YOUTUBE_VIDEO_ID", "vid19",
                "MIN_APP_VERSION", "19", "MAX_APP_VERSION", "19");
        assertEquals("vid19", col("video", "UPDATE_YOUTUBE_VIDEO_ID"));
        // A YouTube id is stored but leaves the type at 0.
        assertEquals("0", col("video", "UPDATE_TYPE"));
        push("UPDATE_TITLE", "image", "UPDATE_BODY", "b", "UPDATE_IMAGE_LINK", "http://127.0.0.1/images/guest1.png");
        // An image link alone gives type 3; the next push adds an event with a place and
        // coordinates and gets type 4.
        assertEquals("3", col("image", "UPDATE_TYPE"));
        push("UPDATE_TITLE", "event image", "UPDATE_BODY", "b", "UPDATE_IMAGE_LINK", "http://127.0.0.1/images/guest2.png",
                "EVENT_NAME", "Codes", "LOC_NAME", "Lab", "LOC_LAT", "25.2", "LOC_LONG", "82.9");
        assertEquals("4", col("event image", "UPDATE_TYPE"));
        // Confirms that the first dropped push left no row, since col() returns null when the
        // cursor is empty.
        assertNull(col("no title", "_id"));
    }

    /** Starts a GCM message with these string extras on GCMIntentService and waits until it is handled. */
    private void push(String... extras) {
        // The action that GCM uses for message delivery.
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE");
        // Arguments are read in pairs, so an odd count makes extras[i + 1] throw.
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        // Flags 0 and start id 1 are passed to onStartCommand.
        Service s = Robolectric.buildService(GCMIntentService.class, intent).create().startCommand(0, 1).get();
        // Polls until the service has called stopSelf, which here marks the message as fully
        // handled.
        TestSupport.waitFor(() -> shadowOf(s).isStoppedBySelf());
    }

    private String col(String title, String column) {
        // Column names can't be bound as parameters, so the column is spliced into the SQL while
        // the title is bound.
        try (Cursor c = db.rawQuery("SELECT " + column + " FROM tableUpdatesName WHERE UPDATE_TITLE=?", new String[]{title})) {
            // Returns the first matching row only, or null when the title was never stored.
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    private long rows(String table) {
        try {
            return DatabaseUtils.queryNumEntries(db, table);
        } catch (SQLiteException e) {
            // Only a query error reaches this branch, which in practice means the table does not
            // exist.
            return -1;
        }
    }

    private Notification notification(String title) {
        // The notification id is the update's _id; a title with no row makes parseInt fail on
        // null.
        Notification n = shadowOf((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(Integer.parseInt(col(title, "_id")));
        // Checking the title catches a notification that was posted under a different row's id.
        assertEquals(title, shadowOf(n).getContentTitle().toString());
        return n;
    }
}
