package com.dorvarel.quranworldwide;

import android.widget.Toast;

/**
 * Closes the progress dialog when there is no item to get track info for, and says so
 */
public class NoItemRunnable implements Runnable
{
    private final Radio56617 activity;

    public NoItemRunnable(Radio56617 activity)
    {
        this.activity = activity;
    }

    @Override
    public void run()
    {
        // Removed as well, or a recreated activity would restore it and prepare a load again
        activity.dismissDialog(3);
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
    }
}
