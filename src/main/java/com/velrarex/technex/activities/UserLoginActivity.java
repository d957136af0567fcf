/*
 * Collects a first name, last name, password, contact number and a Google account email, stores
 * them in the default shared preferences, and then hands over to GCMLoginActivity after a
 * two-second delay. On start it reads the boolean flags "data", "gcmserver" and "thirdserver" from
 * those preferences. From them it decides whether to show the form, go straight to
 * TechnexActivity, or resume the handover at stage 1 or 2. Without a connection it shows a retry
 * button that remembers the pending stage. Every handover goes through waiter, whose one AsyncTask
 * field is cancelled on retry and on rotation, so a pending delay does not hand over a second
 * time.
 */
package com.velrarex.technex.activities;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.velrarex.technex.R;
import com.velrarex.technex.constants.Constants;
import com.velrarex.technex.gcm.AlertDialogManager;
import com.velrarex.technex.gcm.ConnectionDetector;
import com.velrarex.technex.gcm.GCMLoginActivity;

import java.util.ArrayList;

public class UserLoginActivity extends Activity implements
		AdapterView.OnItemSelectedListener, Constants {
	EditText txtfName, txtlName, txtPass, txtContact;
	boolean data, gcmserver, thirdserver;
	SharedPreferences myprefs;
	Button btnRegister, btntryagain;
	
	TextView apptitle, apptag, copyright, trygain;
	AlertDialogManager alert = new AlertDialogManager();
	/**
	 * Set only by onItemSelected; if the device has no Google accounts the spinner is empty, this
	 * stays null, and registration is refused with the empty-fields alert.
	 */
	String email = null;
	/**
	 * Stage that the retry button passes to waiter; it is set to 1 or 2 in each branch that makes
	 * the button visible.
	 */
	int tryagainint = -1;
	Spinner spinnerEmail;
	TextView txtWarning;
	ProgressBar progress;

	ConnectionDetector cd;
	/**
	 * Holds the latest delay started by waiter so the retry handler and onPause can cancel it
	 * before it starts GCMLoginActivity.
	 */
	AsyncTask<Void, Void, Void> asyncTask = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_login);

		myprefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		cd	= new ConnectionDetector(getApplicationContext());

		
		
		txtfName = (EditText) findViewById(R.id.fnamefld);
		txtlName = (EditText) findViewById(R.id.lnamefld);
		txtPass = (EditText) findViewById(R.id.passwrodfld);
		txtContact = (EditText) findViewById(R.id.contactfld);
		trygain = (TextView) findViewById(R.id.txttryagain);
		btntryagain = (Button) findViewById(R.id.btntryagain);

		// Import all the Spinners
		spinnerEmail = (Spinner) findViewById(R.id.spinnerEmail);
		spinnerEmail.setOnItemSelectedListener(this);

		
		btnRegister = (Button) findViewById(R.id.registerbtn);
		progress = (ProgressBar) findViewById(R.id.progressBar);
		txtWarning = (TextView) findViewById(R.id.registrationWarning);
		

		// Setting fonts for each TextView and EditText
		Typeface font = Typeface.createFromAsset(getAssets(),
				"fonts/RobotoSlab-Light.ttf");
		btnRegister.setTypeface(font);
		
		txtfName.setTypeface(font);
		txtlName.setTypeface(font);
		txtContact.setTypeface(font);
		txtPass.setTypeface(font);
		
		btntryagain.setTypeface(font);
		trygain.setTypeface(font);
		txtWarning.setTypeface(font);
		
		
		
		

		// The spinner lists the name of each account of type "com.google", and the selected one
		// becomes the registration email.
		ArrayList<String> gUsernameList = new ArrayList<String>();
		Account[] accounts = AccountManager.get(this).getAccountsByType(
				"com.google");
		gUsernameList.clear();
		for (Account account : accounts) {
			gUsernameList.add(account.name);
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, gUsernameList);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerEmail.setAdapter(adapter);
		
		
		
		// "data" is written true only after a successful form submit, so a false value means the
		// form must be shown.
		data = myprefs.getBoolean("data", false);
		if (data) {
			txtfName.setVisibility(View.GONE);
			txtlName.setVisibility(View.GONE);
			txtPass.setVisibility(View.GONE);
			txtContact.setVisibility(View.GONE);
			spinnerEmail.setVisibility(View.GONE);
			btnRegister.setVisibility(View.GONE);
			progress.setVisibility(View.GONE);
			txtWarning.setVisibility(View.GONE);

			gcmserver = myprefs.getBoolean("gcmserver", false);
			// All three flags true means setup is complete, and the user goes straight to
			// TechnexActivity. If "gcmserver" is true but "thirdserver" is false, the handover
			// resumes at stage 2. If "gcmserver" is false, it resumes at stage 1.
			if (gcmserver) {
				thirdserver = myprefs.getBoolean("thirdserver", false);
				if (thirdserver)
				{
					Intent direct = new Intent(getApplicationContext(),	TechnexActivity.class);
					startActivity(direct);
					finish();
				}
				else{
					if (cd.isConnectingToInternet())
					{
						progress.setVisibility(View.VISIBLE);
						trygain.setVisibility(View.VISIBLE);
						trygain.setText("Registering...");
						
							
						// The delay keeps the "Registering..." progress on screen for 2000 ms
						// before GCMLoginActivity takes over with stage 2.
						waiter(2000,2);
					} else {
						trygain.setVisibility(View.VISIBLE);
						btntryagain.setVisibility(View.VISIBLE);
						tryagainint = 2;
					}
					
				}
			} else {
				if (cd.isConnectingToInternet())
				{
					progress.setVisibility(View.VISIBLE);
					trygain.setVisibility(View.VISIBLE);
					trygain.setText("Registering...");
					
						
					waiter(2000,1);
				} else {
					trygain.setVisibility(View.VISIBLE);
					btntryagain.setVisibility(View.VISIBLE);
					tryagainint = 1;
				}
			}

		} else {
			trygain.setVisibility(View.GONE);
			btntryagain.setVisibility(View.GONE);
			
			// User data not present Process
			txtfName.setVisibility(View.VISIBLE);
			txtlName.setVisibility(View.VISIBLE);
			txtPass.setVisibility(View.VISIBLE);
			txtContact.setVisibility(View.VISIBLE);
			spinnerEmail.setVisibility(View.VISIBLE);
			btnRegister.setVisibility(View.VISIBLE);
			txtWarning.setVisibility(View.VISIBLE);
			progress.setVisibility(View.GONE);
			
			if(!cd.isConnectingToInternet())
			{
				alert.showAlertDialog(UserLoginActivity.this, "Internet Connection Error",
						"Please connect to working Internet connection", false);
			}
		}

		btntryagain.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// While still offline the retry controls stay visible and nothing else changes, so
				// the user can tap again.
				if (!cd.isConnectingToInternet()) {
					trygain.setVisibility(View.VISIBLE);
					btntryagain.setVisibility(View.VISIBLE);
				} else {
					trygain.setVisibility(View.GONE);
					btntryagain.setVisibility(View.GONE);
					
					txtfName.setVisibility(View.GONE);
					txtlName.setVisibility(View.GONE);
					txtPass.setVisibility(View.GONE);
					txtContact.setVisibility(View.GONE);
					spinnerEmail.setVisibility(View.GONE);
					btnRegister.setVisibility(View.GONE);
					txtWarning.setVisibility(View.GONE);
					progress.setVisibility(View.VISIBLE);
					
					
					trygain.setVisibility(View.VISIBLE);
					trygain.setText("Registering...");
					
					// A still-pending delay is cancelled first. A cancelled AsyncTask skips
					// onPostExecute, so only the new delay starts GCMLoginActivity.
					if(asyncTask != null && !asyncTask.isCancelled())
					{
						asyncTask.cancel(true);
					}
					
					waiter(2000,tryagainint);
				}
			}
		});

		btnRegister.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!cd.isConnectingToInternet()) {
					alert.showAlertDialog(UserLoginActivity.this, "Internet Connection Error",
							"Please connect to working Internet connection", false);
				}
				else
				{
					String fname, lname, password, contact;
					fname = txtfName.getText().toString().trim();
					lname = txtlName.getText().toString().trim();
					
					password = txtPass.getText().toString().trim();
					contact = txtContact.getText().toString().trim();

					// Each of the five values must be non-empty after trimming, so a first name of
					// "   " trims to "" with length 0 and the whole submit is rejected.
					if (fname.trim().length() > 0 && lname.trim().length() > 0
							&& email != null && email.trim().length() > 0 && password.trim().length() > 0
							&& contact.trim().length() > 0 ) {
						txtfName.setVisibility(View.GONE);
						txtlName.setVisibility(View.GONE);
						txtPass.setVisibility(View.GONE);
						txtContact.setVisibility(View.GONE);
						spinnerEmail.setVisibility(View.GONE);
						btnRegister.setVisibility(View.GONE);
						txtWarning.setVisibility(View.GONE);
						progress.setVisibility(View.VISIBLE);
						
						
						trygain.setVisibility(View.VISIBLE);
						trygain.setText("Registering...");
						// Moving User's Data to Preferences
						SharedPreferences.Editor editor = myprefs.edit();
						editor.putString("fname", fname);
						editor.putString("lname", lname);
						editor.putString("email", email);
						editor.putString("password", password);
						editor.putString("contact", contact);

						editor.putBoolean("data", true);
						// commit writes synchronously, so the stored details and the "data" flag
						// are saved before the delay and the handover begin.
						editor.commit();
						
						// A fresh registration always enters GCMLoginActivity at stage 1.
						waiter(2000,1);
					} else {
						alert.showAlertDialog(UserLoginActivity.this,
								"Fields can't be empty!",
								"Please check your details!!", false);
					}
					}
			}
		});

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	/**
	 * Sleeps for time milliseconds on a background thread and then, on the UI thread, starts
	 * GCMLoginActivity with the "stage" extra and finishes this activity. For example,
	 * waiter(2000, 2) hands over stage 2 after two seconds. The task is stored in asyncTask so
	 * callers can cancel it.
	 */
	private void waiter(final int time,final int stage)
	{

				asyncTask = new AsyncTask<Void, Void, Void>() {

					@Override
					protected Void doInBackground(Void... params) {
						try {
							Thread.sleep(time);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						return null;
					}

					@Override
					protected void onPostExecute(Void result) {
						super.onPostExecute(result);

						// Hand over to GCMLoginActivity at the requested stage
						
						Intent direct = new Intent(getApplicationContext(),GCMLoginActivity.class);
						direct.putExtra("stage", stage);
						startActivity(direct);
						finish();

					}
				}.execute();
	
	
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// On rotation the new screen starts its own wait, so this one must not hand over too.
		if (isChangingConfigurations() && asyncTask != null)
			asyncTask.cancel(true);

	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// Each selection overwrites email with the chosen account name, which the register handler
		// then validates and stores.
		email = parent.getItemAtPosition(position).toString();
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}
	
	
	public void toast(String msg)
	{
		Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
	}
	
}
