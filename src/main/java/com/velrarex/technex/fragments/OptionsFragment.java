package com.velrarex.technex.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ListView;

import com.velrarex.technex.R;
import com.velrarex.technex.activities.AboutUsActivity;
import com.velrarex.technex.activities.ContactsActivity;
import com.velrarex.technex.activities.FeedbackActivity;
import com.velrarex.technex.activities.SettingsActivity;
import com.velrarex.technex.adapters.OptionsAdapter;
import com.velrarex.technex.constants.Constants;

/**
 * Options list: Contacts, Settings, Feedback, About Us, Share, Rate.
 */
public class OptionsFragment extends ListFragment implements Constants {

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setListAdapter(new OptionsAdapter(getActivity()));
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// OptionsAdapter gives every row id 0, so the position picks the option.
		Intent intent;
		switch (position) {
		case CONTACTS_OPTIONS:
			intent = new Intent(getActivity(), ContactsActivity.class);
			break;
		case SETTINGS:
			intent = new Intent(getActivity(), SettingsActivity.class);
			break;
		case FEEDBACK:
			intent = new Intent(getActivity(), FeedbackActivity.class);
			break;
		case ABOUT_US:
			intent = new Intent(getActivity(), AboutUsActivity.class);
			break;
		case SHARE:
			Intent share = new Intent(Intent.ACTION_SEND);
			share.setType("text/plain");
			share.putExtra(Intent.EXTRA_TEXT, TECHNEX_APP_LINK);
			intent = Intent.createChooser(share, getString(R.string.share_app));
			break;
		case RATE:
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse(TECHNEX_APP_LINK));
			break;
		default:
			return;
		}
		startActivity(intent);
	}
}
