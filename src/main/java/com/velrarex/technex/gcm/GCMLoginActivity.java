/*
 * Routes the user onward after login according to an int "stage" extra on the launching intent.
 * Stage 0 clears the "data" preference and opens the user login screen. Stage 1 either requests a
 * GCM registration id or, if one is stored, posts the profile to the app server. Stage 2 stores
 * the current id and posts the profile. Profile fields are copied from default shared preferences
 * into static fields that the background task in thirdservercall reads. When offline, the pending
 * step is kept in task and the retry button repeats it; the paths that reach TechnexActivity
 * record their outcome in the "gcmserver" and "thirdserver" flags.
 */
package com.velrarex.technex.gcm;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gcm.GCMRegistrar;
import com.velrarex.technex.R;
import com.velrarex.technex.activities.TechnexActivity;
import com.velrarex.technex.activities.UserLoginActivity;

public class GCMLoginActivity extends Activity{
	
    // Alert dialog manager
    AlertDialogManager alert = new AlertDialogManager();
    
    // Connection detector
    ConnectionDetector cd;

    /**
     * Which deferred step the retry button runs: 1 requests GCM registration, and 2 and 3 post to
     * the app server. With the initial -1, the click's switch matches no case and nothing happens.
     */
    public int task = -1;
    
    //progress bar for gcm registeration
    ProgressBar gcmProgress;
    
    //for cheking if gcm is registered
    TextView tryagain;
    
    //button for retrying
    Button btntryagain;
    
