/*
 * Collects a suggestion and emails it in the background. On Send, non-blank text is prefixed with
 * "From " and the last device account name that matches the email pattern. If none matches, the
 * prefix reads "From null". When a network is connected, the text goes to sendEmailAsyncTask and
 * the activity finishes at once, so the result toast appears after the screen closes. Sending uses
 * MailSender with fixed sender and recipient addresses, and every exception becomes a false
 * result.
 */
package com.velrarex.technex.activities;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.velrarex.technex.R;
import com.velrarex.technex.utils.MailSender;

import java.util.regex.Pattern;

import javax.mail.AuthenticationFailedException;
import javax.mail.MessagingException;

public class FeedbackActivity extends BaseActivity {

	String message;
	Button buttonSend;
	EditText textMessage;
	TextView textViewMessage;

	private String[] navMenuTitles;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);

		navMenuTitles = getResources().getStringArray(R.array.nav_drawer_items);
		set(navMenuTitles, null);

		setTitle(getString(R.string.title_activity_suggestions));

		try {
			// Class.forName initializes AsyncTask here on the main thread, before the click
			// handler creates the first task.
			Class.forName("android.os.AsyncTask");
		} catch (ClassNotFoundException e) {

			e.printStackTrace();
		}

		final Typeface font = Typeface.createFromAsset(getAssets(),
				"fonts/RobotoSlab-Light.ttf");
		textMessage = (EditText) findViewById(R.id.editTextMessage);

		textViewMessage = (TextView) findViewById(R.id.textViewMessage);
		buttonSend = (Button) findViewById(R.id.buttonSend);

		buttonSend.setTypeface(font);
		textViewMessage.setTypeface(font);
		textMessage.setTypeface(font);

		// sending mail on using send button
		buttonSend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				String possibleEmail = null;
				message = textMessage.getText().toString();
				// emptycheck returns 0 only when the text has a non-whitespace character, so only
				// that branch sends anything.
				if (emptycheck(message) == 0) {
					Pattern emailPattern = Patterns.EMAIL_ADDRESS;
					AccountManager manager = AccountManager
							.get(getApplicationContext());
					Account[] accounts = manager.getAccounts();
					// The loop does not stop at the first match, so the last matching account name
					// is the one used.
					for (Account account : accounts) {
						if (emailPattern.matcher(account.name).matches()) {
							possibleEmail = account.name;
						}
					}
					if (isNetworkConnected()) {
						sendEmailAsyncTask emailTask = new sendEmailAsyncTask(
								"From " + possibleEmail + "\n" + message);
						emailTask.execute();
						Toast.makeText(getApplicationContext(), "sending...",
								Toast.LENGTH_SHORT).show();
						// The activity closes right after starting the task; the task's toast uses
						// the application context, so it can still appear.
						finish();
					} else {
						Toast.makeText(getApplicationContext(),
								"No active internet connection.",
								Toast.LENGTH_SHORT).show();
					}
				} else
					Toast.makeText(getApplicationContext(), "Field is empty!",
							Toast.LENGTH_SHORT).show();
			}
		});
	}

	private boolean isNetworkConnected() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network gives null, so the null check must come before isConnected to avoid a
		// NullPointerException.
		return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnected();
	}

	public int emptycheck(String message) {
		// Returns 1 for empty or whitespace-only text and 0 otherwise, e.g. "  " gives 1 and " hi
		// " gives 0.
		if (message.trim().equals(""))
			return 1;
		else
			return 0;
	}

	public class sendEmailAsyncTask extends AsyncTask<Void, Void, Boolean> {

		String message;
		MailSender sender = new MailSender("suggestions@festival.example",
				"YOUR_PASSWORD");

		public sendEmailAsyncTask(String message) {
			super();
			this.message = message;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			String textSubject = "Technex app suggestions.";

			try {
				// Both recipients are passed as one comma-separated string.
				sender.sendMail(textSubject, message, "sender@festival.example",
						"dev1@festival.example,dev2@festival.example");
				return true;
			} catch (AuthenticationFailedException e) {
				e.printStackTrace();
				return false;
			} catch (MessagingException e) {
				e.printStackTrace();
				return false;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}

		}

		/**
		 * Thanks the user when sending succeeded; a failure shows the error text.
		 */
		@Override
		protected void onPostExecute(Boolean result) {
			Toast.makeText(getApplicationContext(),
					result ? "Thanks for your feedback." : getString(R.string.error), Toast.LENGTH_SHORT).show();
		}

	}

}
