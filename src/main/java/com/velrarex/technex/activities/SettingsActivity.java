package com.velrarex.technex.activities;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.velrarex.technex.R;

/**
 * Reminder and notification sound check boxes, read by AlarmSetter and GCMIntentService.
 */
public class SettingsActivity extends PreferenceActivity {

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getString(R.string.title_activity_settings));
		addPreferencesFromResource(R.xml.settings);
	}
}
