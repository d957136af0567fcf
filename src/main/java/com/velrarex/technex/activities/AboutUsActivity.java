/*
 * Builds an about screen with the shared navigation drawer, the app name and installed version,
 * and the open-source license text from Play services. Either text view is hidden when its data
 * cannot be read. The +1 button is found in onCreate but initialized in onResume, so it is set up
 * again each time the screen returns to the foreground.
 */
package com.velrarex.technex.activities;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.plus.PlusOneButton;
import com.velrarex.technex.R;

public class AboutUsActivity extends BaseActivity {

	private String[] navMenuTitles; // slide menu items names

	PlusOneButton mPlusOneButton;


	/**
	 * Request code handed to the +1 button in onResume, its only use here.
	 */
	private static final int PLUS_ONE_REQUEST_CODE = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_us);

		navMenuTitles = getResources().getStringArray(R.array.nav_drawer_items);
		set(navMenuTitles, null);

		mPlusOneButton = (PlusOneButton) findViewById(R.id.plus_one_button);

		setTitle(getString(R.string.title_activity_about));
		TextView version = (TextView) findViewById(R.id.textView_app_version);
		try {
			// Looks up this app's own package with no flags; if the lookup throws, the whole
			// version line is hidden instead of showing partial text.
			PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			String versionName = pInfo.versionName;
			String appname = getString(R.string.app_name);
			String website = "Website: http://www.festival.example/";
			String abtapp = appname + " v" + versionName + "\n" + website;
			version.setText(abtapp);
		} catch (PackageManager.NameNotFoundException e) {
			version.setVisibility(View.GONE);
			e.printStackTrace();
		}


		TextView legal = (TextView) findViewById(R.id.textView_legal);
		String licenseInfo = GooglePlayServicesUtil
				.getOpenSourceSoftwareLicenseInfo(this);
		// A null result means no license text is available, so the view is hidden rather than left
		// empty.
		if (licenseInfo != null) {
			legal.setText(licenseInfo);
		} else {
			legal.setVisibility(View.GONE);
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		mPlusOneButton.initialize(
				"https://play.google.com/store/apps/details?id=com.velrarex.technex&hl=en",
				PLUS_ONE_REQUEST_CODE);
	}

}
