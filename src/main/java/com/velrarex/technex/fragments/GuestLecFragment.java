package com.velrarex.technex.fragments;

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
import com.velrarex.technex.adapters.EventAdapter;
import com.velrarex.technex.constants.Constants;
import com.velrarex.technex.constants.JSONConstants;
import com.velrarex.technex.db.DatabaseHelper;
import com.velrarex.technex.db.DbMethods;
import com.velrarex.technex.gcm.WakeLocker;
import com.velrarex.technex.utils.ServiceHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Grid of guest lectures stored in SQLite, downloaded once and then read locally.
 */
public class GuestLecFragment extends Fragment implements JSONConstants, Constants, AdapterView.OnItemClickListener {
	
    GridView gridView;
	private ProgressDialog pDialog;
	SharedPreferences myprefs;
	String jsonStr;
	int deviceStatus = 0;
	SharedPreferences.Editor editor;
	DatabaseHelper mHelper;
	SQLiteDatabase db;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_guest_lec, container, false);
		gridView = (GridView) view.findViewById(R.id.gridView);
		gridView.setOnItemClickListener(this);
		setHasOptionsMenu(true);
		checkUpdate();
		return view;
	}

	private void checkUpdate() {
		myprefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		// A stored value of 1 means the lectures table is filled; anything else, including 0,
		// downloads again.
		deviceStatus = myprefs.getInt("SHDPFGUESTLECTURES", 0);
		DatabaseHelper mHelper = new DatabaseHelper(getActivity());
		db = mHelper.getWritableDatabase();
		if (deviceStatus != 1) {
			new GetEvents(false, getActivity()).execute();
		} else {
			try {
				EventAdapter guestLectureAdapter = new EventAdapter(getActivity(), DbMethods.queryGuestLectures(db), FROM_GUEST_LECTURE);
				gridView.setAdapter(guestLectureAdapter);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			db.close();	
		} catch (Exception e) {
		}
	}

	@Override
	// Method to create the refresh menu.
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		menu.clear();
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.menu_refresh, menu);
	}

	@Override
	// Method for carrying the action associated to the refresh option.
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch(item.getItemId()) {
		case R.id.refresh:
			// Before refreshing, image files whose paths are stored with the lectures are deleted
			// so they are fetched again. Until a download has filled the table it does not exist,
			// and the refresh only downloads.
			Cursor cursor = myprefs.getInt("SHDPFGUESTLECTURES", 0) == 1 ? DbMethods.queryGuestLectures(db) : null;
			if (cursor != null && cursor.moveToFirst()) {
				do {
					String image_path = cursor.getString(cursor.getColumnIndexOrThrow("UPDATE_IMAGE_LINK"));
					if (image_path != null) {
						try {
							File f = new File(image_path);
							f.delete();
						} catch (Exception e) {}
					}
				} while (cursor.moveToNext());
			}
			if (cursor != null)
				cursor.close();
			new GetEvents(false, getActivity()).execute();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView, android.view.View, int, long)
	 * Method to open EventDetailsActivity for the selected guest lecture
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long sid) {
		Intent eventdetails = new Intent(getActivity(), EventDetailsActivity.class);
		eventdetails.putExtra("EXTRA_EVENT_ID", sid);
		eventdetails.putExtra("EXTRA_FROM",FROM_GUEST_LECTURE);
		startActivity(eventdetails);
	}

	public static class Receiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			intent.getExtras().getString("message");
			WakeLocker.acquire(context);
			WakeLocker.release();
			// The fragment made here is not attached to an activity, so the task works with the
			// receiver's context.
			new GuestLecFragment().new GetEvents(true, context).execute();
		}
	}

	/**
	 * An Async Task implementation
	 * used for making a request to the given url to fetch the json data and inserting it in our database.
	 */
	public class GetEvents extends AsyncTask<Void, Void, Void> {
		boolean isFromReceiver;
		Context c;

		GetEvents(boolean isFromReceiver, Context c) {
			this.isFromReceiver = isFromReceiver;
			this.c = c;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (!isFromReceiver) {
				pDialog = new ProgressDialog(getActivity());
				pDialog.setMessage("Please wait...");
				pDialog.setCancelable(false);
				pDialog.setIcon(R.drawable.ic_launcher);
				pDialog.show();
			}
		}

		/*
		 * Performs the request and keeps the response as a string(json) which on Post executing is deserialized into a json object.
		 */
		@Override
		protected Void doInBackground(Void... params0) {
			ServiceHandler sh = new ServiceHandler();
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("passkey", "YOUR_PASSKEY"));
			jsonStr = sh.makeServiceCall("http://www.festsite.example/android/guest_json/", ServiceHandler.POST, params);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// The dialog exists only for user-started runs, as in the events fragment.
			if (!isFromReceiver && pDialog.isShowing())
				pDialog.dismiss();

			if (jsonStr != null) {
				// The table is created before parsing, so it is prepared even when the JSON later
				// fails to parse. A receiver-started run has no database opened by checkUpdate.
				if (db == null)
					db = new DatabaseHelper(c).getWritableDatabase();
				DbMethods.CreateTableGuestLectures(db);
				LinkedHashMap<String, String> guest_data = new LinkedHashMap<String, String>();
				guest_data.clear();
				try {
					JSONObject jsonObj = new JSONObject(jsonStr);
					JSONArray guest = jsonObj.getJSONArray("guest");
					for (int i = 0; i < guest.length(); i++) {
						JSONObject c = guest.getJSONObject(i);
						String name = c.getString("name");
						String pic_name = c.getString("pic");
						String content = c.getString("content");
						// The same three keys are overwritten for each lecture, so the reused map
						// never carries stale fields.
						guest_data.put("name", name);
						guest_data.put("pic", pic_name);
						guest_data.put("content", content);
						DbMethods.InsertGuestLectures(db, guest_data);
					}
					SharedPreferences myprefs = PreferenceManager.getDefaultSharedPreferences(c);
					SharedPreferences.Editor editor = myprefs.edit();
					// Set only after all lectures are inserted, and cleared by a parse error, so an
					// error partway leaves the download to be retried.
					editor.putInt("SHDPFGUESTLECTURES", 1);
					editor.commit();
					EventAdapter guestLectureAdapter = new EventAdapter(getActivity(), DbMethods.queryGuestLectures(db), FROM_GUEST_LECTURE);
					gridView.setAdapter(guestLectureAdapter);
				} catch (JSONException e) {
					// The table was already recreated, so the next visit must download again.
					e.printStackTrace();
					PreferenceManager.getDefaultSharedPreferences(c).edit().putInt("SHDPFGUESTLECTURES", 0).commit();
					Toast.makeText(c, c.getString(R.string.error), Toast.LENGTH_SHORT).show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				Toast.makeText(c, c.getString(R.string.error), Toast.LENGTH_SHORT).show();
			}
		}
	}
}
