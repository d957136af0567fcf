package com.velrarex.technex.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.velrarex.technex.listeners.EventDetail;

import java.util.ArrayList;

/**
 * Shows the name of each EventDetail in the text view of the given layout.
 */
public class EventDetailsAdapter extends ArrayAdapter<EventDetail> {

    public EventDetailsAdapter(Context context, int resource, ArrayList<EventDetail> details) {
        super(context, resource, details);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return showName(super.getView(position, convertView, parent), position);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return showName(super.getDropDownView(position, convertView, parent), position);
    }

    private View showName(View view, int position) {
        TextView text = (TextView) view.findViewById(android.R.id.text1);
        text.setText(getItem(position).name);
        return view;
    }
}
