/*
 * Feeds a ListView from a Playlist that can be swapped at any time; rows come from the platform's
 * two-line item layout and are reused when the list offers one.
 */
package com.dorvarel.quranworldwide;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * List adapter over a playlist's tracks. Each row shows the title (the uri when untitled) over the
 * description; the current track's title is bold.
 */
public class PlaylistAdapter extends BaseAdapter
{
    private final Radio56617 activity;
    /**
     * When this is null, getCount is 0, so the list asks for no rows.
     */
    private Playlist playlist;

    public PlaylistAdapter(Radio56617 activity, Playlist playlist)
    {
        this.activity = activity;
        this.playlist = playlist;
    }

    public void setPlaylist(Playlist playlist)
    {
        this.playlist = playlist;
        // Without this the list keeps drawing the old list's rows and count.
        notifyDataSetChanged();
    }

    @Override
    public int getCount()
    {
        return playlist != null ? playlist.getTracks().size() : 0;
    }

    @Override
    public Object getItem(int position)
    {
        return playlist != null ? playlist.getItem(position) : null;
    }

    @Override
    public long getItemId(int position)
    {
        // A row's position is its id, so an id names a place in the list, not a track.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View row = convertView != null ? convertView
                : LayoutInflater.from(activity).inflate(android.R.layout.simple_list_item_2, parent, false);
        AudioItem item = playlist.getItem(position);
        TextView titleView = (TextView)row.findViewById(android.R.id.text1);
        TextView descriptionView = (TextView)row.findViewById(android.R.id.text2);
        String title = item.getTitle();

        titleView.setText(title != null && title.length() > 0 ? title : item.getUri());
        // The typeface is set on every bind because a reused row may still be bold from the track
        // it showed before; with a current index of -1 no row is bold.
        titleView.setTypeface(null, position == playlist.getCurrentIndex() ? Typeface.BOLD : Typeface.NORMAL);
        descriptionView.setText(item.getDescription());
        return row;
    }
}
