/*
 * Displays a bundled HTML page about the air show in a WebView and lets that page's script start a
 * Facebook post. The page calls shareOnFb through the JavaScript bridge registered as "Android".
 * On the UI thread this either shows a message dialog or a toast asking the user to log in,
 * depending on the SimpleFacebook login state. Pressing OK in the dialog passes the typed text to
 * publishFeed, which builds a Feed around it and publishes it. mSimpleFacebook is assigned in
 * onResume and onActivityResult, so the bridge and publish paths rely on one of those having run
 * first.
 */
package com.velrarex.technex.fragments;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Toast;

import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.entities.Feed;
import com.sromku.simple.fb.listeners.OnPublishListener;
import com.velrarex.technex.R;
import com.velrarex.technex.constants.Constants;

public class AirShowFragment extends Fragment implements Constants {

	/**
	 * Read by the bridge, the dialog's OK path and publishFeed; it stays null until onResume or
	 * onActivityResult assigns it.
	 */
	private SimpleFacebook mSimpleFacebook;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The Facebook login flow returns here, so the result is handed to SimpleFacebook before
		// the default handling. A recreated fragment gets the result before onResume, so the
		// instance is fetched here too.
		mSimpleFacebook = SimpleFacebook.getInstance(getActivity());
		mSimpleFacebook.onActivityResult(getActivity(), requestCode,
				resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		return inflater.inflate(R.layout.fragment_air_show, container, false);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Fetched again on every resume, using whichever activity the fragment is attached to at
		// that moment.
		mSimpleFacebook = SimpleFacebook.getInstance(getActivity());
	}
	
	private void toast(String s) {
		Toast.makeText(getActivity(), s, Toast.LENGTH_SHORT).show();
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		View vi = getView();
		WebView wvAir = (WebView) vi.findViewById(R.id.text_tech14);
		wvAir.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
		// On a WebView this colour is the page's base colour, so a transparent page lets the grey
		// view background set next show through.
		wvAir.setBackgroundColor(Color.TRANSPARENT);
		wvAir.setBackgroundResource(R.color.light_grey);
		String url = "file:///android_asset/AirShowDescription.html";
		// Registered before loadUrl so the page can reach shareOnFb as window.Android from its
		// first load.
		wvAir.addJavascriptInterface(new MyJavaScriptInterface(getActivity()),
				"Android");
		// Without JavaScript the page could not call the bridge at all.
		wvAir.getSettings().setJavaScriptEnabled(true);
		wvAir.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		wvAir.loadUrl(url);
	}

	/**
	 * Reached only from shareOnFb after the login check; because the dialog is not cancelable,
	 * only OK or Cancel closes it.
	 */
	public void dialogBuilder() {
		LayoutInflater li = LayoutInflater.from(getActivity());
		View promptsView = li.inflate(R.layout.dialog_facebook_thoughts, null);

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				getActivity());
		alertDialogBuilder.setView(promptsView);

		final EditText userInput = (EditText) promptsView
				.findViewById(R.id.editTextDialogUserInput);

		// set dialog message
		alertDialogBuilder
				.setCancelable(false)
				.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								toast("Posting...");
								// The typed text is passed unchanged, even when it is empty.
								publishFeed(userInput.getText().toString());
							}
						})
				.setNegativeButton("Cancel",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});

		// create alert dialog
		AlertDialog alertDialog = alertDialogBuilder.create();

		// show it
		alertDialog.show();
	}

	/**
	 * Only onComplete gives feedback; the thinking, failure and exception callbacks have empty
	 * bodies, so nothing is shown in those cases.
	 */
	public void publishFeed(String userInput) {
		OnPublishListener onPublishListener = new OnPublishListener() {
			@Override
			public void onThinking() {
			}

			@Override
			public void onException(Throwable throwable) {
			}

			@Override
			public void onFail(String reason) {
			}

			@Override
			public void onComplete(String response) {
				toast("Posted successfully.");
			}
		};

		// Everything except the message is fixed text, so each post differs from the others only
		// by what the user typed.
		Feed feed = new Feed.Builder()
				.setMessage(userInput)
				.setName("AirShow@Technex")
				.setCaption("In memory of Late Prof. Veer Bhadra Mishra")
				.setDescription(
						"An airshow will be organized in the memorial of late Professor Veer Bhadra Mishra."
								+ "Technex will commence with an air show wherein an array of radio controlled planes,helicopters and internal combustion engine plane will be showcased during the inaugural ceremony of the event.")
				.setPicture(
						"https://c1.staticflickr.com/9/8179/8030565409_c689bc7a2a_z.jpg")
				.setLink("http://www.festsite.example").build();

		// Publish the feed
		mSimpleFacebook.publish(feed, onPublishListener);
	}

	/**
	 * An inner class, so its method can reach the fragment's mSimpleFacebook, dialogBuilder and
	 * toast.
	 */
	public class MyJavaScriptInterface {

		Context mContext;

		MyJavaScriptInterface(Context c) {
			mContext = c;
		}

		/**
		 * From API level 17 onward, only methods carrying this annotation can be called from page
		 * JavaScript.
		 */
		@JavascriptInterface
		public void shareOnFb() {
			// The WebView calls this on its own thread; the dialog and toast need the UI thread.
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Reads the login state at the moment the page calls, not when the fragment
					// was created.
					if (mSimpleFacebook.isLogin())
						dialogBuilder();
					else
						toast(getString(R.string.facebook_do_login));
				}
			});
		}

	}
}
