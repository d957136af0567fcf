/*
 * Drives the main screen's options list and the settings screen under Robolectric. The first test
 * starts the main activity through MainScreenTest, takes the list of the shown ListFragment and
 * reads each row's label. It then clicks every row and pops the intent that click started. The
 * first four intents are matched to activity classes, and the last two are checked for their
 * actions and the app link. The second test builds SettingsActivity, taps one check box and reads
 * the state back from the preference objects and the default shared preferences.
 */
package com.velrarex.technex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;
import android.support.v4.app.ListFragment;
import android.widget.ListView;
import android.widget.TextView;

import com.velrarex.technex.activities.AboutUsActivity;
import com.velrarex.technex.activities.ContactsActivity;
import com.velrarex.technex.activities.FeedbackActivity;
import com.velrarex.technex.activities.SettingsActivity;
import com.velrarex.technex.activities.TechnexActivity;
import com.velrarex.technex.constants.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The options list and the settings screen. */
@RunWith(RobolectricTestRunner.class)
public class OptionsTest {

    /** Six rows; four open their screens, Share sends the app link through a chooser, Rate views it. */
    @Test
    public void optionsOpenScreensShareAndRate() {
        // Starts the local server if needed and sets technex.server before the activity is built,
        // so any request the main screen makes goes there.
        TestSupport.server();
        TechnexActivity a = MainScreenTest.start(7);
        ListView list = ((ListFragment) MainScreenTest.shown(a)).getListView();
        String[] labels = {"Contacts", "Settings", "Feedback", "About Us", "Share", "Rate"};
        Class<?>[] screens = {ContactsActivity.class, SettingsActivity.class, FeedbackActivity.class, AboutUsActivity.class};
        assertEquals(6, list.getAdapter().getCount());
        // Each click's intent is kept by row index, so Share (index 4) and Rate (index 5) can be
        // checked after the loop.
        Intent[] started = new Intent[6];
        for (int i = 0; i < 6; i++) {
            // A null convertView makes the adapter inflate a fresh row, and text1 is the platform
            // id of the row's label.
            TextView row = (TextView) list.getAdapter().getView(i, null, list).findViewById(android.R.id.text1);
            assertEquals(labels[i], row.getText().toString());
            // The view is null and the id is 0, so the click listener has only the position to
            // tell the rows apart.
            list.performItemClick(null, i, 0);
            // getNextStartedActivity removes the intent from the queue, so each click reads only
            // its own intent; a row that starts nothing yields null and fails below.
            started[i] = shadowOf(a).getNextStartedActivity();
            if (i < 4)
                assertEquals(screens[i].getName(), started[i].getComponent().getClassName());
        }
        // Share goes through a chooser, so the SEND intent sits inside it under EXTRA_INTENT.
        assertEquals(Intent.ACTION_CHOOSER, started[4].getAction());
        Intent send = started[4].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Constants.TECHNEX_APP_LINK, send.getStringExtra(Intent.EXTRA_TEXT));
        // Rate uses ACTION_VIEW with the link as its data URI rather than as an extra.
        assertEquals(Intent.ACTION_VIEW, started[5].getAction());
        assertEquals(Constants.TECHNEX_APP_LINK, started[5].getDataString());
    }

    /** Both check boxes default on; tapping one turns it off and writes its preference. */
    @Test
    public void settingsCheckBoxesDefaultOnAndTapWritesPreference() {
        SettingsActivity s = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Runs work posted to the main looper so the preference screen is ready before it is
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();
        String soundsKey = s.getString(R.string.key_notification_sounds);
        CheckBoxPreference reminder = (CheckBoxPreference) s.findPreference(s.getString(R.string.key_set_reminder));
        CheckBoxPreference sounds = (CheckBoxPreference) s.findPreference(soundsKey);
        // A fresh test has no stored values, so both boxes start from their defaults.
        assertTrue(reminder.isChecked() && sounds.isChecked());
        // Position 1 must be the sounds box: the asserts below show only sounds flips while
        // reminder stays on.
        s.getListView().performItemClick(null, 1, 1);
        assertFalse(sounds.isChecked());
        assertTrue(reminder.isChecked());
        // The default passed here is true, so false can only come from a value the tap wrote.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(s).getBoolean(soundsKey, true));
    }
}
