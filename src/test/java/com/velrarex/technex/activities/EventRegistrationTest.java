/*
 * Drives the event registration screen in Robolectric against the server that TestSupport.server()
 * starts. Participant accounts are first created through ServiceHandler. A form is then built for
 * an event, its email fields are filled, and its last child is clicked. The first test checks the
 * title, the locked leader email taken from preferences, the listing of unregistered team members,
 * and the success dialog that finishes the activity. The second test checks the toast for a form
 * with no emails.
 */
package com.velrarex.technex.activities;

import static com.velrarex.technex.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.velrarex.technex.R;
import com.velrarex.technex.TestSupport;
import com.velrarex.technex.utils.ServiceHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EventRegistrationTest {

    private final Context ctx = RuntimeEnvironment.getApplication();

    /**
     * Sends one sign-up request. The array holds keys at even indexes and their values at odd
     * ones, so its length must stay even or f[i + 1] runs past the end.
     */
    private static void participant(String email) {
        List<NameValuePair> p = new ArrayList<NameValuePair>();
        String[] f = {"email", email, "password", "pw", "conf_password", "pw", "phone_no", "98765", "first_name", "Ravi",
                "last_name", "Kumar", "college", "IIT", "city", "Varanasi", "year", "2"};
        for (int i = 0; i < f.length; i += 2) p.add(new BasicNameValuePair(f[i], f[i + 1]));
        // The result is not checked. The registration test relies on these accounts existing,
        // because only the address never signed up is reported as unregistered.
        new ServiceHandler().makeServiceCall("https://www.fest.example/android/register/", 2, p);
    }

    /**
     * setup() runs the activity through create, start and resume, so the form is already built
     * from the two extras when this returns.
     */
    private EventRegistrationActivity open(String event, int members) {
        Intent i = new Intent(ctx, EventRegistrationActivity.class).putExtra("EXTRA_EVENT_NAME", event)
                .putExtra("EXTRA_MAX_MEMBERS", members);
        return Robolectric.buildActivity(EventRegistrationActivity.class, i).setup().get();
    }

    /**
     * Clicks the last child of the form, which these tests use as the register button. If no
     * dialog has been shown yet, null is not a ProgressDialog either, so the wait ends at once.
     * The click must therefore show its progress dialog before it returns.
     */
    private static AlertDialog register(LinearLayout form) {
        form.getChildAt(form.getChildCount() - 1).performClick();
        waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void registersTeamOrListsUnregisteredMembers() {
        TestSupport.server();
        participant("lead@example.org");
        participant("member@example.org");
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putString("PREFS_ALTERNATE_EMAIL", "lead@example.org").commit();
        EventRegistrationActivity a = open("Hackathon", 3);
        assertEquals("Hackathon", a.getTitle().toString());
        LinearLayout form = (LinearLayout) a.findViewById(R.id.llEventRegistration);
        // With a maximum of 3 members the form holds 3 email fields plus the button, giving 4
        // children.
        assertEquals(4, form.getChildCount());
        EditText first = (EditText) form.getChildAt(0);
        assertEquals("lead@example.org", first.getText().toString());
        // The first field is prefilled from PREFS_ALTERNATE_EMAIL and disabled, so the leader's
        // address cannot be edited.
        assertFalse(first.isEnabled());
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS,
                ((EditText) form.getChildAt(1)).getInputType());
        ((EditText) form.getChildAt(1)).setText("member@example.org");
        ((EditText) form.getChildAt(2)).setText("nobody.team@example.org");

        // lead and member were signed up, but nobody.team was not, so only that address appears in
        // the message.
        AlertDialog d = register(form);
        assertEquals("Members not registered", shadowOf(d).getTitle().toString());
        assertEquals("Team member(s) with emails: \n  nobody.team@example.org", shadowOf(d).getMessage().toString());

        ((EditText) form.getChildAt(2)).setText("");
        // Once the third field is empty, the same click registers the team.
        d = register(form);
        assertEquals("Congratulations!", shadowOf(d).getTitle().toString());
        // matches takes a regex, so the dot before the team ID is escaped. The ID must be TX
        // followed by one or more digits.
        assertTrue(shadowOf(d).getMessage().toString().matches(
                ctx.getString(R.string.registered_on_event) + " Hackathon\\. Your Team ID is TX\\d+"));
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work the button click posted, so that isFinishing reflects it.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.isFinishing());
    }

    @Test
    public void allEmailsEmpty() {
        TestSupport.server();
        LinearLayout form = (LinearLayout) open("Code Sprint", 1).findViewById(R.id.llEventRegistration);
        // No alternate email is stored in this test, so the one field is empty. Child 1 is the
        // button.
        form.getChildAt(1).performClick();
        // The toast may be shown only after work off the calling thread, so the test waits for it.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("All emails are empty!!!", ShadowToast.getTextOfLatestToast());
    }
}
