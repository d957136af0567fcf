package com.velrarex.technex.adapters;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Typeface;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.velrarex.technex.R;
import com.velrarex.technex.constants.Constants;
import com.velrarex.technex.constants.DbConstants;
import com.velrarex.technex.constants.JSONConstants;
import com.velrarex.technex.db.DatabaseHelper;
import com.velrarex.technex.db.DbMethods;

import java.io.File;

/**
 * Binds one cursor of either main events or guest lectures to a shared row layout; the from value
 * picks which columns are read and how the icon is set.
 */
public class EventAdapter extends CursorAdapter implements DbConstants, Constants,JSONConstants {

    private Typeface font;
    private DatabaseHelper db;
    private int from;
    private TypedArray eventIcons;

    public EventAdapter(Context context, Cursor c,int from){
        super(context, c, FLAG_REGISTER_CONTENT_OBSERVER);
        // Context from which you can get resources like arrays from XML
        eventIcons = context.getResources()
                .obtainTypedArray(R.array.fragment_event_icons);
        font=Typeface.createFromAsset(context.getAssets(),
                ROBOTO_FONT);
        // This helper is held for the adapter's lifetime.
        db=new DatabaseHelper(context);
        this.from=from;
    }

    /**
     * Every row uses the same layout, so a single view type lets any recycled row be rebound.
     */
    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    static private class ViewHolder {
        private TextView title;
        private ImageView imageView;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // The holder was attached in newView, so every view handed in here already carries one.
        ViewHolder holder = (ViewHolder) view.getTag();
        holder.title.setTypeface(font);
        // Any from value other than these two leaves the title and image as they were on the
        // recycled row.
        if(from==FROM_EVENT){
            holder.title.setText(cursor.getString(cursor.
                    getColumnIndex(COLE_EventMain)).trim());
            // The icon is picked by the row's position, so the order of rows must match the order
            // of fragment_event_icons; positions past the array's end fall back to 0, which sets
            // no image.
            holder.imageView.setImageResource(cursor.getPosition() < eventIcons.length() ? eventIcons.
                    getResourceId(cursor.getPosition(), 0) : 0);
        }
        else if(from==FROM_GUEST_LECTURE){
            String title_name=cursor.getString(cursor.getColumnIndex(COLGL_Name));
            holder.title.setText(title_name.trim());
            String image_path=cursor.getString(cursor.getColumnIndexOrThrow
                    (UPDATE_IMAGE_LINK));
            // For a null or empty path any pending load is cancelled and no image is set, so a
            // recycled row does not keep the previous lecture's picture.
            if (image_path!=null&&!image_path.isEmpty()){
                // Web addresses are handed to Picasso as they are, anything else is treated as a
                // local file path; bell shows while loading and oops on failure.
                if (DbMethods.isURL(image_path))
                    Picasso.with(context).load(image_path).placeholder(R.drawable.bell).error(R.drawable.oops).into(holder.imageView);
                else Picasso.with(context).load(new File(image_path)).placeholder(R.drawable.bell).error(R.drawable.oops).into(holder.imageView);
            } else {
                Picasso.with(context).cancelRequest(holder.imageView);
                holder.imageView.setImageResource(0);
            }
        }

    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        ViewHolder holder = new ViewHolder();
        // Inflate a new view and setup the view holder for future use
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout
                .fragment_event_list_item, parent, false);
        holder.title = (TextView) v.findViewById(R.id.textViewEvent);
        holder.imageView=(ImageView) v.findViewById(R.id.imageViewEvent);
        //initialising the empty viewHolder with non-empty views
        // So that we don't have to find the view again and again
        v.setTag(holder);
        return v;
    }
}
