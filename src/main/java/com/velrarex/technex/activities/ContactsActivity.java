/*
 * Shows the contacts screen by setting up the shared navigation drawer and loading a bundled HTML
 * asset into a WebView.
 */
package com.velrarex.technex.activities;

import android.graphics.Color;
import android.os.Bundle;
import android.webkit.WebView;

import com.velrarex.technex.R;

public class ContactsActivity extends BaseActivity {

	private String[] navMenuTitles; // slide menu items names

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contacts); 

		
		navMenuTitles = getResources().getStringArray(R.array.nav_drawer_items);
		set(navMenuTitles, null);
		
		setTitle(getString(R.string.title_activity_contacts));

		
		WebView wvContacts = (WebView) findViewById(R.id.textView_contact);

		// Software layering plus a transparent page background lets the light grey view background
		// show behind the HTML content.
		wvContacts.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
		wvContacts.setBackgroundColor(Color.TRANSPARENT);
		wvContacts.setBackgroundResource(R.color.light_grey);

		wvContacts.loadUrl("file:///android_asset/contacts.html");

	}

}
