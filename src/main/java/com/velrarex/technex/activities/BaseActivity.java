package com.velrarex.technex.activities;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.velrarex.technex.R;
import com.velrarex.technex.constants.Constants;

/**
 * Activity with the navigation drawer of its own layout (drawer_layout with list_slidermenu).
 */
public class BaseActivity extends ActionBarActivity {

	protected DrawerLayout mDrawerLayout;
	protected ListView mDrawerList;
	private ActionBarDrawerToggle mDrawerToggle;

	/**
	 * Fills the drawer with the titles and adds its toggle. The icons are not drawn; every caller
	 * passes null.
	 */
	public void set(String[] navMenuTitles, TypedArray navMenuIcons) {
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerList = (ListView) findViewById(R.id.list_slidermenu);
		mDrawerList.setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, navMenuTitles));
		mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				displayView(position);
				mDrawerLayout.closeDrawer(mDrawerList);
			}
		});

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,
				R.string.drawer_open, R.string.drawer_close);
		mDrawerLayout.setDrawerListener(mDrawerToggle);
	}

	/**
	 * Workshops and Kaagaz have their own activities; every other item is shown by
	 * TechnexActivity, brought forward on that item.
	 */
	protected void displayView(int position) {
		Intent intent;
		if (position == Constants.WORKSHOPS) {
			intent = new Intent(this, WorkshopsActivity.class);
		} else if (position == Constants.KAAGAZ) {
			intent = new Intent(this, KaagazActivity.class);
		} else {
			intent = new Intent(this, TechnexActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.putExtra("EXTRA_DRAWER_POSITION", position);
		}
		startActivity(intent);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		if (mDrawerToggle != null)
			mDrawerToggle.syncState();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (mDrawerToggle != null)
			mDrawerToggle.onConfigurationChanged(newConfig);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The toggle takes only the home button; other items go on to the fragments.
		if (mDrawerToggle != null && mDrawerToggle.onOptionsItemSelected(item))
			return true;
		return super.onOptionsItemSelected(item);
	}
}
