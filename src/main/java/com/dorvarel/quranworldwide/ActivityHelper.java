package com.dorvarel.quranworldwide;

import android.app.Activity;

/**
 * Called once a screen is created
 */
public class ActivityHelper
{
    public static void setupActivity(Activity activity)
    {
        // The code shows no setup work for this call, so it has none.
    }
}
