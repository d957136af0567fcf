/*
 * Shows a static info page whose three text views use the shared RobotoSlab font, with the video
 * label underlined. video(View) has the click-handler signature and opens YoutubePlayerActivity
 * with a fixed video id.
 */
package com.velrarex.technex.activities;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.TextView;

import com.velrarex.technex.R;

public class KaagazActivity extends BaseActivity {

	TextView tvTitle, tvDescription, tvVideo;
	private String[] navMenuTitles;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_kaagaz);

		navMenuTitles = getResources().getStringArray(R.array.nav_drawer_items);
		set(navMenuTitles, null);

		setTitle(getString(R.string.title_activity_kaagaz));

		Typeface font = Typeface.createFromAsset(getAssets(),
				"fonts/RobotoSlab-Light.ttf");
		tvDescription = (TextView) findViewById(R.id.kaagaz_description);
		tvTitle = (TextView) findViewById(R.id.kaagaz_title);
		tvVideo = (TextView) findViewById(R.id.kaagaz_video);

		tvDescription.setTypeface(font);
		tvTitle.setTypeface(font);
		tvVideo.setTypeface(font);

		// Underlining the video link text
		String kaagazVideo = getString(R.string.kaagaz_video);
		SpannableString content = new SpannableString(kaagazVideo);
		// The span runs from 0 to the string's length, so the whole label is underlined; the flags
		// argument is 0.
		content.setSpan(new UnderlineSpan(), 0, kaagazVideo.length(), 0);
		tvVideo.setText(content);

	}

	public void video(View v) {
		Intent intentToPlayer = new Intent(KaagazActivity.this,
				YoutubePlayerActivity.class);
		// The id is passed under the SELECTED_VIDEO_ID key, so the player activity must read that
		// same key.
		intentToPlayer.putExtra("SELECTED_VIDEO_ID", "4mqEbvJntuw");
		startActivity(intentToPlayer);

	}

}
