package com.velrarex.technex.activities;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;
import com.velrarex.technex.R;
import com.velrarex.technex.adapters.YoutubeChannelAdapter;
import com.velrarex.technex.constants.Constants;
import com.velrarex.technex.utils.RowItem;

import java.util.ArrayList;
import java.util.List;

/** YoutubePlayerActivity Class to play Youtube Videos, with Explore Option */

public class YoutubePlayerActivity extends YouTubeBaseActivity implements
		YouTubePlayer.OnInitializedListener, YouTubePlayer.OnFullscreenListener, Constants {

	/** Video Player (Youtube) */
	YouTubePlayerView ytpView;

	/** YouTube API key */
	public static final String API_KEY = "YOUR_YOUTUBE_API_KEY";

	// for orientation handling
	private static final int PORTRAIT_ORIENTATION = Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
			: ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;

	/** Youtube Player */
	YouTubePlayer youtubeplayer;

	/** View Elements */
	View otherViews;

	/** Layout */
	LinearLayout baseLayout;

	/** Explore Related TextView */
	TextView tvSuggestions;
	
	/** Information Received from Previous / From {@link Bundle getExtras() Function} */
	String selectedVideoId;
	/**
	 * Parallel arrays from the launching intent; index x in each describes the same video.
	 */
	String[] vidList, videoId, ThumbnailsUrl;
	int[] videoTime;
	
	/** For Combining all the Information */
	List<RowItem> rowItem;

	private boolean isFullscreen;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_youtube_player);

		baseLayout = (LinearLayout) findViewById(R.id.layout);
		ytpView = (YouTubePlayerView) findViewById(R.id.ytpView);
		otherViews = findViewById(R.id.otherViews);

		/** Receiving Extras of Selected Video Data from Youtube Activity */
		Intent i = getIntent();
		selectedVideoId = i.getStringExtra("SELECTED_VIDEO_ID");
		vidList			= i.getStringArrayExtra("VIDEO_LIST");
		videoId			= i.getStringArrayExtra("VIDEO_ID");
		ThumbnailsUrl	= i.getStringArrayExtra("THUMBNAIL_URL");
		videoTime		= i.getIntArrayExtra("VIDEO_TIME");
		
		
		tvSuggestions = (TextView) findViewById(R.id.tvSuggestions);
		
		
		/** Building the list of suggested videos from the received extras */
		rowItem = new ArrayList<RowItem>();
		// A missing extra (null array) or arrays shorter than vidList throw here. The catch then
		// shows the "no suggestions" text in place of the list, and the player still initializes.
		try {
			for (int x = 0; x < vidList.length; x++) {
				RowItem item = new RowItem(vidList[x], videoId[x], ThumbnailsUrl[x],videoTime[x]);
				rowItem.add(item);
			}

			/** Initializing ChannelInfoListView Object */
			ListView vidListView = (ListView) findViewById(R.id.channelVidList);
			
			
			/** Set the values to list view */
			YoutubeChannelAdapter adapter = new YoutubeChannelAdapter(this, rowItem, ThumbnailsUrl);
			
			vidListView.setAdapter(adapter);
			
			/** Setting On Click Listener for those List Items,
			 * to load the chosen video in the current player
			 */
			
			vidListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {

					selectedVideoId = videoId[position];
					// youtubeplayer is assigned only in onInitializationSuccess; a tap before then
					// keeps the chosen id, which that method loads.
					if (youtubeplayer != null)
						youtubeplayer.loadVideo(selectedVideoId);
				}
			});
		} catch (Exception e) {
			tvSuggestions.setText(getString(R.string.no_suggestions));
			tvSuggestions.setGravity(Gravity.CENTER_HORIZONTAL);
			e.printStackTrace();
		}
		// Initialization is asynchronous; playback starts in onInitializationSuccess.
		ytpView.initialize(API_KEY, this);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		doLayout();
	}

	@Override
	public void onInitializationFailure(YouTubePlayer.Provider provider,
			YouTubeInitializationResult result) {
		Toast.makeText(this, "Failed to Initialize!", Toast.LENGTH_LONG).show();
	}

	@Override
	public void onInitializationSuccess(YouTubePlayer.Provider provider,
			YouTubePlayer youtubeplayer, boolean wasRestored) {
		this.youtubeplayer = youtubeplayer;
		youtubeplayer.addFullscreenControlFlag(
				YouTubePlayer.FULLSCREEN_FLAG_CUSTOM_LAYOUT);
		youtubeplayer.setOnFullscreenListener(this);
		// The screen is kept in portrait while windowed. On API below 9 the plain portrait
		// constant is used because sensor portrait is not available there.
		setRequestedOrientation(PORTRAIT_ORIENTATION);
		int controlFlags = youtubeplayer.getFullscreenControlFlags();
		// Landscape forces fullscreen. The flag is applied after loadVideo along with the
		// custom-layout flag already set.
		controlFlags |= YouTubePlayer.FULLSCREEN_FLAG_ALWAYS_FULLSCREEN_IN_LANDSCAPE;
		// A restored player continues its own state, so the video is loaded only on a fresh start.
		if (!wasRestored) {
			youtubeplayer.loadVideo(selectedVideoId);
		}
		youtubeplayer.setFullscreenControlFlags(controlFlags);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		doLayout();
	}

	@Override
	public void onFullscreen(boolean isFullscreen) {
		this.isFullscreen = isFullscreen;
		doLayout();
	}

	/**
	 * Resizes the player and the list below it when the fullscreen state or configuration changes.
	 * It is called from onCreate before any fullscreen callback, so isFullscreen starts false.
	 */
	private void doLayout() {
		LinearLayout.LayoutParams playerParams = (LinearLayout.LayoutParams) ytpView
				.getLayoutParams();
		if (isFullscreen) {
			// When in fullscreen, the visibility of all other views than the
			// player should be set to GONE and the player should be laid out
			// across the whole screen.
			playerParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
			playerParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
			otherViews.setVisibility(View.GONE);
		} else {
			// Fill out all screen horizontally.
			otherViews.setVisibility(View.VISIBLE);
			ViewGroup.LayoutParams otherViewsParams = otherViews
					.getLayoutParams();
			otherViewsParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
			playerParams.width = ViewGroup.LayoutParams.MATCH_PARENT;

			playerParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			// Weight 0 with wrap-content height lets the player keep its own height. The other
			// views get height 0, so they size through their layout weight rather than a fixed
			// height.
			playerParams.weight = 0;
			otherViewsParams.height = 0;
			baseLayout.setOrientation(LinearLayout.VERTICAL);
		}
	}
}
