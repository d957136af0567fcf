package com.velrarex.technex.fragments;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ListView;

import com.velrarex.technex.activities.EventDetailsActivity;
import com.velrarex.technex.adapters.SubEventsAdapter;
import com.velrarex.technex.constants.Constants;
import com.velrarex.technex.db.DatabaseHelper;
import com.velrarex.technex.db.DbMethods;

/**
 * Sub-events of the main event whose row id is the argument EXTRA_EVENT_ID.
 */
public class EventsListFragment extends ListFragment implements Constants {

	SQLiteDatabase db;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		db = new DatabaseHelper(getActivity()).getWritableDatabase();
		long mainEventId = getArguments().getLong("EXTRA_EVENT_ID");
		setListAdapter(new SubEventsAdapter(getActivity(),
				DbMethods.querySubEventByMainId(db, mainEventId), FROM_EVENT));
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		Intent eventdetails = new Intent(getActivity(), EventDetailsActivity.class);
		eventdetails.putExtra("EXTRA_EVENT_ID", id);
		eventdetails.putExtra("EXTRA_FROM", FROM_EVENT);
		startActivity(eventdetails);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (db != null)
			db.close();
	}
}
