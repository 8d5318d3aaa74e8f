package com.dorvarel.quranworldwide;

import android.view.View;

/**
 * Blinks the current time while playback is paused; the service receiver makes it visible again
 * on any other state
 */
public class ProgressSeekListener implements Runnable
{
    private final Radio56617 activity;

    public ProgressSeekListener(Radio56617 activity)
    {
        this.activity = activity;
    }

    @Override
    public void run()
    {
        View timeView = activity.timeCurrentView;

        if (timeView != null)
            timeView.setVisibility(timeView.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
    }
}
