/*
 * Exercises sign-up. UserLoginActivity saves the form to the default SharedPreferences and hands
 * over to GCMLoginActivity with a "stage" extra. GCMIntentService records the registration id, and
 * the user is then posted to the festival server. The prefs flags "data", "gcmserver" and
 * "thirdserver" mark how far sign-up has got, and they decide where a newly built activity
 * resumes. The connectivity shadow is set to null and back to the saved network to drive the
 * offline paths. answerStatus shows whether the server knows a user by e-mail.
 */
package com.velrarex.technex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.google.android.gcm.GCMRegistrar;
import com.velrarex.technex.activities.TechnexActivity;
import com.velrarex.technex.activities.UserLoginActivity;
import com.velrarex.technex.gcm.GCMLoginActivity;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The sign-up form and its resume; GCM and user-server registration. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private Context ctx;
    private SharedPreferences prefs;
    private ConnectivityManager cm;
    private NetworkInfo online;

    @Before
    public void setUp() {
        TestSupport.server();
        ctx = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network present at start is saved, so a test that sets it to null can restore the
        // same one.
        online = cm.getActiveNetworkInfo();
    }

    @Test
    public void signUpRefusesEmptyFieldThenSavesAndHandsOverToStage1() {
        // The saved "email" must equal this account's name, as the later assertion checks, so the
        // account has to exist before the activity is built.
        shadowOf(AccountManager.get(ctx)).addAccount(new Account("asha@example.org", "com.google"));
        UserLoginActivity a = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
        TestSupport.waitFor(() -> true);
        text(a, R.id.fnamefld, "Asha");
        text(a, R.id.lnamefld, "Rao");
        text(a, R.id.passwrodfld, "pw");
        // With the contact field still empty, the click shows the "Fields can't be empty!" dialog
        // and nothing is saved, so "data" stays false.
        a.findViewById(R.id.registerbtn).performClick();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Fields can't be empty!", shadowOf(d).getTitle());
        assertFalse(prefs.getBoolean("data", false));

        // Filling the last field lets the same click hide the form, save every field and hand over
        // to stage 1.
        text(a, R.id.contactfld, "98765");
        a.findViewById(R.id.registerbtn).performClick();
        assertEquals("Registering...", ((TextView) a.findViewById(R.id.txttryagain)).getText().toString());
        assertEquals(View.GONE, a.findViewById(R.id.fnamefld).getVisibility());
        assertTrue(prefs.getBoolean("data", false));
        assertEquals("asha@example.org", prefs.getString("email", null));
        assertEquals("98765", prefs.getString("contact", null));
        assertStage(a, 1);
    }

    @Test
    public void savedFormResumesAtItsStage() {
        // With only "data" set, a new activity skips the form and goes straight to stage 1.
        prefs.edit().putBoolean("data", true).commit();
        UserLoginActivity a = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
        assertEquals(View.GONE, a.findViewById(R.id.fnamefld).getVisibility());
        assertStage(a, 1);

        // Adding "gcmserver" while offline shows the retry button with the no-connection text.
        // After the network is restored, the retry hands over to stage 2.
        prefs.edit().putBoolean("gcmserver", true).commit();
        shadowOf(cm).setActiveNetworkInfo(null);
        a = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
        assertEquals(View.VISIBLE, a.findViewById(R.id.btntryagain).getVisibility());
        assertEquals("No internet connection", ((TextView) a.findViewById(R.id.txttryagain)).getText().toString());
        shadowOf(cm).setActiveNetworkInfo(online);
        a.findViewById(R.id.btntryagain).performClick();
        assertStage(a, 2);

        // Once "thirdserver" is set as well, sign-up counts as done, and the activity opens the
        // main screen and finishes.
        prefs.edit().putBoolean("thirdserver", true).commit();
        a = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
        assertStarted(a, TechnexActivity.class);
        assertTrue(a.isFinishing());
    }

    @Test
    public void stage0ResetsFormAndStage1WithoutIdAsksGcm() {
        prefs.edit().putBoolean("data", true).commit();
        // Stage 0 clears "data" and returns to the form. The default of true in getBoolean makes
        // the check fail if the key were left unset rather than written false.
        assertStarted(gcmLogin(0), UserLoginActivity.class);
        assertFalse(prefs.getBoolean("data", true));

        // Stage 1 with no stored registration id starts GCM registration, goes on to the main
        // screen and leaves "gcmserver" false.
        assertStarted(gcmLogin(1), TechnexActivity.class);
        assertTrue(GCMRegistrar.isRegistrationPending(ctx));
        assertFalse(prefs.getBoolean("gcmserver", true));
    }

    @Test
    public void stage1WithIdPostsUserToServerRetryingWhenOffline() {
        register("reg-meena");
        // The server refuses a user without e-mail: the flag stays unset.
        assertFalse(prefs.getBoolean("thirdserver", false));
        profile("meena@example.org");

        // Offline at stage 1 with an id, the flag and the id are saved, but the user post waits
        // behind the retry button.
        shadowOf(cm).setActiveNetworkInfo(null);
        GCMLoginActivity a = gcmLogin(1);
        assertTrue(prefs.getBoolean("gcmserver", false));
        assertEquals("reg-meena", prefs.getString("regid", null));
        TextView retry = (TextView) a.findViewById(R.id.gcmtryagain);
        assertEquals(View.VISIBLE, retry.getVisibility());
        assertEquals("No internet connection", retry.getText().toString());
        assertEquals(View.VISIBLE, a.findViewById(R.id.btngcmtryagain).getVisibility());

        shadowOf(cm).setActiveNetworkInfo(online);
        // The retry posts the user, which sets "thirdserver". The server then knows the e-mail, so
        // answering no longer returns 203.
        a.findViewById(R.id.btngcmtryagain).performClick();
        assertEquals("Registering...", retry.getText().toString());
        TestSupport.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertStarted(a, TechnexActivity.class);
        assertTrue(prefs.getBoolean("thirdserver", false));
        assertFalse(answerStatus("meena@example.org").contains("203"));
    }

    @Test
    public void gcmRegistrationRegistersUserAndUnregistrationDropsIt() {
        profile("ravi@example.org");
        // Before registration the server does not know this user, so it answers 203.
        assertTrue(answerStatus("ravi@example.org").contains("203"));
        register("reg-ravi");
        TestSupport.waitFor(() -> prefs.getBoolean("thirdserver", false));
        assertTrue(prefs.getBoolean("gcmserver", false));
        assertEquals("reg-ravi", prefs.getString("regid", null));
        assertFalse(answerStatus("ravi@example.org").contains("203"));

        // A REGISTRATION intent carrying "unregistered" makes the service drop the user on the
        // server and clear GCMRegistrar's stored id.
        deliver(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("unregistered", "x"));
        TestSupport.waitFor(() -> answerStatus("ravi@example.org").contains("203"));
        assertEquals("", GCMRegistrar.getRegistrationId(ctx));
    }

    /**
     * Only the e-mail varies between calls. It is the key the server and answerStatus use to
     * identify the user.
     */
    private void profile(String email) {
        prefs.edit().putString("fname", "Ravi").putString("lname", "K").putString("email", email)
                .putString("password", "pw").putString("contact", "123").commit();
    }

    private void register(String regId) {
        // Returns only when both GCMRegistrar and the "regid" pref hold the id, so later
        // assertions do not race the service's work.
        deliver(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", regId));
        TestSupport.waitFor(() -> regId.equals(GCMRegistrar.getRegistrationId(ctx))
                && regId.equals(prefs.getString("regid", null)));
    }

    private static void deliver(Intent intent) {
        // create followed by startCommand(0, 1) hands the intent to the service as a first start
        // with no flags, without going through a broadcast.
        Robolectric.buildService(GCMIntentService.class, intent).create().startCommand(0, 1);
    }

    private GCMLoginActivity gcmLogin(int stage) {
        Intent i = new Intent(ctx, GCMLoginActivity.class).putExtra("stage", stage);
        // setup drives the activity to the resumed state before it is returned, so the stage
        // handling has run by the time the caller asserts.
        return Robolectric.buildActivity(GCMLoginActivity.class, i).setup().get();
    }

    private static void text(Activity a, int id, String s) {
        ((TextView) a.findViewById(id)).setText(s);
    }

    private static void assertStage(Activity a, int stage) {
        // Peeking waits for the hand-over without using up the intent, so assertStarted can still
        // take it.
        TestSupport.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent next = assertStarted(a, GCMLoginActivity.class);
        assertEquals(stage, next.getIntExtra("stage", -1));
        assertTrue(a.isFinishing());
    }

    private static Intent assertStarted(Activity a, Class<?> cls) {
        // getNextStartedActivity removes the intent it returns, so each call sees the next start.
        // A null intent fails the test with a NullPointerException.
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return next;
    }

    /** Answers Q1 as the user: the server replies 203 for a user it does not know. */
    private static String answerStatus(String email) {
        try {
            URL url = new URL(TestSupport.server().base() + "/q/answer.php");
            HttpURLConnection c = (HttpURLConnection) url.openConnection();
            c.setDoOutput(true);
            // setDoOutput makes the request a POST with this raw form body. The "\\A" delimiter
            // returns the whole reply as a single token.
            c.getOutputStream().write(("email=" + email + "&code=Q1&answer=42").getBytes("UTF-8"));
            return new Scanner(c.getInputStream()).useDelimiter("\\A").next();
        } catch (Exception e) {
            // Wrapped unchecked, so the helper can be called inside waitFor conditions and
            // assertions with no throws clause.
            throw new RuntimeException(e);
        }
    }
}
