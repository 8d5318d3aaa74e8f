package com.dorvarel.quranworldwide;

import android.content.DialogInterface;

/**
 * OK in the track info dialog: the dialog closes and is no longer restored
 */
public class TrackInfoOkListener implements DialogInterface.OnClickListener
{
    private final Radio56617 activity;

    public TrackInfoOkListener(Radio56617 activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        activity.showingTrackInfo = false;
    }
}
