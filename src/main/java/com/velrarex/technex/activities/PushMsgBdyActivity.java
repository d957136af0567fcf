package com.velrarex.technex.activities;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.velrarex.technex.R;
import com.velrarex.technex.constants.Constants;
import com.velrarex.technex.constants.DbConstants;
import com.velrarex.technex.constants.JSONConstants;
import com.velrarex.technex.db.DatabaseHelper;
import com.velrarex.technex.db.DbMethods;
import com.velrarex.technex.utils.AlarmSetter;
import com.velrarex.technex.utils.ServiceHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Shows one row of the updates table (extra EXTRA_UPDATE_ID is its _id) and marks it read; offers
 * its reminder, its video and, for an open question, an answer box.
 */
public class PushMsgBdyActivity extends BaseActivity implements Constants, DbConstants, JSONConstants {

	private String[] navMenuTitles;
	SQLiteDatabase db;
	int updateId;
	long eventTime;
	String eventName, videoId, questionCode;
	EditText etAnswer;
	Button btnSubmit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_push_msg_bdy);

		navMenuTitles = getResources().getStringArray(R.array.nav_drawer_items);
		set(navMenuTitles, null);

		db = new DatabaseHelper(this).getWritableDatabase();
		etAnswer = (EditText) findViewById(R.id.push_answer);
		btnSubmit = (Button) findViewById(R.id.push_submit);

		findViewById(R.id.push_reminder).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlarmSetter.handleAlarm(PushMsgBdyActivity.this, eventTime, updateId, eventName, true);
			}
		});
		findViewById(R.id.push_play).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intentToPlayer = new Intent(PushMsgBdyActivity.this, YoutubePlayerActivity.class);
				intentToPlayer.putExtra(SELECTED_VIDEO_ID, videoId);
				startActivity(intentToPlayer);
			}
		});
		btnSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String answer = etAnswer.getText().toString().trim();
				if (answer.length() == 0) {
					toast(getString(R.string.answer_missing));
				} else {
					new SubmitAnswer(updateId, questionCode, answer).execute();
				}
			}
		});

		showUpdate(getIntent().getIntExtra(EXTRA_UPDATE_ID, 0));
	}

	/**
	 * The push notification reaches a shown instance with a new update id.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		showUpdate(intent.getIntExtra(EXTRA_UPDATE_ID, 0));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		db.close();
	}

	private void showUpdate(int id) {
		updateId = id;
		String[] args = new String[]{String.valueOf(id)};
		Cursor c = db.query(tableUpdatesName, null, "_id=?", args, null, null, null);
		if (!c.moveToFirst()) {
			c.close();
			return;
		}

		String title = c.getString(c.getColumnIndexOrThrow(UPDATE_TITLE));
		setTitle(title);
		((TextView) findViewById(R.id.push_title)).setText(title);
		long time = c.getLong(c.getColumnIndexOrThrow(UPDATE_TIME));
		((TextView) findViewById(R.id.push_time)).setText(DateUtils.getRelativeTimeSpanString(time,
				System.currentTimeMillis(), 0L, DateUtils.FORMAT_ABBREV_ALL));
		String body = c.getString(c.getColumnIndexOrThrow(UPDATE_BODY));
		((TextView) findViewById(R.id.push_body)).setText(body == null ? "" : Html.fromHtml(body));

		// Remote links load through Picasso's URL loader; anything else is a local file path.
		String imageLink = c.getString(c.getColumnIndexOrThrow(UPDATE_IMAGE_LINK));
		ImageView image = (ImageView) findViewById(R.id.push_image);
		if (imageLink != null && !imageLink.isEmpty()) {
			image.setVisibility(View.VISIBLE);
			if (DbMethods.isURL(imageLink))
				Picasso.with(this).load(imageLink).placeholder(R.drawable.bell).into(image);
			else
				Picasso.with(this).load(new File(imageLink)).placeholder(R.drawable.bell).into(image);
		} else {
			image.setVisibility(View.GONE);
		}

		// UPDATE_EVENT_TIME is epoch milliseconds as text, -1 when the update has no event.
		String eventTimeText = c.getString(c.getColumnIndexOrThrow(UPDATE_EVENT_TIME));
		eventTime = eventTimeText == null ? -1 : Long.parseLong(eventTimeText);
		eventName = c.getString(c.getColumnIndexOrThrow(UPDATE_EVENT_NAME));
		findViewById(R.id.push_reminder).setVisibility(
				eventTime > System.currentTimeMillis() ? View.VISIBLE : View.GONE);

		videoId = c.getString(c.getColumnIndexOrThrow(UPDATE_YOUTUBE_VIDEO_ID));
		findViewById(R.id.push_play).setVisibility(videoId != null ? View.VISIBLE : View.GONE);

		// A question takes an answer until it is answered or its expiry time (null: never) passes.
		int qOrHType = c.getInt(c.getColumnIndexOrThrow(UPDATE_QORH_TYPE));
		int answeredFlag = c.getInt(c.getColumnIndexOrThrow(UPDATE_ANSWERED_FLAG));
		String expiry = c.getString(c.getColumnIndexOrThrow(UPDATE_QUESTION_EXPIRY_TIME));
		questionCode = c.getString(c.getColumnIndexOrThrow(UPDATE_QUESTION_CODE));
		c.close();
		boolean open = qOrHType == QUESTION && answeredFlag != ANSWERED
				&& (expiry == null || Long.parseLong(expiry) >= System.currentTimeMillis());
		etAnswer.setVisibility(open ? View.VISIBLE : View.GONE);
		btnSubmit.setVisibility(open ? View.VISIBLE : View.GONE);

		ContentValues values = new ContentValues();
		values.put(UPDATE_STRIP_VALUE, 1);
		db.update(tableUpdatesName, values, "_id=?", args);
	}

	private void toast(String message) {
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Posts the answer to QNA_URL; the reply is {"status":code}.
	 */
	public class SubmitAnswer extends AsyncTask<Void, Void, String> {
		int id;
		String code, answer;

		SubmitAnswer(int id, String code, String answer) {
			this.id = id;
			this.code = code;
			this.answer = answer;
		}

		@Override
		protected String doInBackground(Void... params0) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("email", PreferenceManager
					.getDefaultSharedPreferences(getApplicationContext()).getString("email", "")));
			params.add(new BasicNameValuePair("code", code));
			params.add(new BasicNameValuePair("answer", answer));
			return new ServiceHandler().makeServiceCall(QNA_URL, ServiceHandler.POST, params);
		}

		@Override
		protected void onPostExecute(String jsonStr) {
			super.onPostExecute(jsonStr);
			if (jsonStr == null) {
				toast(getString(R.string.error));
				return;
			}
			try {
				switch (new JSONObject(jsonStr).getInt("status")) {
				case SUC_ANSWER_ACCEPTED:
					ContentValues values = new ContentValues();
					values.put(UPDATE_ANSWERED_FLAG, ANSWERED);
					db.update(tableUpdatesName, values, "_id=?", new String[]{String.valueOf(id)});
					etAnswer.setVisibility(View.GONE);
					btnSubmit.setVisibility(View.GONE);
					toast(getString(R.string.answer_accepted));
					break;
				case ERR_MISSING_PARAMS:
					toast(getString(R.string.answer_missing));
					break;
				case ERR_USER_NOT_EXISTS:
					toast(getString(R.string.user_unknown));
					break;
				case ERR_QUESTION_NOT_LIVE:
					toast(getString(R.string.expired_question));
					break;
				case ERR_NOT_STORED:
					toast(getString(R.string.already_answered));
					break;
				case ERR_INVALID_QUESTION:
					toast(getString(R.string.question_unknown));
					break;
				default:
					toast(getString(R.string.error));
				}
			} catch (Exception e) {
				e.printStackTrace();
				toast(getString(R.string.error));
			}
		}
	}
}
