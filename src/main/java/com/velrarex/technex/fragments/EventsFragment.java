/*
 * Shows the main events in a grid backed by a local SQLite table that is built from a JSON
 * download. checkUpdate reads the "SHDPFEventUpdate" preference. A value of 2 fills the grid
 * straight from the database, and any other value starts GetEvents. GetEvents posts to the server
 * off the UI thread. Its onPostExecute then scans every data object to collect column names,
 * creates the table, inserts one row per sub-event, sets the flag to 2 and refills the grid.
 * Clicking a cell queries that main event's sub-events to choose between the details screen and
 * the list screen. Receiver runs the same download from a broadcast, with no progress dialog. The
 * task writes the fragment's fields db, jsonStr and the per-row strings.
 */
package com.velrarex.technex.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.velrarex.technex.R;
import com.velrarex.technex.activities.EventDetailsActivity;
import com.velrarex.technex.activities.EventsListActivity;
import com.velrarex.technex.adapters.EventAdapter;
import com.velrarex.technex.constants.Constants;
import com.velrarex.technex.constants.DbConstants;
import com.velrarex.technex.constants.JSONConstants;
import com.velrarex.technex.db.DatabaseHelper;
import com.velrarex.technex.db.DbMethods;
import com.velrarex.technex.gcm.WakeLocker;
import com.velrarex.technex.utils.ServiceHandler;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventsFragment extends Fragment implements Constants, DbConstants, JSONConstants, AdapterView.OnItemClickListener{
	
	/**
	 * Opened either by checkUpdate when the flag is 2 or by onPostExecute. onItemClick and
	 * onDestroy both use it, so it is null until one of those paths has opened it.
	 */
	private SQLiteDatabase db;
	DatabaseHelper mHelper;
	JSONArray main_event = null;
	GridView gridView;
	private ProgressDialog pDialog;
	/**
	 * 2 means a download has filled the events table; any other value, including the default 0,
	 * means it must be fetched.
	 */
	public int deviceStatus = 0;
	/**
	 * jsonStr is written in doInBackground and read in onPostExecute; AsyncTask runs these in that
	 * order. The other four strings hold the current sub-event's values during insertion.
	 */
	String jsonStr, name, maxMembers, noOfSubEvents, event;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_events, container, false);
		gridView = (GridView) view.findViewById(R.id.gridView);
		gridView.setOnItemClickListener(this);
		// gridView must be assigned before this call, because both branches of checkUpdate end by
		// setting its adapter.
		checkUpdate();
		setHasOptionsMenu(true);
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			// The catch also covers the case where no database was ever opened and db is still
			// null.
			db.close();	
		} catch (Exception e) {
		}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	private void checkUpdate() {
		SharedPreferences myprefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		deviceStatus = myprefs.getInt("SHDPFEventUpdate", 0);
		// First run example: the flag is absent, so it reads as 0, and the download starts.
		if (deviceStatus != 2) {
			new GetEvents(false, getActivity()).execute();
		} else {
			try {
				mHelper = new DatabaseHelper(getActivity());
				db = mHelper.getWritableDatabase();
				EventAdapter eventAdapter = new EventAdapter(getActivity(), DbMethods.queryAllMainEvents(db), FROM_EVENT);
				gridView.setAdapter(eventAdapter);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		// Clearing first leaves refresh as the only item in this menu.
		menu.clear();
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.menu_refresh, menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch(item.getItemId()) {
		case R.id.refresh:
				// Refresh downloads whatever the flag says, rebuilding the table from fresh JSON.
				new GetEvents(false, getActivity()).execute();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView, android.view.View, int, long)
	 * Method to open EventDetailsActivity for sub_events which has only one entry
	 * Else, it opens EventsListActivity 
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long sid) {
		Intent eventslist = new Intent(getActivity(), EventsListActivity.class);
		eventslist.putExtra("EXTRA_EVENT_ID", sid);
		String subname = "", eid = "";
		// With no sub-event rows, count stays 0 and subname and eid stay empty. The second test
		// below then matches, because "" equals "", so the details screen opens.
		int count = 0;
		// The loop keeps only the last row's values. Every row of one main event was inserted with
		// the same col_event_num and col_event_main, so only subname depends on which row comes
		// last.
		Cursor cursor = DbMethods.querySubEventByMainId(db, sid);
		if (cursor.moveToFirst()) {
			do {
				subname = cursor.getString(cursor.getColumnIndex("cole_event_name"));
				count = Integer.parseInt(cursor.getString(cursor.getColumnIndex("col_event_num")));
				eid = cursor.getString(cursor.getColumnIndex("col_event_main"));
			} while (cursor.moveToNext());
		}
		cursor.close();
		Intent eventdetails = new Intent(getActivity(), EventDetailsActivity.class);
		eventdetails.putExtra("EXTRA_EVENT_ID", sid);
		eventdetails.putExtra("EXTRA_FROM", FROM_EVENT);
		// Example: one sub-event named "Coming Soon..." opens details, and one sub-event named
		// exactly like its main event also opens details. Two or more sub-events, or a single one
		// with another name, open the list with the main event name. Request codes 14 and 12 tell
		// the two launches apart.
		if ((count < 2) && subname.contains("Coming Soon...")) {
			startActivityForResult(eventdetails, 14);
		} else if ((count < 2) && !(subname.contains("Coming Soon...")) && (subname.contentEquals(eid))) {
			startActivityForResult(eventdetails, 14);
		} else {
			eventslist.putExtra("EXTRA_EVENT_NAME", eid);
			startActivityForResult(eventslist, 12);
		}
	}

	/**
	 * A linear scan, so a key that differs from an existing column only in letter case does not
	 * add a second column.
	 */
	public boolean containsCaseInsensitive(String column_name, List<String> event_db_columns) {
		for (String col_name : event_db_columns) {
			if (col_name.equalsIgnoreCase(column_name))
				return true;
		}
		return false;
	}

	/**
	 * Builds an unattached fragment only to reach the inner task; passing true keeps the task away
	 * from the progress dialog.
	 */
	public static class Receiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			intent.getExtras().getString("message");
			WakeLocker.acquire(context);
			new EventsFragment().new GetEvents(true, context).execute();
		}
	}

	public class GetEvents extends AsyncTask<Void, Void, Void> {

		/**
		 * True when started by Receiver; the progress dialog is then neither created nor
		 * dismissed.
		 */
		boolean isFromReceiver;
		Context c;

		GetEvents(boolean isFromReceiver, Context c) {
			this.isFromReceiver = isFromReceiver;
			this.c = c;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Only a user-started run shows the dialog, since it needs the fragment's activity.
			if (!isFromReceiver) {
				pDialog = new ProgressDialog(getActivity());
				pDialog.setMessage("Please wait...");
				pDialog.setCancelable(false);
				pDialog.setIcon(R.drawable.ic_launcher);
				pDialog.show();
			}
		}

		@Override
		protected Void doInBackground(Void... params0) {
			ServiceHandler sh = new ServiceHandler();
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("passkey", "YOUR_PASSKEY"));
			// A null result is treated as no data in onPostExecute.
			jsonStr = sh.makeServiceCall("http://www.festsite.example/android/event_json_new/", ServiceHandler.POST, params);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Evaluation stops at the first test, so pDialog is never touched on receiver runs.
			if (!isFromReceiver && pDialog.isShowing())
				pDialog.dismiss();
			if (jsonStr != null) {
				try {
					JSONObject jsonObj = new JSONObject(jsonStr);
					main_event = jsonObj.getJSONArray("main_event");
					// The four fixed columns are listed first, so they exist even when no data
					// object has any keys.
					ArrayList<String> event_db_columns = new ArrayList<String>();
					event_db_columns.add("cole_event_name");
					event_db_columns.add("col_event_main");
					event_db_columns.add("col_event_num");
					event_db_columns.add("col_event_mem");

					/*
					 * 'event_db_columns' will contain the name of every possible entry in common. It is used for creating the events table.  
					 */
					for (int i = 0; i < main_event.length(); i++) {
						JSONObject evnts = main_event.getJSONObject(i);
						JSONArray sbev = evnts.getJSONArray("sub_event");
						for (int j = 0; j < sbev.length(); j++) {
							JSONObject subevnt = sbev.getJSONObject(j);
							JSONArray data = subevnt.getJSONArray("data");
							for (int k = 0; k < data.length(); k++) {
								JSONObject mainobj = data.getJSONObject(k);
								@SuppressWarnings("unchecked")
								Iterator<String> itr = mainobj.keys();
								while (itr.hasNext()) {
									String str_next = itr.next();
									if (!(containsCaseInsensitive(DbMethods.encode(str_next), event_db_columns))) {
										event_db_columns.add(DbMethods.encode(str_next));
									}
								}
							}
						}
					}

					//  Creating the table.
					DatabaseHelper mHelper = new DatabaseHelper(c);
					db = mHelper.getWritableDatabase();
					// The table gets the full column list before any insert, because each row may
					// use any column from the union.
					DbMethods.createNewTable(db, event_db_columns);
					
					
					//  Inserting events from arraylist one by one in events table.
					
					LinkedHashMap<String, String> event_data = new LinkedHashMap<String, String>();
					for (int i = 0; i < main_event.length(); i++) {
						JSONObject evnts = main_event.getJSONObject(i);
						event = evnts.getString("event");
						JSONArray sbev = evnts.getJSONArray("sub_event");
						for (int j = 0; j < sbev.length(); j++) {
							JSONObject subevnt = sbev.getJSONObject(j);
							// Example: a main event with 3 sub-events writes "3" into each of its
							// 3 rows; onItemClick reads this value as count.
							noOfSubEvents = String.valueOf(sbev.length());
							name = subevnt.getString("name").trim();
							maxMembers = subevnt.getString("mem").trim();
							event_data.clear();
							event_data.put("cole_event_name", name);
							event_data.put("col_event_main", event);
							event_data.put("col_event_num", noOfSubEvents);
							event_data.put("col_event_mem", maxMembers);
							JSONArray data = subevnt.getJSONArray("data");
							for (int k = 0; k < data.length(); k++) {
								JSONObject json_data = data.getJSONObject(k);
								@SuppressWarnings("unchecked")
								Iterator<String> itr = json_data.keys();
								while (itr.hasNext()) {
									String key = itr.next();
									String value = json_data.getString(key);
									event_data.put(DbMethods.encode(key), value);
								}
							}
							// One row per sub-event: the fixed columns plus the merged data keys.
							DbMethods.InsertEvents(db, event_data);
						}
					}

					//  Updating SharedPreferences.
					SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(c).edit();
					// Written only after every row is inserted, and cleared by a failed parse, so
					// the next start downloads again.
					e.putInt("SHDPFEventUpdate", 2);
					e.commit();
					// The grid is refilled from the rows just stored, not from the parsed JSON.
					mHelper = new DatabaseHelper(getActivity());
					db = mHelper.getWritableDatabase();
					EventAdapter eventAdapter = new EventAdapter(getActivity(), DbMethods.queryAllMainEvents(db), FROM_EVENT);
					gridView.setAdapter(eventAdapter);
				} catch (JSONException e) {
					// The table may already be recreated, so the next visit must download again.
					e.printStackTrace();
					PreferenceManager.getDefaultSharedPreferences(c).edit().putInt("SHDPFEventUpdate", 0).commit();
					Toast.makeText(c, "No data!", Toast.LENGTH_SHORT).show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				// A null response leaves both the table and the flag untouched.
				Toast.makeText(c, "No data!", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
