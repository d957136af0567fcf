/*
 * Opens TechnexActivity at drawer position 4 and inspects the ListFragment in content_frame over
 * rows inserted into tableUpdatesName. The first test expects only questions and hints, newest
 * first, each with an icon for its read, answered or expired state. It also expects clicks to
 * toast and still open PushMsgBdyActivity. The second test deletes the checked rows through the
 * list's multi-choice action mode and expects both the table and the adapter to shrink.
 */
package com.velrarex.technex.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.app.ListFragment;
import android.view.ActionMode;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.velrarex.technex.R;
import com.velrarex.technex.activities.PushMsgBdyActivity;
import com.velrarex.technex.activities.TechnexActivity;
import com.velrarex.technex.db.DatabaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The Live list (drawer item 4): questions and hints with state icons, opening one, multi-select delete. */
@RunWith(RobolectricTestRunner.class)
public class QnAFragmentTest {

    private final Context ctx = RuntimeEnvironment.getApplication();
    private final SQLiteDatabase db = new DatabaseHelper(ctx).getWritableDatabase();

    @Test
    public void listsQuestionsAndHintsNewestFirstWithStateIconsAndOpensThem() {
        // Type 2 is neither question nor hint and stays out of the list. Type 1 is a hint and type
        // 0 a question.
        row("News", 2, 0, 0, null);
        row("Hint", 1, 0, 0, null);
        row("Fresh", 0, 0, 0, null);
        row("Seen", 0, 1, 0, null);
        long done = row("Done", 0, 1, 1, null);
        // An expiry one minute in the past marks this question as expired.
        long expired = row("Expired", 0, 0, 0, System.currentTimeMillis() - 60000);
        TechnexActivity a = live();
        ListView lv = list(a);
        // Five rows, in the reverse of insertion order. News is absent.
        String[] titles = {"Expired", "Done", "Seen", "Fresh", "Hint"};
        // Expired and answered questions show read_ans, a read but unanswered question shows
        // read_unans, and an unread question or a hint shows star.
        int[] icons = {R.drawable.read_ans, R.drawable.read_ans, R.drawable.read_unans, R.drawable.star, R.drawable.star};
        assertEquals(titles.length, lv.getAdapter().getCount());
        for (int i = 0; i < titles.length; i++) {
            View v = lv.getAdapter().getView(i, null, lv);
            assertEquals(titles[i], ((TextView) v.findViewById(R.id.title_update)).getText().toString());
            ImageView icon = (ImageView) v.findViewById(R.id.imageViewAction);
            // The title is passed as the message, so a failure names its row.
            assertEquals(titles[i], icons[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
        }

        // The id argument is the row's _id, which the click handler forwards as EXTRA_UPDATE_ID.
        lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, expired);
        assertEquals(ctx.getString(R.string.expired_question), ShadowToast.getTextOfLatestToast());
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals(PushMsgBdyActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(expired, open.getIntExtra("EXTRA_UPDATE_ID", -1));
        // An answered question toasts cannot_attempt but still opens its update.
        lv.performItemClick(lv.getAdapter().getView(1, null, lv), 1, done);
        assertEquals(ctx.getString(R.string.cannot_attempt), ShadowToast.getTextOfLatestToast());
        assertEquals(done, shadowOf(a).getNextStartedActivity().getIntExtra("EXTRA_UPDATE_ID", -1));
    }

    @Test
    public void multiSelectDeleteRemovesTheCheckedRows() {
        row("First", 1, 0, 0, null);
        long kept = row("Second", 1, 0, 0, null);
        row("Third", 1, 0, 0, null);
        ListView lv = list(live());
        lv.setItemChecked(0, true);
        lv.setItemChecked(2, true);
        // The started action mode is read from the ListView's private field, because the test has
        // no other handle on it.
        ActionMode mode = ReflectionHelpers.getField(lv, "mChoiceActionMode");
        // In newest-first order, positions 0 and 2 are Third and First, so deleting them leaves
        // only Second.
        mode.getMenu().performIdentifierAction(R.id.delete, 0);
        assertEquals(1, DatabaseUtils.queryNumEntries(db, "tableUpdatesName"));
        assertEquals(1, lv.getAdapter().getCount());
        assertEquals(kept, lv.getAdapter().getItemId(0));
    }

    /**
     * The body is not set. A null expiry stores SQL NULL, which these tests use for a question
     * that never expires.
     */
    private long row(String title, int qorh, int read, int answered, Long expiry) {
        ContentValues v = new ContentValues();
        v.put("UPDATE_TITLE", title);
        v.put("UPDATE_TIME", String.valueOf(System.currentTimeMillis()));
        v.put("UPDATE_EVENT_TIME", "-1");
        v.put("UPDATE_QORH_TYPE", qorh);
        v.put("UPDATE_STRIP_VALUE", read);
        v.put("UPDATE_ANSWERED_FLAG", answered);
        v.put("UPDATE_QUESTION_EXPIRY_TIME", expiry == null ? null : String.valueOf(expiry));
        return db.insert("tableUpdatesName", null, v);
    }

    /**
     * Position 4 selects the Live list.
     */
    private TechnexActivity live() {
        return Robolectric.buildActivity(TechnexActivity.class,
                new Intent(ctx, TechnexActivity.class).putExtra("EXTRA_DRAWER_POSITION", 4)).setup().get();
    }

    private static ListView list(TechnexActivity a) {
        return ((ListFragment) a.getSupportFragmentManager().findFragmentById(R.id.content_frame)).getListView();
    }
}
