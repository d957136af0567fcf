/*
 * Shows the strings of the fragment_options_items array resource as one-line list rows in the
 * Roboto asset font. The constructor loads the array and the typeface once. getCount and getItem
 * read the array by position. getView reuses a recycled row or inflates the platform's
 * simple_list_item_1, then sets the text and font on every call.
 */
package com.velrarex.technex.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velrarex.technex.R;
import com.velrarex.technex.constants.Constants;

public class OptionsAdapter extends BaseAdapter implements Constants {
    private Context context;
    String optionsItems[];
    private Typeface font;
    public OptionsAdapter(Context context){
        this.context=context;
        optionsItems=context.getResources().
                getStringArray(R.array.fragment_options_items);
        font=Typeface.createFromAsset(context.getAssets(),ROBOTO_FONT);
    }
    @Override
    public int getCount() {
        return optionsItems.length;
    }
    @Override
    public Object getItem(int position) {
        // A position outside 0 to length minus one throws ArrayIndexOutOfBoundsException here, and
        // getView does the same.
        return optionsItems[position];
    }
    @Override
    public long getItemId(int position) {
        return 0;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        //Reuse the recycled row if there is one, so it isn't inflated again and again
        if(convertView==null){
            LayoutInflater inflater=(LayoutInflater)context.
                    getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView=inflater.inflate(android.R.layout.simple_list_item_1, null);
        }
        // This lookup runs on every call because the row stores no holder in its tag.
        TextView txtTitle = (TextView) convertView.findViewById(android.R.id.text1);
        txtTitle.setText(optionsItems[position]);
        txtTitle.setTypeface(font);
        return convertView;
    }

}
