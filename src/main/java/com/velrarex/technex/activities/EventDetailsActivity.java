/*
 * Shows the details of one event, guest lecture or in-house workshop, chosen by the EXTRA_FROM and
 * EXTRA_EVENT_ID intent extras, as an action-bar drop-down whose selected entry is rendered as
 * HTML in a WebView. onCreate reads the row from the local SQLite database and turns each
 * non-empty detail column into an EventDetail entry; for guest lectures it also loads a picture
 * and caches it to external storage. Only events get the floating register and share buttons.
 * Sharing logs in through SimpleFacebook if needed, then posts a feed entry with the user's
 * message. Registering first asks the server whether the stored email is known (CheckRegister),
 * then either opens EventRegistrationActivity or collects missing details and posts them
 * (Register), and a success flag in the default SharedPreferences lets later taps skip the server.
 */
package com.velrarex.technex.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.squareup.picasso.Picasso;
import com.sromku.simple.fb.Permission;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.entities.Feed;
import com.sromku.simple.fb.listeners.OnLoginListener;
import com.sromku.simple.fb.listeners.OnPublishListener;
import com.velrarex.technex.R;
import com.velrarex.technex.adapters.EventDetailsAdapter;
import com.velrarex.technex.constants.Constants;
import com.velrarex.technex.constants.DbConstants;
import com.velrarex.technex.constants.JSONConstants;
import com.velrarex.technex.db.DatabaseHelper;
import com.velrarex.technex.db.DbMethods;
import com.velrarex.technex.gcm.AlertDialogManager;
import com.velrarex.technex.listeners.EventDetail;
import com.velrarex.technex.utils.ServiceHandler;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements OnNavigationListener so the action-bar drop-down reports selections to
 * onNavigationItemSelected; the fields below are filled in onCreate or by the dialogs and read
 * later by click handlers and the two AsyncTasks.
 */
public class EventDetailsActivity extends BaseActivity implements Constants, ActionBar.OnNavigationListener, DbConstants, JSONConstants {

