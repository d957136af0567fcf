/*
 * Builds a team registration form at runtime: one email field per allowed member, the first locked
 * to the user's stored email, then a Register button. A click copies the trimmed field texts into
 * members, and a Register task shows a progress dialog. On a background thread it posts the event
 * name and the members to the registration endpoint, then parses the JSON reply on the UI thread.
 * The reply's error code picks a success dialog that closes the activity, a dialog listing
 * rejected members, or an empty-input toast. members, jsonStr and pDialog are fields shared by the
 * activity and the task.
 */
package com.velrarex.technex.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.velrarex.technex.R;
import com.velrarex.technex.constants.Constants;
import com.velrarex.technex.gcm.AlertDialogManager;
import com.velrarex.technex.utils.ServiceHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class EventRegistrationActivity extends BaseActivity implements Constants {

	/**
	 * editText and members are both sized to maxMembers in onCreate and used in parallel, so index
	 * i in each refers to the same team member.
	 */
	EditText[] editText;
	int maxMembers;
	String eventName;
	LinearLayout llEvent;
	String[] members;

	AlertDialogManager alert = new AlertDialogManager();

	ProgressDialog pDialog;
	/**
	 * Raw server reply, written by doInBackground and read by onPostExecute; when it is null, the
	 * generic error toast is shown.
	 */
	String jsonStr;

	SharedPreferences myprefs;
	String fname, lname, email;
	private String[] navMenuTitles;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_event_registration);

		myprefs = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());

		navMenuTitles = getResources().getStringArray(R.array.nav_drawer_items);
		set(navMenuTitles, null);

		eventName = getIntent().getStringExtra("EXTRA_EVENT_NAME");
		// A missing extra gives 1, a form with only the user's own locked field.
		maxMembers = getIntent().getIntExtra("EXTRA_MAX_MEMBERS", 1);

		setTitle(eventName);

		Button btnRegisterEvent = new Button(this);

		fname = myprefs.getString("fname", "");
		lname = myprefs.getString("lname", "");
		// The stored alternate email, or an empty string if none was saved, is what fills the
		// first member field.
		email = myprefs.getString("PREFS_ALTERNATE_EMAIL", "");


		llEvent = (LinearLayout) findViewById(R.id.llEventRegistration);


		members = new String[maxMembers];
		editText = new EditText[maxMembers];

		// setStyle adds each field to llEvent in index order, and setButton runs after the loop,
		// so the button sits below the last field.
		for (int i = 0; i < maxMembers; i++) {
			editText[i] = new EditText(this);
			setStyle(editText[i], i);
		}

		setButton(btnRegisterEvent);


	}

	private void setButton(Button btnRegisterEvent) {
		btnRegisterEvent.setTextAppearance(this, R.style.buttonStyle);
		btnRegisterEvent.setBackgroundResource(R.drawable.selector_button);
		btnRegisterEvent.setText("Register");

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.setMargins(20, 30, 20, 0);
		llEvent.addView(btnRegisterEvent, lp);

		btnRegisterEvent.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// setMembers must run before execute so doInBackground reads the texts as they are
				// at this click.
				setMembers();
				new Register(TASK_TEAM_REGISTER).execute();
			}
		});
	}

	private void setMembers() {
		for (int i = 0; i < maxMembers; i++) {
			// Trimmed, so a field holding only spaces is sent as an empty string; field 0 is
			// disabled but still read, so the user's email goes out as mem_1.
			members[i] = editText[i].getText().toString().trim();
		}

	}

	private void setStyle(EditText editText, int i) {
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.setMargins(20, 30, 20, 0);
		llEvent.addView(editText, lp);

		editText.setTextColor(getResources().getColor(R.color.black));
		editText.setPadding(10, 10, 10, 10);
		editText.setHint("Email Address " + (i + 1));
		editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

		// Index 0 is the registering user, so it is filled from prefs and cannot be edited.
		if (i == 0) {
			editText.setEnabled(false);
			editText.setText(email);
		}
	}

	private void toast(String message) {
		Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT)
				.show();
	}

	private void showAlertDialog(String team_name) {

		// Alert Dialog

		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

		alertDialog
				.setIcon(R.drawable.ic_launcher)
				.setTitle("Congratulations!")
				.setMessage(
						getString(R.string.registered_on_event) + " "
								+ eventName + ". Your Team ID is " + team_name)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Pressing OK also finishes the activity, leaving the registration screen
						// after success.
						finish();
					}
				}).create().show();

	}

	/**
	 * task selects the request; only TASK_TEAM_REGISTER is handled, and any other value sends
	 * nothing and shows nothing, since jsonStr keeps its previous value.
	 */
	public class Register extends AsyncTask<Void, Void, Void> {
		int task;

		Register(int task) {
			this.task = task;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Kept in the activity field so onPostExecute can dismiss it; not cancelable, so the
			// user waits for the task to end.
			pDialog = new ProgressDialog(EventRegistrationActivity.this);
			pDialog.setMessage("Registering...");
			pDialog.setCancelable(false);
			pDialog.setIcon(R.drawable.ic_launcher);
			pDialog.show();

		}

		@Override
		protected Void doInBackground(Void... param) {

			ServiceHandler sh = new ServiceHandler();

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// The passkey is added before the task check, so it is part of every request body.
			params.add(new BasicNameValuePair("passkey", "YOUR_PASSKEY"));

			if (task == TASK_TEAM_REGISTER) {
				params.add(new BasicNameValuePair("team_event", eventName));

				// Keys are 1-based: with maxMembers 3 the body holds mem_1, mem_2 and mem_3, empty
				// fields included as empty strings.
				for (int i = 0; i < maxMembers; i++) {
					String key = "mem_" + (i + 1);
					params.add(new BasicNameValuePair(key, members[i]));
				}

				jsonStr = sh.makeServiceCall("https://www.festival.example/android/register_event/",
						ServiceHandler.POST, params);
			}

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

					if (task == TASK_TEAM_REGISTER) {
						// 0 shows the success dialog, 1 the unregistered-members dialog, 2 the
						// empty-emails toast; any other value shows nothing.
						int status = jsonObj.getInt("error");

						JSONArray msg = jsonObj.getJSONArray("message");
						String errorMsg = "Team member(s) with emails: ";
						boolean unregisteredMembers = false;

						// Entry i of message is read as the status of member i; a 0 adds that
						// member's email to the error list.
						for (int i = 0; i < msg.length(); i++) {
							int currMsg = msg.getInt(i);
							switch (currMsg) {

							case 0:
								unregisteredMembers = true;

								errorMsg += "\n  " + members[i];

								break;
							}
						}

						// Read before status is checked, so a reply without team_name throws into
						// the catch and no outcome is shown for any status.
						String team_name = jsonObj.getString("team_name");

						if (status == 0) {
							showAlertDialog(team_name);

						} else if (status == 1) {
							alert.showAlertDialog(EventRegistrationActivity.this,
									"Members not registered", errorMsg, false);
						} else if (status == 2) {
							toast("All emails are empty!!!");
						}
					}

				} catch (Exception e) {
					// A reply that fails to parse is only logged; the user sees the progress
					// dialog close and nothing else.
					e.printStackTrace();
				}
			} else {
				// A null reply means the call produced nothing, so only the generic error string
				// is shown.
				toast(getString(R.string.error));
			}

		}
	}

}
