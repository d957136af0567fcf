/*
 * Lists the stored updates whose UPDATE_QORH_TYPE is below NORMAL_PUSH, highest _id first, and
 * rebuilds the list on every resume. Each row uses one of two layouts, chosen by whether it has an
 * image link. Long-press starts a multi-select mode whose delete action removes the chosen rows
 * and their local image files. Tapping a row may warn about an answered or expired question, then
 * always opens PushMsgBdyActivity with the row id. The helper in db is created by getupdatecursor,
 * shared by the click and delete paths, and closed in onPause; scrollPosition carries the tapped
 * position back into the next init.
 */
package com.velrarex.technex.fragments;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.widget.CursorAdapter;
import android.text.format.DateUtils;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.velrarex.technex.R;
import com.velrarex.technex.activities.PushMsgBdyActivity;
import com.velrarex.technex.constants.Constants;
import com.velrarex.technex.constants.DbConstants;
import com.velrarex.technex.constants.JSONConstants;
import com.velrarex.technex.db.DatabaseHelper;
import com.velrarex.technex.db.DbMethods;

import java.io.File;

public class QnAFragment extends ListFragment implements
        DbConstants, JSONConstants, Constants {

    /**
     * Loaded in onCreateView and applied by bindView to the title and time text of every row.
     */
    Typeface font;
    /**
     * A new helper is made on every getupdatecursor call, so the click and delete paths use the
     * one from the latest init; onPause closes it.
     */
    DatabaseHelper db;
    /**
     * Row id of the last tapped row, sent as the EXTRA_UPDATE_ID extra.
     */
    int rowId;
    // used to set scroll position on ListView
    private int scrollPosition;
    /**
     * Replaced by each init, so the action-mode listener reads this field at call time rather than
     * holding one adapter.
     */
    UpdatesListAdapter updatesAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_live, container, false);
        font = Typeface.createFromAsset(getActivity().getAssets(),
                ROBOTO_FONT);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilding here reopens the database closed in onPause, picks up rows added while the
        // screen was away and restores scrollPosition.
        init(getActivity().getApplicationContext());
    }

    /**
     * Queries the rows, builds a fresh adapter, installs a new multi-select listener, attaches the
     * adapter and jumps to scrollPosition; called from onResume and again after each deleted row.
     */
    public void init(final Context context) {


        updatesAdapter = new UpdatesListAdapter( context,
                getupdatecursor(context));
        final ListView lv = getListView();
        lv.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
        lv.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {

            @Override
            public void onItemCheckedStateChanged(ActionMode mode,
                                                  int position, long id, boolean checked) {

                // The title uses the ListView's own checked count, while the ids to delete are
                // tracked separately in the adapter.
                final int checkedCount = lv.getCheckedItemCount();
                mode.setTitle(checkedCount + " Selected");
                // Selection is keyed by row id, not position; CursorAdapter ids are the _id
                // column, so keyAt later gives the _id for the WHERE clause. The long is cast to
                // int.
                updatesAdapter.toggleSelection((int) id);
            }

            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                MenuInflater inflater = mode.getMenuInflater();
                inflater.inflate(R.menu.fragment_live, menu);
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {

                // False tells the framework the menu was not changed.
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode,
                                               MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.delete:
                        // Calls getSelectedIds method from UpdatesListAdapter class
                        SparseBooleanArray selected = updatesAdapter
                                .getSelectedIds();
                        // Walks from the last entry to the first; the local selected still refers
                        // to the array it was given even after init swaps the adapter, so every
                        // chosen id is visited.
                        for (int i = (selected.size() - 1); i >= 0; i--) {
                            if (selected.valueAt(i)) {

                                try {
                                    // The image link is read before the row is deleted so its file
                                    // can be removed; any failure here is printed and the row
                                    // delete below still runs.
                                    Cursor cursor = db.getWritableDatabase().rawQuery(String.format("SELECT %s FROM %s WHERE _id = %s", UPDATE_IMAGE_LINK, tableUpdatesName, selected.keyAt(i)), null);
                                    cursor.moveToFirst();
                                    String link = cursor.getString(cursor.getColumnIndexOrThrow("UPDATE_IMAGE_LINK"));
                                    // A null link marks a text-only update with no file to remove.
                                    if (link != null) {
                                        File imgFile = new File(link);
                                        imgFile.delete();
                                    }
                                    cursor.close();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                db.getWritableDatabase().delete("tableUpdatesName",
                                        "_id = " + selected.keyAt(i), null);
                                // Re-queries after each row so the list drops the deleted row at
                                // once; this also replaces updatesAdapter with a new adapter that
                                // holds an empty selection.
                                init(context);

                            }
                        }

                        // Ending the mode triggers onDestroyActionMode, which clears the selection
                        // on the current adapter.
                        mode.finish();
                        return true;
                    default:
                        return false;
                }
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                // Runs whether the mode ends by delete or by back, so the next selection starts
                // empty.
                updatesAdapter.removeSelection();
            }
        });

        lv.setAdapter(updatesAdapter);
        // scrollPosition stays 0 until a row is tapped; setSelection brings that position to the
        // top.
        lv.setSelection(scrollPosition);

    }

    /**
     * Makes a new helper and returns every column of the rows whose UPDATE_QORH_TYPE is below
     * NORMAL_PUSH; the cursor is handed to the adapter, which owns it.
     */
    private Cursor getupdatecursor(Context context) {

        db = new DatabaseHelper(context);

        String orderby = "_id DESC";
        Cursor c = db.getWritableDatabase().rawQuery(
                String.format("SELECT * FROM %s WHERE %s < %d ORDER BY %s", tableUpdatesName,
                        UPDATE_QORH_TYPE, NORMAL_PUSH, orderby), null);

        // getCount runs the query now, so the logged count is the number of rows the list will
        // show.
        Log.d("appdebug", "the count of cursor in FragmentLive:"
                + c.getCount());
        return c;
    }

    @Override
    public void onPause() {
        // No helper exists if init never ran.
        if (db != null)
            db.close();
        super.onPause();
    }

    @Override
    public void onListItemClick(ListView l, View v, int pos, long id) {
        Intent intent;

        // Saved so the init after returning from the detail screen scrolls back to this row.
        this.scrollPosition = pos;
        // id is the row's _id; the flags are re-read from the table rather than from the list
        // cursor, and moveToFirst assumes the row still exists.
        Cursor cursor = db.getReadableDatabase().rawQuery(String.format("SELECT * FROM %s WHERE _id = %s", tableUpdatesName, id), null);
        cursor.moveToFirst();

        /* Get Update FLAGS */
        int answeredFlag = cursor.getInt(
                cursor.getColumnIndexOrThrow("UPDATE_ANSWERED_FLAG"));
        int qOrHType = cursor.getInt(
                cursor.getColumnIndexOrThrow("UPDATE_QORH_TYPE"));
        String expiryTime = cursor.getString(cursor
                .getColumnIndexOrThrow("UPDATE_QUESTION_EXPIRY_TIME"));
        boolean isExpired = getIfPushIsExpired(expiryTime);
        cursor.close();

        // The toasts only warn; the detail screen opens below in every case, and non-question rows
        // get no message.
        if (qOrHType == QUESTION) {
            if (answeredFlag == ANSWERED) {
                toast(getString(R.string.cannot_attempt));
            } else {
                if (isExpired) {
                    toast(getString(R.string.expired_question));
                }
            }
        }
        intent = new Intent(getActivity(), PushMsgBdyActivity.class);
        rowId = (int) id;
        intent.putExtra("EXTRA_UPDATE_ID", rowId);
        startActivity(intent);
    }

    private void toast(String message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Returns false for a null value; otherwise parses epoch milliseconds (non-numeric text throws
     * NumberFormatException) and is true only when strictly past: expiry 1000 with now 1500 gives
     * diff 500, so true; now 1000 gives 0, so false.
     */
    private boolean getIfPushIsExpired(String expiryTime) {
        boolean isExpired = false;
        if (expiryTime != null) {
            long expTime = Long.parseLong(expiryTime);
            long currTime = System.currentTimeMillis();
            long diff = currTime - expTime;
            if (diff > 0) {
                isExpired = true;
            }
        }
        return isExpired;
    }

    /**
     * Binds each cursor row to a simple or image layout and keeps the multi-select state as row
     * ids mapped to true.
     */
    public class UpdatesListAdapter extends CursorAdapter {
        LayoutInflater inflater;

        public UpdatesListAdapter(Context context,
                                Cursor cursor) {
            super(context, cursor, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
            inflater = LayoutInflater.from(context);
        }

        /**
         * Holds only true entries; removeSelection replaces the array rather than clearing it.
         */
        private SparseBooleanArray mSelectedItemsIds = new SparseBooleanArray();

        /**
         * Type 0 for a null image link, 1 for any other value including an empty string; this must
         * match the null test in newView so a recycled view always has the layout its row needs.
         */
        private int getItemViewType(Cursor cursor) {
            int type = 0;
            String text = (cursor.getString(cursor
                    .getColumnIndex("UPDATE_IMAGE_LINK")));
            if (text == null) {
                type = 0;
            } else {
                type = 1;
            }
            return type;
        }

        @Override
        public int getItemViewType(int position) {
            Cursor cursor = (Cursor) this.getItem(position);
            return getItemViewType(cursor);
        }

        @Override
        public int getViewTypeCount() {
            // Must equal the number of distinct values getItemViewType returns, 0 and 1.
            return 2;
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            // The holder was attached by newView for this layout.
            final ViewHolder holder = (ViewHolder) view.getTag();

            // images
            String imageLink = cursor.getString(cursor
                    .getColumnIndexOrThrow("UPDATE_IMAGE_LINK"));
            // An empty link keeps the image layout but loads nothing; a load exception is printed
            // and the view keeps its placeholder.
            if (null != imageLink && !imageLink.isEmpty()) {
                try {
                    // DbMethods.isURL decides between loading from the network and from a local
                    // file path.
                    if (DbMethods.isURL(imageLink)) {
                        System.out.println("Image link" + imageLink);
                        Picasso.with(context).load(imageLink)
                                .placeholder(R.drawable.bell)
                                .into(holder.imageViewLive);
                    } else {
                        System.out.println("Image link" + imageLink);
                        Picasso.with(context).load(new File(imageLink))
                                .placeholder(R.drawable.bell)
                                .into(holder.imageViewLive);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            // titles
            String createDate = cursor.getString(cursor
                    .getColumnIndexOrThrow("UPDATE_TIME"));
            int isRead = cursor.getInt(cursor
                    .getColumnIndexOrThrow("UPDATE_STRIP_VALUE"));
            int answerFlag = cursor.getInt(cursor
                    .getColumnIndexOrThrow("UPDATE_ANSWERED_FLAG"));
            int qOrHType = cursor.getInt(cursor
                    .getColumnIndexOrThrow("UPDATE_QORH_TYPE"));
            String expiryTime = cursor.getString(cursor
                    .getColumnIndexOrThrow("UPDATE_QUESTION_EXPIRY_TIME"));

            boolean isExpired = getIfPushIsExpired(expiryTime);
            // For a question, read and answered or expired shows read_ans, unread and unanswered
            // shows star, read and unanswered shows read_unans; for example unread, answered and
            // not expired matches no branch, so the icon keeps what this view last showed. Hints
            // show read_ans once read, otherwise star; other types leave it untouched.
            if (qOrHType == QUESTION) {
                if ((isRead == 1 && answerFlag == ANSWERED) || isExpired) {

                    holder.imageViewAction.setVisibility(View.VISIBLE);
                    holder.imageViewAction.setImageResource(R.drawable.read_ans);
                } else if (isRead == 0 && answerFlag == UNANSWERED) {
                    holder.imageViewAction.setVisibility(View.VISIBLE);
                    holder.imageViewAction.setImageResource(R.drawable.star);
                } else if (isRead == 1 && answerFlag == UNANSWERED) {
                    holder.imageViewAction.setVisibility(View.VISIBLE);
                    holder.imageViewAction.setImageResource(R.drawable.read_unans);
                }
            } else if (qOrHType == HINT) {
                if (isRead == 1) {
                    holder.imageViewAction.setVisibility(View.VISIBLE);
                    holder.imageViewAction.setImageResource(R.drawable.read_ans);
                } else {
                    holder.imageViewAction.setVisibility(View.VISIBLE);
                    holder.imageViewAction.setImageResource(R.drawable.star);
                }
            }
            // UPDATE_TIME is epoch milliseconds stored as text.
            Long time = Long.parseLong(createDate);
            // Shows the creation time relative to now in abbreviated form; minResolution 0 allows
            // the smallest unit.
            holder.tvTime.setText(DateUtils.getRelativeTimeSpanString(time,
                    System.currentTimeMillis(), 0L, DateUtils.FORMAT_ABBREV_ALL));
            holder.tvUpdate.setText(cursor.getString(cursor
                    .getColumnIndexOrThrow("UPDATE_TITLE")));
            holder.tvUpdate.setTypeface(font);
            holder.tvTime.setTypeface(font);

            // UPDATE_EVENT_TIME is also parsed as epoch milliseconds text, so a null or
            // non-numeric value throws here.
            long alarm_time = Long.parseLong(cursor.getString(cursor
                    .getColumnIndexOrThrow("UPDATE_EVENT_TIME")));

            // The alarm line shows only while the event is ahead: an event at now plus 60000 gives
            // 60000, so it is shown with date and time; at or before now it becomes GONE, which
            // also hides it on a recycled view.
            if ((alarm_time - System.currentTimeMillis()) > 0) {

                holder.tvAlarm.setVisibility(View.VISIBLE);
                holder.tvAlarm.setText(DateUtils.formatDateTime(context,
                        alarm_time, DateUtils.FORMAT_ABBREV_ALL
                                | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_SHOW_TIME));
            } else {
                holder.tvAlarm.setVisibility(View.GONE);
            }

        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            // Chooses the layout by the same null test as getItemViewType; imageViewLive is looked
            // up only in the image layout and stays null in the simple one, which bindView never
            // touches for a null link.
            final ViewHolder holder = new ViewHolder();
            View v = null;
            // images
            String imageLink = cursor.getString(cursor
                    .getColumnIndexOrThrow("UPDATE_IMAGE_LINK"));
            if (null == imageLink) {
                v = inflater.inflate(R.layout.fragment_live_list_item_simple,
                        parent, false);
            } else {
                v = inflater.inflate(R.layout.fragment_live_list_item_image,
                        parent, false);
                holder.imageViewLive = (ImageView) v
                        .findViewById(R.id.live_image);
            }

            holder.tvAlarm = (TextView) v
                    .findViewById(R.id.textViewAlarm);
            holder.tvUpdate = (TextView) v
                    .findViewById(R.id.title_update);
            holder.tvTime = (TextView) v.findViewById(R.id.textView_time);
            holder.imageViewAction = (ImageView) v
                    .findViewById(R.id.imageViewAction);

            // The tag lets bindView reuse these lookups for every row this view later shows.
            v.setTag(holder);
            return v;
        }

        public void toggleSelection(int id) {
            // An absent id reads as false, so the first toggle stores true and the second removes
            // it.
            selectView(id, !mSelectedItemsIds.get(id));
        }

        // Remove selection after unchecked
        public void removeSelection() {
            mSelectedItemsIds = new SparseBooleanArray();
            notifyDataSetChanged();
        }

        // Item checked on selection
        public void selectView(int id, boolean value) {
            if (value)
                mSelectedItemsIds.put(id, value);
            else
                mSelectedItemsIds.delete(id);
            // Redraws the list after every change.
            notifyDataSetChanged();
        }

        // Get number of selected item
        public int getSelectedCount() {
            // Equals the number of selected rows because unselected ids are deleted, not stored as
            // false.
            return mSelectedItemsIds.size();
        }

        // Return all selected ids
        public SparseBooleanArray getSelectedIds() {
            // Returns the field itself; a later removeSelection swaps in a new array, so a
            // reference taken earlier keeps the old contents.
            return mSelectedItemsIds;
        }
    }

    /**
     * Caches the child views of one row view so bindView avoids repeated findViewById calls.
     */
    private static class ViewHolder {
        private ImageView imageViewLive;
        private ImageView imageViewAction;
        private TextView tvUpdate;
        private TextView tvTime;
        private TextView tvAlarm;
    }

}
