package com.velrarex.technex.activities;

import android.graphics.Color;
import android.os.Bundle;
import android.webkit.WebView;

import com.velrarex.technex.R;

/**
 * Shows the bundled outreach workshops page in a WebView.
 */
public class OutreachWorkshopActivity extends BaseActivity {

	private String[] navMenuTitles;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_outreach_workshop);

		navMenuTitles = getResources().getStringArray(R.array.nav_drawer_items);
		set(navMenuTitles, null);

		setTitle(getString(R.string.title_activity_outreach));

		WebView wvOutreach = (WebView) findViewById(R.id.outreach_page);
		wvOutreach.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
		wvOutreach.setBackgroundColor(Color.TRANSPARENT);
		wvOutreach.setBackgroundResource(R.color.light_grey);
		wvOutreach.loadUrl("file:///android_asset/outreach_workshops.html");
	}
}
