package com.velrarex.technex.adapters;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velrarex.technex.R;
import com.velrarex.technex.constants.Constants;
import com.velrarex.technex.constants.DbConstants;

/**
 * Lists sub-events or in-house workshops; from picks the column that gives the title.
 */
public class SubEventsAdapter extends CursorAdapter implements DbConstants, Constants {
    private Typeface font;
    LayoutInflater inflater;
    int from;

    public SubEventsAdapter(Context context, Cursor c,int from) {
        super(context, c, FLAG_REGISTER_CONTENT_OBSERVER);
        font = Typeface.createFromAsset(context.getAssets(),
                ROBOTO_FONT);
        inflater=LayoutInflater.from(context);
        this.from=from;
    }

    @Override
    public int getItemViewType(int position) {

        // The row's cursor is fetched but not used, so the type is always 0.
        Cursor cursor= (Cursor) getItem(position);

        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    /**
     * The static View holder which is created only once per row and stored for later use
     * to make sure we don't have to find the views again and again
     */
    static private class ViewHolder {
        private TextView title;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // The holder comes from newView.
        ViewHolder holder = (ViewHolder) view.getTag();
        holder.title.setTypeface(font);
        // Bind your data to the views
        if (from == FROM_EVENT)
            holder.title.setText(cursor.getString(cursor.
                    getColumnIndex(COLE_EventName)));
        else if (from == FROM_IN_HOUSE_WORKSHOP)
            holder.title.setText(cursor.getString(1));
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        ViewHolder holder = new ViewHolder();
        // Inflate a new view and setup the view holder for future use
        View v = inflater.inflate(R.layout
                .fragment_eventlist_list_item, parent, false);
        holder.title = (TextView) v.findViewById(R.id.textViewEvent);

        //initialising the empty viewHolder with non-empty views
        // So that we don't have to find the view again and again
        v.setTag(holder);

        return v;
    }


}
