/*
 * Activity that downloads the events JSON and rebuilds the local event rows when the stored
 * "SHDPFEventUpdate" value is 1; otherwise it only shows "updated". GetEvents fetches the response
 * into jsonStr in the background, then parses it and writes to the database in onPostExecute.
 * Parsing makes two passes over main_event, sub_event and data. The first pass collects every
 * distinct data key as a column name for DbMethods.createNewTable, and the second inserts one row
 * per sub-event. A successful parse stores 2 in the flag so later launches skip the download.
 */
package com.velrarex.technex.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.velrarex.technex.R;
import com.velrarex.technex.constants.DbConstants;
import com.velrarex.technex.db.DatabaseHelper;
import com.velrarex.technex.db.DbMethods;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONParser extends Activity implements DbConstants{
	
	/**
	 * This view is the whole screen; the parsed event names and values are appended to it as they
	 * are read.
	 */
	public TextView tvevent;
	
	private ProgressDialog pDialog;
	
	public SQLiteDatabase db;
	
	public DatabaseHelper mHelper = new DatabaseHelper(JSONParser.this);
	
	public String test;
	
	public int QJson =1;
	
	public int devicestatus =0;
	
	SharedPreferences myprefs;
	
	 @Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        tvevent = new TextView(this);
	        setContentView(tvevent);
	        
	        myprefs = PreferenceManager.getDefaultSharedPreferences(JSONParser.this);
			// Defaults to 0 when unset, so the download runs only after something stores 1 under
			// this key.
			devicestatus = myprefs.getInt("SHDPFEventUpdate", 0);
			
			if(devicestatus==1)
			{
				new GetEvents().execute(QJson);	
			}
			else
			{
				tvevent.setText("updated");	
			}
	 }
	 
	 JSONArray main_event = null;

	// URL to get events JSON
	private static String jsonurl = "http://events-data.example/android/event_json/";
	private static String versionurl = "http://register-server.example/version.php";
	
	// JSON Node names
		private static final String TAG_MAIN_EVENTS = "main_event";
		private static final String TAG_EVENT = "event";
		private static final String TAG_SUBEVENT = "sub_event";
		private static final String TAG_DATA = "data";
		private static final String TAG_NAME = "name";		
		
		private static final String TAG_INTRO = "Introduction";
		private static final String TAG_PROBLEM = "problem";
		private static final String TAG_CONTACT = "Contact Us";
		
		
		String event = "";
		String intro = "";
		String name = "";
		String contact = "";
		String problem = "";
		String arena ="";
		String gameplay = "";
		String rules = "";
		String share = "";
	

	private class GetEvents extends AsyncTask<Integer, Void, Void> 
		  {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// Showing progress dialog
				pDialog = new ProgressDialog(JSONParser.this);
				pDialog.setMessage("Please wait...");
				// Not cancelable, so the dialog stays up until onPostExecute dismisses it.
				pDialog.setCancelable(false);
				pDialog.setIcon(R.drawable.ic_launcher);
				pDialog.show();

			}

			@Override
			protected Void doInBackground(Integer... qtype) 
			{
				// Creating service handler class instance
				ServiceHandler sh = new ServiceHandler();
				qtype[0].intValue();
				// Making a POST request to url and getting response
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("passkey", "YOUR_PASSKEY"));
				// The response is kept in jsonStr for onPostExecute; a null there is reported on
				// screen as "na data".
				jsonStr = sh.makeServiceCall(jsonurl, ServiceHandler.POST, params);
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				// Dismiss the progress dialog
				if (pDialog.isShowing())
					pDialog.dismiss();
				
				if (jsonStr != null) {
					try {
						JSONObject jsonObj = new JSONObject(jsonStr);
						
						// Getting JSON Array node
						main_event = jsonObj.getJSONArray(TAG_MAIN_EVENTS);
						
						JSONObject c;
						JSONObject subevent;
						JSONObject data;
						JSONArray subeventarray;
						
						// The column list starts with the two fixed columns that every row fills
						// from the main-event and sub-event names.
						ArrayList<String> list = new ArrayList<String>();
						list.add("cole_event_name");
						list.add("col_event_main");
						
						//Create the new table with all the columns possible to be collected from the json file
						
						for (int i = 0; i < main_event.length(); i++)
						{
							c= main_event.getJSONObject(i);
							subeventarray=c.getJSONArray(TAG_SUBEVENT);
							
							for (int j = 0; j < subeventarray.length(); j++) 
							{
								subevent=subeventarray.getJSONObject(j);
								data = subevent.getJSONObject(TAG_DATA);
								
								@SuppressWarnings("unchecked")
								Iterator<String> itr = data.keys();
								
								while(itr.hasNext())
								{
									String key = itr.next();
									// Spaces become underscores so keys can serve as column names,
									// and the contains check keeps each one once; for example
									// "Contact Us" becomes "Contact_Us".
									if(!list.contains(key.replace(" ", "_")))
									list.add(key.replace(" ", "_"));
								}
							}
						}
						
						//Add all non-existent fields as list of Strings to join into sql query
						db = mHelper.getWritableDatabase();
						// The table is created from the complete column list before any insert, so
						// every data key has a matching column.
						DbMethods.createNewTable(db, list);
						

						
						// LinkedHashMap keeps insertion order: the two fixed columns first, then
						// the data keys in iteration order.
						LinkedHashMap <String,String> map = new LinkedHashMap<String,String>(); 
						// looping through All main events
						for (int i = 0; i < main_event.length(); i++)
						{
							c= main_event.getJSONObject(i);
							event = c.getString(TAG_EVENT).trim();
							tvevent.append(event+" ");
							
							subeventarray=c.getJSONArray(TAG_SUBEVENT);
							for (int j = 0; j < subeventarray.length(); j++) 
							{
								subevent=subeventarray.getJSONObject(j);
								data = subevent.getJSONObject(TAG_DATA);
								name = subevent.getString(TAG_NAME).trim();
								tvevent.append(name+" ");
								// Cleared per sub-event, so no value of the previous sub-event
								// reaches this row.
								map.clear();
								map.put("cole_event_name", name);
								map.put("col_event_main", event);
								
								@SuppressWarnings("unchecked")
								Iterator<String> itr = data.keys();
								
								while(itr.hasNext())
								{
									String key = itr.next();
									String value = data.getString(key);
									// The key is transformed exactly as in the first pass, so each
									// map key matches a column created above.
									map.put(key.replace(" ", "_"), value);
									tvevent.append(value+" ");
								}
								
								DbMethods.InsertEvents(db, map);
							}
							
						}
						
						SharedPreferences.Editor editor = myprefs.edit();
						
						// Storing 2 means onCreate no longer finds 1, so the next launch shows
						// "updated" instead of downloading again.
						editor.putInt("SHDPFEventUpdate", 2);
						editor.commit();
					} 
					catch (JSONException e) 
					{
						// On a parse error the flag is not updated, so the next launch with the
						// value still at 1 downloads again.
						e.printStackTrace();
					}
				} 
				else 
				{
					tvevent.append("na data");
				}
			}
		
	}

	/**
	 * Written by doInBackground and read by onPostExecute.
	 */
	String jsonStr = null;

}
