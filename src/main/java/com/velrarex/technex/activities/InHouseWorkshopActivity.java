package com.velrarex.technex.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.velrarex.technex.R;
import com.velrarex.technex.adapters.SubEventsAdapter;
import com.velrarex.technex.constants.Constants;
import com.velrarex.technex.db.DatabaseHelper;
import com.velrarex.technex.db.DbMethods;
import com.velrarex.technex.utils.ServiceHandler;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * List of in-house workshops stored in SQLite, downloaded once and then read locally.
 */
public class InHouseWorkshopActivity extends BaseActivity implements Constants, AdapterView.OnItemClickListener {

	ListView listView;
	private ProgressDialog pDialog;
	String jsonStr;
	SQLiteDatabase db;
	private String[] navMenuTitles;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_in_house_workshop);

		navMenuTitles = getResources().getStringArray(R.array.nav_drawer_items);
		set(navMenuTitles, null);
		setTitle(getString(R.string.title_activity_in_house));

		listView = (ListView) findViewById(R.id.workshop_list);
		listView.setOnItemClickListener(this);
		db = new DatabaseHelper(this).getWritableDatabase();

		// A stored value of 1 means the workshops table is filled.
		if (PreferenceManager.getDefaultSharedPreferences(this).getInt("SHDPFWORKSHOPS", 0) != 1) {
			new GetWorkshops().execute();
		} else {
			listView.setAdapter(new SubEventsAdapter(this, DbMethods.queryWorkshops(db), FROM_IN_HOUSE_WORKSHOP));
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		db.close();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_refresh, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.refresh) {
			new GetWorkshops().execute();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		Intent eventdetails = new Intent(this, EventDetailsActivity.class);
		eventdetails.putExtra("EXTRA_EVENT_ID", id);
		eventdetails.putExtra("EXTRA_FROM", FROM_IN_HOUSE_WORKSHOP);
		startActivity(eventdetails);
	}

	/**
	 * Downloads the workshops and rebuilds their table.
	 */
	public class GetWorkshops extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(InHouseWorkshopActivity.this);
			pDialog.setMessage("Please wait...");
			pDialog.setCancelable(false);
			pDialog.setIcon(R.drawable.ic_launcher);
			pDialog.show();
		}

		@Override
		protected Void doInBackground(Void... params0) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("passkey", "YOUR_PASSKEY"));
			jsonStr = new ServiceHandler().makeServiceCall(WORKSHOP_URL, ServiceHandler.POST, params);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (pDialog.isShowing())
				pDialog.dismiss();

			if (jsonStr != null) {
				try {
					JSONArray workshop = new JSONObject(jsonStr).getJSONArray("workshop");
					DbMethods.CreateTableWorkshop(db);
					LinkedHashMap<String, String> workshop_data = new LinkedHashMap<String, String>();
					for (int i = 0; i < workshop.length(); i++) {
						JSONObject c = workshop.getJSONObject(i);
						workshop_data.put("name", c.getString("name"));
						workshop_data.put("amount", c.getString("amount"));
						workshop_data.put("introduction", c.getString("introduction"));
						workshop_data.put("content", c.getString("content"));
						workshop_data.put("details", c.getString("details"));
						DbMethods.InsertWorkshops(db, workshop_data);
					}
					SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(InHouseWorkshopActivity.this).edit();
					editor.putInt("SHDPFWORKSHOPS", 1);
					editor.commit();
					listView.setAdapter(new SubEventsAdapter(InHouseWorkshopActivity.this,
							DbMethods.queryWorkshops(db), FROM_IN_HOUSE_WORKSHOP));
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				Toast.makeText(InHouseWorkshopActivity.this, getString(R.string.error), Toast.LENGTH_SHORT).show();
			}
		}
	}
}
