package com.dorvarel.quranworldwide;

import android.content.Context;

/**
 * Finds the action bar style of a kind of screen
 */
public class ActionBarHelper
{
    /** @brief The style resource "ActionBar.<name>", or 0 when there is none */
    public int getActionBarStyle(Context context, String name)
    {
        return context.getResources().getIdentifier("ActionBar." + name, "style", context.getPackageName());
    }
}
