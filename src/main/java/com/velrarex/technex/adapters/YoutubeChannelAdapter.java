package com.velrarex.technex.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.velrarex.technex.R;
import com.velrarex.technex.utils.RowItem;

import java.util.List;
import java.util.Locale;

/**
 * Rows of suggested videos: thumbnail, title and length as m:ss. thumbnails[x] is the picture of
 * item x.
 */
public class YoutubeChannelAdapter extends ArrayAdapter<RowItem> {

    private String[] thumbnails;

    public YoutubeChannelAdapter(Context context, List<RowItem> items, String[] thumbnails) {
        super(context, R.layout.youtube_channel_list_item, items);
        this.thumbnails = thumbnails;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.youtube_channel_list_item, parent, false);
        }
        RowItem item = getItem(position);
        TextView title = (TextView) convertView.findViewById(R.id.video_title);
        TextView time = (TextView) convertView.findViewById(R.id.video_time);
        ImageView thumbnail = (ImageView) convertView.findViewById(R.id.video_thumbnail);
        title.setText(item.getTitle());
        time.setText(String.format(Locale.US, "%d:%02d", item.getTime() / 60, item.getTime() % 60));
        Picasso.with(getContext()).load(thumbnails[position]).into(thumbnail);
        return convertView;
    }
}