    /**
     * Bundle key for the selected drop-down index; written in onSaveInstanceState and read back at
     * the end of onCreate.
     */
    public static String ACTIVE_TAB = "activeTab";
    WebView webview;
    /**
     * Entries shown in the drop-down, in column order; adapter position n is index n here, which
     * onNavigationItemSelected relies on.
     */
    ArrayList<EventDetail> eventDetail;
    private SQLiteDatabase dataBase;
    private DatabaseHelper mHelper;
    /**
     * Shared with addOnEventDetail, which reads the current row of whichever cursor onCreate has
     * open; each branch closes it once its rows are read.
     */
    private Cursor cursor;
    /**
     * Row id from EXTRA_EVENT_ID, defaulting to 1 when the extra is missing.
     */
    long eventId;
    AlertDialogManager alert = new AlertDialogManager();
    ProgressDialog pDialog;
    /**
     * Registration form values: some are loaded from preferences in dialogBuilderRegister, others
     * typed into its dialog, and Register sends them from the background thread. jsonStr holds the
     * last server reply from either task, and link holds the share URL built by shareEvent.
     */
    String fname, lname, email, contact, password, confpass, college, city, year, jsonStr, link, mainEvent, introduction;
    SharedPreferences myprefs;
    String emailEnteredByUser;
    SharedPreferences.Editor editor;
    private SimpleFacebook mSimpleFacebook;
    String eventName;
    /**
     * Read from col_event_mem; only a value above zero lets startRegistrationActivity open the
     * team form.
     */
    int maxMembers;
    /**
     * Compared against FROM_EVENT, FROM_GUEST_LECTURE and FROM_IN_HOUSE_WORKSHOP; for any other
     * value no row is loaded and the drop-down starts empty.
     */
    int from;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saved so a recreated activity, for example after rotation, reselects the same detail
        // entry.
        outState.putInt(ACTIVE_TAB, getSupportActionBar().getSelectedNavigationIndex());
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetched on every resume so the instance is bound to this activity before share or login
        // is used.
        mSimpleFacebook = SimpleFacebook.getInstance(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards the login result to SimpleFacebook so the login started by shareEvent can
        // complete and reach mOnLoginListener.
        mSimpleFacebook.onActivityResult(this, requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    private FloatingActionButton register, shareEvent;
    private String[] navMenuTitles;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_details);
        navMenuTitles = getResources().getStringArray(R.array.nav_drawer_items);
        set(navMenuTitles, null);
        eventDetail = new ArrayList<EventDetail>();
        webview = (WebView) findViewById(R.id.webView_event_detail_discription);
        webview.setBackgroundColor(Color.TRANSPARENT);
        webview.setBackgroundResource(R.color.light_grey);
        mHelper = new DatabaseHelper(this);
        // Kept open after onCreate because the Picasso callback below writes to it once the
        // download finishes.
        dataBase = mHelper.getWritableDatabase();
        Intent received = getIntent();
        eventId = received.getLongExtra("EXTRA_EVENT_ID", 1);
        from = received.getIntExtra("EXTRA_FROM", 0);

        if (from == FROM_EVENT) {
            // Preferences are only loaded on the event path, which is also the only path that
            // wires the register button that reads them.
            myprefs = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
            emailEnteredByUser = myprefs.getString("PREFS_ALTERNATE_EMAIL", "");
            setListeners();

            cursor = DbMethods.querySubEventsById(dataBase, eventId);
            // Each row overwrites eventName, mainEvent and maxMembers, so with several rows the
            // last one wins, while detail entries accumulate across all rows.
            if (cursor.moveToFirst()) {
                do {
                    int count = cursor.getColumnCount();
                    eventName = cursor.getString(cursor.getColumnIndexOrThrow("cole_event_name"));
                    mainEvent = cursor.getString(cursor.getColumnIndexOrThrow("col_event_main"));
                    setTitle(eventName.trim());
                    // The member limit is read as a string and parsed, e.g. "3" becomes 3.
                    maxMembers = Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow("col_event_mem")));
                    // Detail columns start after the fixed event columns
                    for (int i = 5; i < count; i++) {
                        addOnEventDetail(i);
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
        } else if (from == FROM_GUEST_LECTURE) {
            final ImageView imageView = (ImageView) findViewById(R.id.imageViewGuest);
            imageView.setVisibility(View.VISIBLE);
            cursor = DbMethods.queryGuestLectureById(dataBase, eventId);
            // The first row supplies the title and image link; the detail loop below rewinds to it
            // again.
            cursor.moveToFirst();
            final String name = cursor.getString(cursor.getColumnIndexOrThrow("colName"));
            setTitle(name);
            String imageLink = cursor.getString(cursor.getColumnIndexOrThrow("UPDATE_IMAGE_LINK"));

            // A remote URL is downloaded and then cached; otherwise imageLink is used as a local
            // file path.
            if (DbMethods.isURL(imageLink)) {
                System.out.println("Image link" + imageLink);
                Picasso.with(this).load(imageLink).placeholder(R.drawable.bell).error(R.drawable.oops).into(imageView, new com.squareup.picasso.Callback() {
                    @Override
                    public void onSuccess() {
                        // Runs after Picasso has put the image into imageView, so the drawable
                        // read below holds the downloaded bitmap.
                        final String root = Environment.getExternalStorageDirectory().toString();
                        String dir = getString(R.string.live_path);
                        // Cache file is named after the lecture, e.g. external root + live_path +
                        // name + ".png".
                        final String path = root + dir + name + ".png";


                        BitmapDrawable drawable = (BitmapDrawable) imageView.getDrawable();

                        final Bitmap bitmap = drawable.getBitmap();
                        File image = new File(path);

                        // When a file already exists at the path it is deleted and nothing is
                        // written on this pass; only when it is absent is the bitmap saved and the
                        // database link updated.
                        if (image.exists()) {
                            image.delete();
                        } else {
                            try {
                                FileOutputStream outStream = new FileOutputStream(image);
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
                                outStream.flush();
                                outStream.close();
                                // Stores the local path in place of the remote link for this row
                                // in tblGuestLectures; the row id is cast from long to int.
                                DbMethods.updateImageLink(dataBase, "tblGuestLectures", (int) eventId, path);

                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            } catch (Exception e) {

                            }
                        }

                    }

                    @Override
                    public void onError() {

                    }
                });
            } else {
                System.out.println("Image link" + imageLink);
                Picasso.with(this).load(new File(imageLink)).placeholder(R.drawable.bell).error(R.drawable.oops).into(imageView);
            }
            if (cursor.moveToFirst()) {
                do {
                    // Guest lecture and workshop detail columns start at index 3, not 5 as for
                    // events.
                    for (int i = 3; i < cursor.getColumnCount(); i++) {
                        addOnEventDetail(i);
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
        } else if (from == FROM_IN_HOUSE_WORKSHOP) {
            // From workshop

            cursor = DbMethods.queryWorkshopById(dataBase, eventId);
            // Positioned on the first row only to read the title; the loop below starts again from
            // the first row.
            cursor.moveToFirst();
            setTitle(cursor.getString(cursor.getColumnIndex("Name")));
            if (cursor.moveToFirst()) {
                do {
                    for (int i = 3; i < cursor.getColumnCount(); i++) {
                        addOnEventDetail(i);
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
        }

        // The adapter holds the list filled above, so every entry must be added before list
        // navigation is set.
        EventDetailsAdapter adapter = new EventDetailsAdapter(this, android.R.layout.simple_spinner_dropdown_item, eventDetail);


        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
        getSupportActionBar().setListNavigationCallbacks(adapter, this);

        // Restoring selected tab position (eg: after screen rotation)
        if (savedInstanceState != null) {
            getSupportActionBar().setSelectedNavigationItem(savedInstanceState.getInt(ACTIVE_TAB));
        }
    }

    private void addOnEventDetail(int i) {

        // Null or empty cells are skipped, so the drop-down lists only sections that have content.
        if (cursor.getString(i) != null && !cursor.getString(i).contentEquals(""))

        {
            String columnName = cursor.getColumnName(i);
            // The label comes from the column name passed through DbMethods.decode and trimmed;
            // the value is the cell text.
            columnName = DbMethods.decode(columnName).trim();
            eventDetail.add(new EventDetail(columnName, cursor.getString(i)));

        }
    }

    private void setListeners() {
        // Called only for events, so guest lectures and workshops never show the action menu and
        // never reach the registration code.
        register = (FloatingActionButton) findViewById(R.id.action_register);
        shareEvent = (FloatingActionButton) findViewById(R.id.action_share);
        FloatingActionsMenu fam = (FloatingActionsMenu) findViewById(R.id.multiple_actions);
        fam.setVisibility(View.VISIBLE);

        // Fades the menu in from below over 1200 ms.
        YoYo.with(Techniques.FadeInUp)
                .duration(1200)
                .playOn(fam);

        register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Registration needs the server, so without a network only a toast is shown.
                if (isNetworkConnected()) {
                    registerUser(TASK_CHECK_REGISTRATION);
                } else {
                    toast(getString(R.string.no_network));
                }

            }
        });

        shareEvent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareEvent();
            }
        });

    }

    private void shareEvent() {
        // Built from fields set in onCreate and kept in link, which the OK button of dialogBuilder
        // passes to publishFeed.
        link = "www.fest.example/event/#/" + mainEvent + "/" + eventName;
        // An existing session goes straight to the message dialog; otherwise login runs first and
        // mOnLoginListener.onLogin opens the dialog.
        if (mSimpleFacebook.isLogin()) {
            dialogBuilder();
        } else {
            mSimpleFacebook.login(mOnLoginListener);
        }
    }

    /**
     * Failures only toast; the message dialog opens only from onLogin.
     */
    private OnLoginListener mOnLoginListener = new OnLoginListener() {

        @Override
        public void onFail(String reason) {
            toast(getString(R.string.facebook_login_error));
        }

        @Override
        public void onException(Throwable throwable) {
            toast(getString(R.string.bad_thing));
        }

        @Override
        public void onThinking() {

        }

        @Override
        public void onLogin() {
            dialogBuilder();
            toast(getString(R.string.facebook_login));
        }

        @Override
        public void onNotAcceptingPermissions(Permission.Type type) {
            toast(getString(R.string.facebook_login_no_permission));
        }

    };

    private void registerUser(int task) {
        // Set to true by either task on success; once set, taps go straight to
        // startRegistrationActivity without any server call.
        boolean value = myprefs.getBoolean("PREFS_EVENT_INDIVIDUAL_REGISTERED", false);
        if (!value) {
            // Only TASK_CHECK_REGISTRATION starts the server check, and it is the only value
            // setListeners passes.
            if (task == TASK_CHECK_REGISTRATION) {
                // Checks the email stored under "email", not the alternate email typed into the
                // form.
                String email = myprefs.getString("email", "");
                new CheckRegister(email).execute();

            }
        } else {
            startRegistrationActivity();
        }

    }

    private void toast(String message) {
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }

    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only checks that an active network is reported; null means no network.
        return cm.getActiveNetworkInfo() != null;
    }