    //preferene
    SharedPreferences myprefs;
    
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gcm_login);
		
		tryagain=(TextView)findViewById(R.id.gcmtryagain);
		btntryagain=(Button)findViewById(R.id.btngcmtryagain);
		
        gcmProgress=(ProgressBar) findViewById(R.id.gcmprogressBar);
		
		// Fails fast with a configuration error string naming the constant if either one is null,
		// before any GCM call uses them.
		checkNotNull(CommonUtilities.SERVER_URL, "SERVER_URL");
        checkNotNull(CommonUtilities.SENDER_ID, "SENDER_ID");
        
        // Make sure the device has the proper dependencies.
        GCMRegistrar.checkDevice(this);
 
        // Make sure the manifest was properly set.
        GCMRegistrar.checkManifest(this);
        
        // This receiver is unregistered in onDestroy; the two calls must stay paired so the
        // receiver does not outlive the activity.
        registerReceiver(mHandleMessageReceiver, new IntentFilter(
                CommonUtilities.DISPLAY_MESSAGE_ACTION));
        
        
        // Check if Internet present
        cd = new ConnectionDetector(getApplicationContext());
        
        // Same preferences store that the outcome flags below are written to.
        myprefs=PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
 		
        // The profile values read below go into static fields so the background task in
        // thirdservercall can use them; a missing key becomes an empty string.
        Intent intentStage = getIntent();
        
        //cgm server activity var
		fname=myprefs.getString("fname", "");
		lname=myprefs.getString("lname", "");
		email=myprefs.getString("email", "");
		password=myprefs.getString("password", "");
		contact=myprefs.getString("contact", "");
        
        // A missing extra defaults to 0, so a plain launch takes the login-screen route.
        int requestedStage=intentStage.getIntExtra("stage", 0);

        
        switch(requestedStage)
        {
         	case 0: //user login activity has been called
         		// commit writes synchronously, so the cleared flag is stored before this activity
         		// finishes.
         		SharedPreferences.Editor editor = myprefs.edit();
                editor.putBoolean("data", false);
                editor.commit();
        		Intent calluserlogin=new Intent(getApplicationContext(),UserLoginActivity.class);
         		startActivity(calluserlogin);
        		finish();
        	break;
         	
         	case 1: //user registered with fbutil new user
         		// An empty id means GCMRegistrar has no registration stored for this device yet.
         		regId=GCMRegistrar.getRegistrationId(this);
         		
         		if (regId.equals("")) {
         			if(!cd.isConnectingToInternet())
         			{
         				//no internet connection
         				task = 1;
         				// Offline with no id: task 1 makes the retry button request registration
         				// later.
         				tryagain.setVisibility(View.VISIBLE);
            			btntryagain.setVisibility(View.VISIBLE);	
         			}
         			else
         			{
         				// Registers application with GCM.
        				GCMRegistrar.register(this, CommonUtilities.SENDER_ID);
        	        	
        				// register only starts the request, and the id is delivered later through
        				// the GCM callback, so gcmserver is recorded false for now.
        				editor=myprefs.edit();
             			editor.putBoolean("gcmserver",false);
             			editor.commit();
        	        	
        	        	//no device id
             			Intent call=new Intent(getApplicationContext(),TechnexActivity.class);
    					startActivity(call);
    					finish();
         			}
         			
         		}
         		else //registered
         		{
         			// The id is stored before the server call so it is kept even if the post fails
         			// or the user is offline.
         			editor=myprefs.edit();
         			editor.putBoolean("gcmserver",true);
         			editor.putString("regid", regId);
         			editor.commit();
         			
            		if(cd.isConnectingToInternet())
         			{
            			thirdservercall(getApplicationContext());
         			}
         			else
         			{
         				// Registered but offline: task 2 makes the retry button repeat the server
         				// post.
         				task = 2;
         				tryagain.setVisibility(View.VISIBLE);
            			btntryagain.setVisibility(View.VISIBLE);
         			}
         		}
         		
         	break;
         	
         	case 2: //user already registered with fbutil registered user

         		// The current id is saved and gcmserver set true before the post is attempted.
         		regId=GCMRegistrar.getRegistrationId(this);
         		editor=myprefs.edit();
     			editor.putBoolean("gcmserver",true);
     			editor.putString("regid", regId);
     			editor.commit();
         		
         		if(cd.isConnectingToInternet())
     			{
         			thirdservercall(getApplicationContext());
     			}
     			else
     			{
     				// Offline: task 3 makes the retry button repeat the server post, the same way
     				// task 2 does.
     				task = 3;
     				tryagain.setVisibility(View.VISIBLE);
        			btntryagain.setVisibility(View.VISIBLE);
     			}
         	break;
        }

        // Retries the step saved in task, but only once a connection is detected; otherwise the
        // retry controls simply stay visible.
        btntryagain.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// check for Internet status
            	if(cd.isConnectingToInternet())
            	{
            		switch(task)
            		{
            			case 1:
            				// Controls are hidden because this branch leaves the activity right
            				// after starting registration.
            				tryagain.setVisibility(View.GONE);
    	           			btntryagain.setVisibility(View.GONE);
    	           			
    	           			// Registers application with GCM.
    	    				GCMRegistrar.register(getApplicationContext(), CommonUtilities.SENDER_ID);
    	    	        	
    	    				myprefs.edit();
    	         			SharedPreferences.Editor editor = myprefs.edit();
    	         			editor.putBoolean("gcmserver",false);
    	         			editor.commit();
    	    	        	
    	    	        	//no device id
    	         			Intent call=new Intent(getApplicationContext(),TechnexActivity.class);
    						startActivity(call);
    						finish();
            			break;
            			case 2:
            				// Cases 2 and 3 run the same code: show progress text, hide the button
            				// and repeat the post.
            				tryagain.setText("Registering...");
            	   			btntryagain.setVisibility(View.GONE);
            	   			gcmProgress.setVisibility(View.VISIBLE);
        					thirdservercall(getApplicationContext());
            			break;
            			case 3:
            				tryagain.setText("Registering...");
            	   			btntryagain.setVisibility(View.GONE);
            	   			gcmProgress.setVisibility(View.VISIBLE);
        					thirdservercall(getApplicationContext());
            			break;
            		}
            	}
            	else
            	{
            		tryagain.setVisibility(View.VISIBLE);
            		btntryagain.setVisibility(View.VISIBLE);
            	}
			}
    		
    	});
	}

    public void toast(String msg)
    {
    	Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
    }
    
	/**
     * Receiving push messages
     * */
    private final BroadcastReceiver mHandleMessageReceiver =
            new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            intent.getExtras().getString(CommonUtilities.EXTRA_MESSAGE);
            // Waking up mobile if it is sleeping
            WakeLocker.acquire(getApplicationContext());
                        
            // Releasing wake lock
            WakeLocker.release();
        }
    };
     
    @Override
    protected void onDestroy() {
        // Cancelling keeps onPostExecute from running after the activity is destroyed, because it
        // would start another activity and call finish.
        if (mRegisterTask != null) {
            mRegisterTask.cancel(true);
        }
        // unregisterReceiver throws if the receiver is not registered, so errors are caught and
        // logged and super.onDestroy still runs.
        try {
            unregisterReceiver(mHandleMessageReceiver);
            GCMRegistrar.onDestroy(this);
        } catch (Exception e) {
            Log.e("UnRegister Receiver Error", "> " + e.getMessage());
        }
        super.onDestroy();
    }
    
    private void checkNotNull(Object reference, String name) {
        if (reference == null) {
            throw new NullPointerException(
                    getString(R.string.error_config, name));
        }
    }

    /**
     * Holds the running registration task so onDestroy can cancel it; onPostExecute sets it back
     * to null.
     */
    AsyncTask<Void, Void, Boolean> mRegisterTask;
	public static String fname;
	public static String lname;
	public static String email;
	public static String password;
	public static String contact;
	
	public static String regId;
	
	/**
	 * Shows progress, then on a background thread sends the static profile fields, regId and
	 * SERVER_URL to ServerUtilities.register. On the UI thread it stores the boolean result as
	 * "thirdserver" and opens TechnexActivity whichever way the post went.
	 */
	public void thirdservercall(final Context context) {
		gcmProgress.setVisibility(View.VISIBLE);
		tryagain.setVisibility(View.VISIBLE);
		tryagain.setText("Registering...");
        mRegisterTask = new AsyncTask<Void, Void, Boolean>() {
 
            @Override
            protected Boolean doInBackground(Void... params) {
                // Register on our server
            	boolean registered;

            	registered = ServerUtilities.register(context, fname,lname,email,password,contact,regId, CommonUtilities.SERVER_URL);
            	
            	if(registered)
            		return true;
            	else
            		return false;
            }
 
            @Override
            protected void onPostExecute(Boolean result) {
                // Cleared first so that a later onDestroy does not try to cancel a task that has
                // already finished.
                mRegisterTask = null;
                SharedPreferences.Editor editor=myprefs.edit();
                gcmProgress.setVisibility(View.GONE);
     		   tryagain.setVisibility(View.VISIBLE);
                // Both branches open TechnexActivity and finish; only the stored "thirdserver"
                // value differs, true or false.
                if(result)
                {
                	editor.putBoolean("thirdserver",true);
        			editor.commit();
        			
        			Intent call=new Intent(getApplicationContext(),TechnexActivity.class);
        			startActivity(call);
        			finish();
                }
                else
                {
                	editor.putBoolean("thirdserver",false);
        			editor.commit();
        			
        			Intent call=new Intent(getApplicationContext(),TechnexActivity.class);
        			startActivity(call);
        			finish();
                }
            }
 
        };
        // The null arguments are ignored because doInBackground does not read its parameters.
        mRegisterTask.execute(null, null, null);
    }
}
