package com.dorvarel.quranworldwide;

import android.widget.ScrollView;

/**
 * Scrolls the track info dialog back to the offset saved before a configuration change
 */
public class ScrollToDescriptionRunnable implements Runnable
{
    private final Radio56617 activity;
    private final ScrollView scrollView;

    public ScrollToDescriptionRunnable(Radio56617 activity, ScrollView scrollView)
    {
        this.activity = activity;
        this.scrollView = scrollView;
    }

    @Override
    public void run()
    {
        scrollView.scrollTo(0, activity.trackInfoScrollY);
    }
}