    @Override
    public boolean onNavigationItemSelected(int itemPosition, long itemId) {
        try {
            // itemPosition indexes eventDetail directly; any failure here, such as an index past
            // the end, is swallowed and the WebView keeps its previous content.
            String stext = eventDetail.get(itemPosition).details;
            // The wrapper declares a font-face from the app's assets and applies it to the body;
            // the details text is inserted as raw HTML.
            String punch = "<html><head><style type=\"text/css\">@font-face {font-family: MyFont;src: url(\"file:///android_asset/fonts/RobotoSlab-Light.ttf\")}body {font-family: MyFont;}</style></head><body>";
            String pas = "</body></html>";
            String myHtmlString = punch + stext + pas;
            webview.loadDataWithBaseURL(null, myHtmlString, "text/html", "utf-8", null);
        }
        catch (Exception e) {
        }


        // Returning true marks the selection as handled.
        return true;
    }

    /**
     * Shows a non-cancelable prompt for the post text; it reads link, so shareEvent must have set
     * it first.
     */
    public void dialogBuilder() {

        LayoutInflater li = LayoutInflater.from(this);
        View promptsView = li.inflate(R.layout.dialog_facebook_thoughts, null);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        alertDialogBuilder.setView(promptsView);

        final EditText userInput = (EditText) promptsView
                .findViewById(R.id.editTextDialogUserInput);
        alertDialogBuilder
                .setCancelable(false)
                .setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int id) {
                                toast("Posting...");
                                // Posting is asynchronous; the outcome arrives only as a toast
                                // from publishFeed's listener.
                                publishFeed(userInput.getText().toString(), link);
                            }
                        })
                .setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int id) {
                                dialog.cancel();
                            }
                        });

        final AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    public void publishFeed(String userInput, String link) {
        OnPublishListener onPublishListener = new OnPublishListener() {
            @Override
            public void onFail(String reason) {
                toast(getString(R.string.facebook_post_failed));
            }

            @Override
            public void onException(Throwable throwable) {
                toast(getString(R.string.error));
            }

            @Override
            public void onThinking() {

            }

            @Override
            public void onComplete(String s) {
                toast("Posted successfully.");
            }

        };

        // Name and caption are fixed; the message is the user's text and the link points at this
        // event.
        Feed feed = new Feed.Builder()
                .setMessage(userInput)
                .setName("Technex")
                .setCaption("Technex")
                .setPicture("https://dl.dropboxusercontent.com/s/e0oyoa0pmh7ex3w/technex_wall.jpg?dl=0")
                .setLink(link).build();
        mSimpleFacebook.publish(feed, onPublishListener);
    }

    /**
     * Collects the remaining details before registering with the server; opened by CheckRegister
     * when the email is not known.
     */
    public void dialogBuilderRegister() {

        LayoutInflater li = LayoutInflater.from(this);
        View regView = li.inflate(R.layout.dialog_register, null);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        alertDialogBuilder.setView(regView);

        final EditText etEmail = (EditText) regView
                .findViewById(R.id.etEmail);
        final EditText etPass = (EditText) regView
                .findViewById(R.id.etPass);
        final EditText etConfPass = (EditText) regView
                .findViewById(R.id.etConfPass);
        final EditText etCollege = (EditText) regView
                .findViewById(R.id.etCollege);
        final EditText etCity = (EditText) regView
                .findViewById(R.id.etCity);
        final EditText etYear = (EditText) regView
                .findViewById(R.id.etYear);
        final EditText etContact = (EditText) regView
                .findViewById(R.id.etContact);

        // Name, email, password and contact come from preferences; email, password and contact
        // prefill the form.
        fname = myprefs.getString("fname", "");
        lname = myprefs.getString("lname", "");
        email = myprefs.getString("email", "");
        password = myprefs.getString("password", "");
        contact = myprefs.getString("contact", "");


        // The null positive listener, replaced in onShow, keeps the dialog open when validation
        // fails; the default button handling would dismiss it on every press.
        alertDialogBuilder
                .setCancelable(false)
                .setIcon(R.drawable.ic_launcher)
                .setTitle("Hey " + fname.trim() + " " + lname.trim() + ", We need few more details!")
                .setPositiveButton(android.R.string.ok, null)
                .setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int id) {
                                dialog.cancel();
                            }
                        });
        final AlertDialog alertDialog = alertDialogBuilder.create();
        etEmail.setText(email);
        etPass.setText(password);
        etContact.setText(contact);

        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {

                // getButton returns the button only once the dialog is shown, which is why the
                // listener is attached here.
                Button positiveBtn = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                positiveBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        emailEnteredByUser = etEmail.getText().toString().trim();
                        confpass = etConfPass.getText().toString().trim();
                        college = etCollege.getText().toString().trim();
                        city = etCity.getText().toString().trim();
                        year = etYear.getText().toString().trim();
                        contact = etContact.getText().toString().trim();

                        // Every field must be non-empty after trimming; password here is the
                        // preference value, and the text in etPass is never read back.
                        if (confpass.length() > 0 && contact.length() > 0 && college.length() > 0 && city.length() > 0 && year.length() > 0 && emailEnteredByUser.length() > 0 && password.length() > 0) {
                            // The confirmation must match that stored password exactly after
                            // trimming, e.g. stored "abc" with typed "abc " passes, but "Abc"
                            // fails.
                            if (confpass.contentEquals(password)) {

                                editor = myprefs.edit();
                                // Both branches leave PREFS_ALTERNATE_EMAIL equal to the typed
                                // email, since the else branch runs only when it matches the
                                // stored one.
                                if (!email.contentEquals(emailEnteredByUser))
                                    editor.putString("PREFS_ALTERNATE_EMAIL", emailEnteredByUser);
                                else
                                    editor.putString("PREFS_ALTERNATE_EMAIL", email);
                                // commit writes synchronously, so the value is saved before the
                                // task starts.
                                editor.commit();
                                // TASK_INDIVIDUAL_REGISTER is the only task that sends the
                                // registration request.
                                new Register(TASK_INDIVIDUAL_REGISTER).execute();
                                // Dismissed only after a valid submission; the server result is
                                // handled in Register.onPostExecute.
                                alertDialog.dismiss();

                            } else {
                                toast(getString(R.string.unmatched_password));
                            }
                        } else {
                            toast(getString(R.string.empty_fields));
                        }
                    }
                });
            }
        });

        alertDialog.show();
    }

    private void startRegistrationActivity() {
        // Zero, the field default, means registration has not opened for this event.
        if (maxMembers > 0) {
            startActivity(new Intent(this, EventRegistrationActivity.class).putExtra("EXTRA_EVENT_NAME", eventName).putExtra("EXTRA_MAX_MEMBERS", maxMembers));
        } else {
            toast(getString(R.string.registration_not_started) + " " + eventName);
        }
    }

    /**
     * Sends the individual registration form; it reads form fields set on the UI thread before
     * execute and leaves the reply in jsonStr for onPostExecute.
     */
    public class Register extends AsyncTask<Void, Void, Void> {
        /**
         * Only TASK_INDIVIDUAL_REGISTER triggers a request. Any other value leaves jsonStr as it
         * was.
         */
        int task = 0;

        Register(int task) {
            this.task = task;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Showing progress dialog
            pDialog = new ProgressDialog(EventDetailsActivity.this);
            pDialog.setMessage("Registering...");
            pDialog.setCancelable(false);
            pDialog.setIcon(R.drawable.ic_launcher);
            pDialog.show();

        }

        @Override
        protected Void doInBackground(Void... param) {
            // Creating service handler class instance
            ServiceHandler sh = new ServiceHandler();

            List<NameValuePair> params = new ArrayList<NameValuePair>();
            // The passkey parameter is sent with every request to both endpoints.
            params.add(new BasicNameValuePair("passkey", "YOUR_PASSKEY"));
            if (task == TASK_INDIVIDUAL_REGISTER) {
                params.add(new BasicNameValuePair("email", emailEnteredByUser));
                params.add(new BasicNameValuePair("password", password));
                params.add(new BasicNameValuePair("conf_password", confpass));
                params.add(new BasicNameValuePair("phone_no", contact));
                params.add(new BasicNameValuePair("first_name", fname));
                params.add(new BasicNameValuePair("last_name", lname));
                params.add(new BasicNameValuePair("college", college));
                params.add(new BasicNameValuePair("city", city));
                params.add(new BasicNameValuePair("year", year));
                jsonStr = sh.makeServiceCall("https://www.fest.example/android/register/", ServiceHandler.POST, params);
            }
            return null;

        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (pDialog.isShowing()) {
                pDialog.dismiss();
            }
            // A null reply from ServiceHandler ends in a generic toast.
            if (jsonStr != null) {

                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);

                    if (task == TASK_INDIVIDUAL_REGISTER) {
                        // error 0 means success: the flag is stored so later taps skip the server,
                        // then the team form opens.
                        int status = jsonObj.getInt("error");

                        if (status == 0) {
                            editor = myprefs.edit();
                            editor.putBoolean("PREFS_EVENT_INDIVIDUAL_REGISTERED", true);
                            editor.commit();

                            toast(getString(R.string.server_registered));
                            startRegistrationActivity();

                        } else if (status == 1) {
                            // On error 1 the server's message array is read; other error codes
                            // give no feedback.
                            JSONArray msg = jsonObj.getJSONArray("message");
                            // Shows the third entry of "message".
                            alert.showAlertDialog(EventDetailsActivity.this, getString(R.string.error), msg.getString(2), false);
                        }
                    }
                } catch (Exception e) {
                    // Malformed JSON or a missing key is only logged, so the user sees no message.
                    e.printStackTrace();
                }
            } else {
                toast(getString(R.string.msg_error));
            }
        }

    }

    /**
     * Asks the server whether the given email is already registered, writing the reply into the
     * shared jsonStr.
     */
    public class CheckRegister extends AsyncTask<Void, Void, Void> {
        String email;

        CheckRegister(String email) {
            this.email = email;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Showing progress dialog
            pDialog = new ProgressDialog(EventDetailsActivity.this);
            pDialog.setMessage("Registering...");
            pDialog.setCancelable(false);
            pDialog.setIcon(R.drawable.ic_launcher);
            pDialog.show();

        }

        @Override
        protected Void doInBackground(Void... param) {
            // Creating service handler class instance
            ServiceHandler sh = new ServiceHandler();

            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("passkey", "YOUR_PASSKEY"));

            params.add(new BasicNameValuePair("email", email));
            // Writes the shared jsonStr; onPostExecute parses it on the UI thread.
            jsonStr = sh.makeServiceCall("https://www.fest.example/android/check/", ServiceHandler.POST, params);
            return null;

        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (pDialog.isShowing()) {
                pDialog.dismiss();
            }
            if (jsonStr != null) {
                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);
                    int status = jsonObj.getInt("status");
                    // status 1 means the email is known: mark registered, remember this email and
                    // open the team form. Any other status opens dialogBuilderRegister to collect
                    // the remaining details.
                    if (status == 1) {
                        editor = myprefs.edit();
                        editor.putBoolean("PREFS_EVENT_INDIVIDUAL_REGISTERED", true);
                        editor.putString("PREFS_ALTERNATE_EMAIL", email);
                        editor.commit();
                        startRegistrationActivity();

                    } else {
                        dialogBuilderRegister();
                    }

                } catch (Exception e) {
                    // Parse failures are only logged, so the progress dialog closes and nothing
                    // else happens.
                    e.printStackTrace();
                }
            } else {
                // A null reply from ServiceHandler shows the generic error toast.
                toast(getString(R.string.error));
            }
        }

    }

}
