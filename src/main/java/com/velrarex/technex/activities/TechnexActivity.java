package com.velrarex.technex.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Menu;

import com.velrarex.technex.R;
import com.velrarex.technex.constants.Constants;
import com.velrarex.technex.db.DbMethods;
import com.velrarex.technex.fragments.AirShowFragment;
import com.velrarex.technex.fragments.EventsFragment;
import com.velrarex.technex.fragments.GuestLecFragment;
import com.velrarex.technex.fragments.OptionsFragment;
import com.velrarex.technex.fragments.QnAFragment;
import com.velrarex.technex.fragments.SponsorsFragment;

/**
 * Main screen: shows the fragment of the chosen drawer item in content_frame, Events first.
 */
public class TechnexActivity extends BaseActivity implements Constants {

	private String[] navMenuTitles;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.drawer);

		navMenuTitles = getResources().getStringArray(R.array.nav_drawer_items);
		set(navMenuTitles, null);
		// Folder where the guest lecture pictures are cached.
		DbMethods.makeDirectoryLive(this);

		displayView(getIntent().getIntExtra("EXTRA_DRAWER_POSITION", EVENTS));
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		displayView(intent.getIntExtra("EXTRA_DRAWER_POSITION", EVENTS));
	}

	@Override
	protected void displayView(int position) {
		Fragment fragment;
		switch (position) {
		case EVENTS:
			fragment = new EventsFragment();
			break;
		case GUEST_LECTURES:
			fragment = new GuestLecFragment();
			break;
		case SPONSORS:
			fragment = new SponsorsFragment();
			break;
		case 4: // Live
			fragment = new QnAFragment();
			break;
		case 5: // Air Show
			fragment = new AirShowFragment();
			break;
		case 7: // Options
			fragment = new OptionsFragment();
			break;
		default:
			// Workshops and Kaagaz open their own activities.
			super.displayView(position);
			return;
		}
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.content_frame, fragment).commit();
		setTitle(navMenuTitles[position]);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The fragments add their own refresh menus.
		super.onCreateOptionsMenu(menu);
		return true;
	}
}
