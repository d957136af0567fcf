/*
 * Builds rows for events, guest lectures and workshops through DbMethods and opens
 * EventDetailsActivity on them. EXTRA_FROM picks the source table and EXTRA_EVENT_ID picks the
 * row. assertTabs walks the action bar's spinner and checks that each chosen tab puts its section
 * into the WebView. The registration tests use flags and profile fields in the default shared
 * preferences: PREFS_EVENT_INDIVIDUAL_REGISTERED skips the details dialog, and stored profile
 * fields prefill it. The dialog path validates input locally before asking the local server. A
 * last test fills the share dialog and reads the link the activity built.
 */
package com.velrarex.technex.activities;

import static com.velrarex.technex.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.velrarex.technex.R;
import com.velrarex.technex.TestSupport;
import com.velrarex.technex.db.DatabaseHelper;
import com.velrarex.technex.db.DbMethods;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EventDetailsTest {

    private final Context ctx = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
    /**
     * A writable handle, because each test creates and fills its own tables.
     */
    private final SQLiteDatabase db = new DatabaseHelper(ctx).getWritableDatabase();

    /**
     * LinkedHashMap keeps the pairs in the order given, and an odd count throws on kv[i + 1].
     */
    private static LinkedHashMap<String, String> row(String... kv) {
        LinkedHashMap<String, String> m = new LinkedHashMap<String, String>();
        for (int i = 0; i < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
        return m;
    }

    /** Row 1 Robowars (3 members, empty Rules), row 2 Paper Plane (registration not open). */
    private EventDetailsActivity event(int id) {
        // The judging column is given here in its DbMethods.encode form, while the rows below key
        // it by its plain name.
        DbMethods.createNewTable(db, new ArrayList<String>(Arrays.asList("cole_event_name", "col_event_main",
                "col_event_num", "col_event_mem", "Introduction", "Rules", DbMethods.encode("Judging Criteria"))));
        // Rules is an empty string, and assertTabs in the first test expects only two tabs, so an
        // empty section gets no tab.
        DbMethods.InsertEvents(db, row("cole_event_name", "Robowars", "col_event_main", "Robowars", "col_event_num", "1",
                "col_event_mem", "3", "Introduction", "<p>Build a combat robot.</p>", "Rules", "",
                "Judging Criteria", "<p>Damage dealt</p>"));
        // This row has no Rules or judging values and 0 members; it is the one the register test
        // expects to refuse.
        DbMethods.InsertEvents(db, row("cole_event_name", "Paper Plane", "col_event_main", "Aerodynamics",
                "col_event_num", "2", "col_event_mem", "0", "Introduction", "<p>Fold a plane.</p>"));
        return open(1, id);
    }

    /**
     * As used in this file, from 0 opens guest lectures, 1 events and 2 workshops; id is the row
     * within that table.
     */
    private EventDetailsActivity open(int from, long id) {
        Intent i = new Intent(ctx, EventDetailsActivity.class).putExtra("EXTRA_FROM", from).putExtra("EXTRA_EVENT_ID", id);
        return Robolectric.buildActivity(EventDetailsActivity.class, i).setup().get();
    }

    /**
     * Depth-first search of the view tree for the first Spinner, which is where the action bar's
     * list navigation shows its tabs; returns null if none is found.
     */
    private static Spinner spinner(View v) {
        if (v instanceof Spinner) return (Spinner) v;
        // The instanceof test in the loop condition ends the loop at once for views that aren't
        // groups.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            Spinner s = spinner(((ViewGroup) v).getChildAt(i));
            if (s != null) return s;
        }
        return null;
    }

    /** Asserts the title and the tab names, then opens each tab and checks the WebView shows its text. */
    private void assertTabs(EventDetailsActivity a, String title, String... tabsAndTexts) {
        assertEquals(title, a.getTitle().toString());
        Spinner sp = spinner(a.getWindow().getDecorView());
        // The arguments alternate tab name and expected text, so there are half as many tabs as
        // arguments.
        assertEquals(tabsAndTexts.length / 2, sp.getAdapter().getCount());
        WebView web = (WebView) a.findViewById(R.id.webView_event_detail_discription);
        for (int i = 0; i < sp.getAdapter().getCount(); i++) {
            TextView t = (TextView) sp.getAdapter().getView(i, null, sp).findViewById(android.R.id.text1);
            assertEquals(tabsAndTexts[2 * i], t.getText().toString());
            // Selecting a navigation item runs the activity's listener, and idling then lets the
            // WebView's load complete before it is read.
            a.getSupportActionBar().setSelectedNavigationItem(i);
            shadowOf(Looper.getMainLooper()).idle();
            // contains is used because the loaded data wraps the section's HTML in more markup.
            assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains(tabsAndTexts[2 * i + 1]));
        }
    }

    @Test
    public void showsDetailsOfEventGuestLectureAndWorkshop() {
        assertTabs(event(1), "Robowars", "Introduction", "Build a combat robot.", "Judging Criteria", "Damage dealt");

        DbMethods.CreateTableGuestLectures(db);
        DbMethods.InsertGuestLectures(db, row("name", "Dr. Asha Rao", "pic", TestSupport.server().base() + "/images/guest1.png",
                "content", "<p>Space scientist.</p>"));
        EventDetailsActivity guest = open(0, 1);
        assertTabs(guest, "Dr. Asha Rao", "Description", "Space scientist.");
        // The guest picture view is shown only on the guest lecture screen.
        assertEquals(View.VISIBLE, guest.findViewById(R.id.imageViewGuest).getVisibility());

        DbMethods.CreateTableWorkshop(db);
        DbMethods.InsertWorkshops(db, row("name", "Android Development", "amount", "Rs 800", "introduction", "<p>Ship an app.</p>",
                "content", "<ul><li>Layouts</li></ul>", "details", "<p>Lecture hall 1</p>"));
        // The workshop's amount field gets no tab; only introduction, content and details do.
        assertTabs(open(2, 1), "Android Development", "Introduction", "Ship an app.", "Content", "Layouts",
                "Details", "Lecture hall 1");
    }

    private AlertDialog dialog() {
        // ProgressDialog is a subclass of AlertDialog, so waiting until the latest dialog is not
        // one skips past the progress shown during a request.
        waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private void fill(AlertDialog d, int field, String text) {
        ((EditText) d.findViewById(field)).setText(text);
    }

    @Test
    public void alreadyRegisteredStartsTeamFormOrSaysNotStarted() {
        // With the flag set, registering skips the details dialog and goes straight to the team
        // form.
        prefs.edit().putBoolean("PREFS_EVENT_INDIVIDUAL_REGISTERED", true).commit();
        EventDetailsActivity a = event(1);
        a.findViewById(R.id.action_register).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(EventRegistrationActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Robowars", next.getStringExtra("EXTRA_EVENT_NAME"));
        // The maximum team size is taken from col_event_mem, which is 3 for Robowars.
        assertEquals(3, next.getIntExtra("EXTRA_MAX_MEMBERS", 0));

        a = open(1, 2);
        a.findViewById(R.id.action_register).performClick();
        // For the Paper Plane row the toast is the string resource followed by a space and the
        // event name, and no activity starts.
        assertEquals(ctx.getString(R.string.registration_not_started) + " Paper Plane", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void checksThenRegistersThroughDetailsDialog() {
        TestSupport.server();
        // The stored profile prefills the dialog, but it has no last name on purpose, for the
        // server check below.
        prefs.edit().putString("email", "kiran@example.org").putString("fname", "Ravi").putString("password", "pw6")
                .putString("contact", "98765").commit();
        EventDetailsActivity a = event(1);
        View register = a.findViewById(R.id.action_register);
        register.performClick();
        AlertDialog d = dialog();
        assertEquals("kiran@example.org", ((EditText) d.findViewById(R.id.etEmail)).getText().toString());
        // College, city and year are still blank, so the first submit stops at the empty-fields
        // check; the dialog stays open and is reused.
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(ctx.getString(R.string.empty_fields), ShadowToast.getTextOfLatestToast());
        // "other" differs from the stored password pw6, which triggers the mismatch toast.
        fill(d, R.id.etConfPass, "other");
        fill(d, R.id.etCollege, "IIT");
        fill(d, R.id.etCity, "Varanasi");
        fill(d, R.id.etYear, "2");
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(ctx.getString(R.string.unmatched_password), ShadowToast.getTextOfLatestToast());
        // No last name stored: the server refuses and its message[2] is shown.
        fill(d, R.id.etConfPass, "pw6");
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The server's refusal is shown in a new alert dialog, and the registered flag stays
        // false.
        assertEquals("last_name is required", shadowOf(dialog()).getMessage().toString());
        assertFalse(prefs.getBoolean("PREFS_EVENT_INDIVIDUAL_REGISTERED", false));

        prefs.edit().putString("lname", "Kumar").commit();
        // The same button opens a fresh dialog once the last name is stored.
        register.performClick();
        d = dialog();
        // An e-mail that differs from the stored one is kept as PREFS_ALTERNATE_EMAIL after
        // success.
        fill(d, R.id.etEmail, "kiran.alt@example.org");
        fill(d, R.id.etConfPass, "pw6");
        fill(d, R.id.etCollege, "IIT");
        fill(d, R.id.etCity, "Varanasi");
        fill(d, R.id.etYear, "2");
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> prefs.getBoolean("PREFS_EVENT_INDIVIDUAL_REGISTERED", false));
        assertEquals(ctx.getString(R.string.server_registered), ShadowToast.getTextOfLatestToast());
        assertEquals("kiran.alt@example.org", prefs.getString("PREFS_ALTERNATE_EMAIL", ""));
        assertEquals(EventRegistrationActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        // The server now knows the typed e-mail: checking it stores the flag and that e-mail.
        prefs.edit().putBoolean("PREFS_EVENT_INDIVIDUAL_REGISTERED", false).putString("email", "kiran.alt@example.org")
                .putString("PREFS_ALTERNATE_EMAIL", "").commit();
        // The flag is false and the stored e-mail is now known to the server, so the click checks
        // it without a dialog and then opens the team form.
        register.performClick();
        waitFor(() -> prefs.getBoolean("PREFS_EVENT_INDIVIDUAL_REGISTERED", false));
        assertEquals("kiran.alt@example.org", prefs.getString("PREFS_ALTERNATE_EMAIL", ""));
        assertEquals("Robowars", shadowOf(a).getNextStartedActivity().getStringExtra("EXTRA_EVENT_NAME"));
    }

    @Test
    public void sharesEventAfterLogin() {
        EventDetailsActivity a = event(1);
        // Sharing first shows the login toast and then an input dialog for the message.
        a.findViewById(R.id.action_share).performClick();
        assertEquals(ctx.getString(R.string.facebook_login), ShadowToast.getTextOfLatestToast());
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        fill(d, R.id.editTextDialogUserInput, "See you at Robowars");
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the posted result so the success toast is shown before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Posted successfully.", ShadowToast.getTextOfLatestToast());
        // link is read straight from the activity's field, which the test can reach from the same
        // package.
        assertEquals("www.fest.example/event/#/Robowars/Robowars", a.link);
    }
}
