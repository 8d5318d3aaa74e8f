package com.dorvarel.quranworldwide;

/**
 * Refreshes the playback controls; refreshPlaybackUi posts it again each second while playing
 */
public class PositionRunnable implements Runnable
{
    private final Radio56617 activity;

    public PositionRunnable(Radio56617 activity)
    {
        this.activity = activity;
    }

    @Override
    public void run()
    {
        activity.refreshPlaybackUi();
    }
}
