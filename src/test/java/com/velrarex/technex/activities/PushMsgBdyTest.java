/*
 * Opens PushMsgBdyActivity on rows inserted straight into tableUpdatesName and checks both the
 * screen and what it writes back to the row. Every helper uses the one writable database field, so
 * the _id returned by row is the id the activity loads. The answer test registers a user on the
 * server from TestSupport.server() through ServerUtilities. Each verdict is read from the newest
 * toast.
 */
package com.velrarex.technex.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.velrarex.technex.R;
import com.velrarex.technex.TestSupport;
import com.velrarex.technex.db.DatabaseHelper;
import com.velrarex.technex.gcm.ServerUtilities;

import festival.server.FestivalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** One update in PushMsgBdyActivity: shown, marked read, reminder, video, answer and the server's answer codes. */
@RunWith(RobolectricTestRunner.class)
public class PushMsgBdyTest {

    private final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * The database is opened through the app's own helper, so the table exists with the app's
     * columns.
     */
    private final SQLiteDatabase db = new DatabaseHelper(ctx).getWritableDatabase();

    @Test
    public void showsUpdateMarksItReadAndOffersReminderAndVideo() {
        // The event time is 3,600,000 ms ahead, so a reminder can be set. A video ID is set, so
        // the play button shows.
        int id = row("Final", "UPDATE_EVENT_TIME", System.currentTimeMillis() + 3600000,
                "EVENT_NAME", "Robowars", "UPDATE_YOUTUBE_VIDEO_ID", "vid42");
        PushMsgBdyActivity a = open(id);
        assertEquals("Final", text(a, R.id.push_title));
        // The stored body is "<b>Final</b> body". The shown text "Final body" shows that the tags
        // are rendered rather than printed.
        assertEquals("Final body", text(a, R.id.push_body));
        assertTrue(text(a, R.id.push_time).length() > 0);
        // Opening the update changes UPDATE_STRIP_VALUE from row's default 0 to 1.
        assertEquals("1", value(id, "UPDATE_STRIP_VALUE"));
        // row defaults UPDATE_QORH_TYPE to 2, and such a row gets no answer box. The rows of type
        // 0 in the next test show it.
        assertEquals(View.GONE, a.findViewById(R.id.push_answer).getVisibility());

        assertEquals(View.VISIBLE, a.findViewById(R.id.push_reminder).getVisibility());
        a.findViewById(R.id.push_reminder).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Reminder set for Robowars"));
        assertEquals(View.VISIBLE, a.findViewById(R.id.push_play).getVisibility());
        a.findViewById(R.id.push_play).performClick();
        Intent play = shadowOf(a).getNextStartedActivity();
        assertEquals(YoutubePlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("vid42", play.getStringExtra("SELECTED_VIDEO_ID"));
    }

    @Test
    public void answersGetTheServersVerdict() {
        FestivalServer server = TestSupport.server();
        String email = "devi@example.org";
        // The activity sends the address stored under "email". Changing it below changes the
        // verdict.
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putString("email", email).commit();
        // Registration has to succeed, or the Q1 answer would not be accepted.
        assertTrue(ServerUtilities.register(ctx, "Asha", "Rao", email, "pw", "98765", "reg-devi",
                "http://push.festsite.example/register.php"));
        int q1 = row("Moons", "UPDATE_QORH_TYPE", 0, "UPDATE_QUESTION_CODE", "Q1");
        PushMsgBdyActivity a = open(q1);
        assertEquals(View.VISIBLE, a.findViewById(R.id.push_answer).getVisibility());
        // An answer of only spaces counts as empty.
        assertEquals("Please fill in an answer", answer(a, "  "));
        assertEquals("Your answer has been submitted", answer(a, "Saturn"));
        // A successful answer sets the row's flag to 1, hides the submit button, and leaves
        // "Saturn" stored on the server under this email and Q1.
        assertEquals("1", value(q1, "UPDATE_ANSWERED_FLAG"));
        assertEquals(View.GONE, a.findViewById(R.id.push_submit).getVisibility());
        assertEquals("Saturn", server.answer(email, "Q1"));

        // question() inserts a fresh row whose answered flag is 0, so this verdict does not come
        // from the flag of that row.
        assertEquals("You have already answered this question", answer(question("Q1"), "Jupiter"));
        assertEquals("This question has expired", answer(question("Q3"), "x"));
        assertEquals("This question does not exist", answer(question("Q9"), "x"));
        // After switching to an address that was never registered, the same flow reports the user
        // as unregistered.
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putString("email", "nobody-devi@example.org").commit();
        assertEquals("You are not registered yet", answer(question("Q2"), "x"));
    }

    /**
     * Fills every column the activity reads, then overrides them with extra, read as name and
     * value pairs. Each value is stored through String.valueOf, so "UPDATE_QORH_TYPE", 0 replaces
     * the default 2 with "0". insert returns the new _id, or -1 if it fails.
     */
    private int row(String title, Object... extra) {
        ContentValues v = new ContentValues();
        v.put("UPDATE_TITLE", title);
        v.put("UPDATE_BODY", "<b>" + title + "</b> body");
        v.put("UPDATE_TIME", System.currentTimeMillis());
        v.put("UPDATE_EVENT_TIME", "-1");
        v.put("UPDATE_QORH_TYPE", 2);
        v.put("UPDATE_STRIP_VALUE", 0);
        v.put("UPDATE_ANSWERED_FLAG", 0);
        for (int i = 0; i < extra.length; i += 2) {
            v.put((String) extra[i], String.valueOf(extra[i + 1]));
        }
        return (int) db.insert("tableUpdatesName", null, v);
    }

    /**
     * The row's title is the question code itself.
     */
    private PushMsgBdyActivity question(String code) {
        return open(row(code, "UPDATE_QORH_TYPE", 0, "UPDATE_QUESTION_CODE", code));
    }

    private PushMsgBdyActivity open(int id) {
        return Robolectric.buildActivity(PushMsgBdyActivity.class,
                new Intent(ctx, PushMsgBdyActivity.class).putExtra("EXTRA_UPDATE_ID", id)).setup().get();
    }

    /**
     * The count is taken before clicking, so the wait ends only on a new toast, even when its text
     * matches the previous one.
     */
    private String answer(PushMsgBdyActivity a, String text) {
        int before = ShadowToast.shownToastCount();
        ((EditText) a.findViewById(R.id.push_answer)).setText(text);
        a.findViewById(R.id.push_submit).performClick();
        TestSupport.waitFor(() -> ShadowToast.shownToastCount() > before);
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * A column name cannot be bound as a parameter, so it is concatenated. Only the id is bound.
     */
    private String value(int id, String column) {
        return DatabaseUtils.stringForQuery(db, "SELECT " + column + " FROM tableUpdatesName WHERE _id=?",
                new String[]{String.valueOf(id)});
    }

    private static String text(PushMsgBdyActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
