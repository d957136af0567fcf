/*
 * Hosts an EventsListFragment in the drawer layout and hands it the selected event's id; the
 * activity title is the event name from the launching intent.
 */
package com.velrarex.technex.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.velrarex.technex.R;
import com.velrarex.technex.constants.Constants;
import com.velrarex.technex.fragments.EventsListFragment;

public class EventsListActivity extends BaseActivity implements Constants {
	long mainEventId;
	String mainEventName;
	private String[] navMenuTitles;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.drawer);

		navMenuTitles = getResources().getStringArray(R.array.nav_drawer_items);
		set(navMenuTitles, null);


		Intent received = getIntent();
		// A missing id extra defaults to 1, which is then passed on to the fragment.
		mainEventId = received.getLongExtra("EXTRA_EVENT_ID", 1);
		mainEventName = received.getStringExtra("EXTRA_EVENT_NAME");

		setTitle(mainEventName);

		FragmentManager fm = getSupportFragmentManager();
		// The id reaches the fragment through its arguments bundle, which the framework keeps when
		// the fragment is recreated.
		Bundle bundle = new Bundle();
		bundle.putLong("EXTRA_EVENT_ID", mainEventId);
		EventsListFragment fragment = new EventsListFragment();
		fragment.setArguments(bundle);
		FragmentTransaction ft = fm.beginTransaction();
		// After rotation the saved fragment is restored, so the fragment is added on a first
		// create only.
		if (savedInstanceState == null) {
			ft.add(R.id.content_frame, fragment);
			ft.commit();
		}
	}
}
