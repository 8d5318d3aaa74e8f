package com.dorvarel.quranworldwide;

import android.content.DialogInterface;

/**
 * Back in the progress dialog: cancels the track info load, so no info dialog follows
 */
public class ProgressCancelListener implements DialogInterface.OnCancelListener
{
    private final Radio56617 activity;

    public ProgressCancelListener(Radio56617 activity)
    {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog)
    {
        if (activity.audioLoadTask != null) {
            activity.audioLoadTask.cancel(true);
            activity.audioLoadTask = null;
        }
        activity.trackInfoItem = null;
        // Removed, so a recreated activity does not restore it and start a load again
        activity.removeDialog(3);
    }
}
