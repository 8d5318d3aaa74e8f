package com.dorvarel.quranworldwide;

import android.content.DialogInterface;

/**
 * Back in the track info dialog: the dialog closes and is no longer restored
 */
public class TrackInfoCancelListener implements DialogInterface.OnCancelListener
{
    private final Radio56617 activity;

    public TrackInfoCancelListener(Radio56617 activity)
    {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog)
    {
        activity.showingTrackInfo = false;
    }
}
