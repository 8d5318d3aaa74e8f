package com.dorvarel.quranworldwide;

import android.widget.Toast;

/**
 * Closes the progress dialog and says that the item could not be opened
 */
public class ShowItemErrorRunnable implements Runnable
{
    private final Radio56617 activity;
    private final AudioItem item;

    public ShowItemErrorRunnable(Radio56617 activity, AudioItem item)
    {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public void run()
    {
        // The item is named as its row names it: by title, or by uri when untitled
        String name = item.getTitle() != null ? item.getTitle() : item.getUri();

        // Removed as well, or a recreated activity would restore it and prepare a load again
        activity.dismissDialog(3);
        activity.removeDialog(3);
        Toast.makeText(activity, activity.getString(R.string.error_could_not_open_item, name), Toast.LENGTH_LONG).show();
    }
}
