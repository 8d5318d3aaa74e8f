package com.dorvarel.quranworldwide;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;

/**
 * Applies the app's theme to the action bars and handles the options every screen shares
 */
public class ThemeHelper
{
//------------------------------------------------------------------------------
//  Method:     getThemeStyle
/// @brief      Returns the theme the manifest gives the activity
//------------------------------------------------------------------------------
    public static int getThemeStyle(Activity activity)
    {
        try {
            return activity.getPackageManager().getActivityInfo(activity.getComponentName(), 0).getThemeResource();
        } catch (PackageManager.NameNotFoundException e) {
            return activity.getApplicationInfo().theme;
        }
    }

    /** @brief Returns the resource name of the given style */
    public static String getStyleName(Context context, int style)
    {
        return context.getResources().getResourceEntryName(style);
    }

    /** @brief Sets the display options */
    public static void setupActionBar(ActionBar actionBar, boolean showTitle, boolean homeAsUp)
    {
        actionBar.setDisplayShowTitleEnabled(showTitle);
        actionBar.setDisplayHomeAsUpEnabled(homeAsUp);
    }

    public static void setTitle(ActionBar actionBar, String title)
    {
        actionBar.setTitle(title);
    }

//------------------------------------------------------------------------------
//  Method:     applyActionBarStyle
/// @brief      Gives the action bar the background of the given style
//------------------------------------------------------------------------------
    public static void applyActionBarStyle(ActionBar actionBar, boolean homeAsUp, int style)
    {
        actionBar.setDisplayHomeAsUpEnabled(homeAsUp);
        if (style != 0) {
            TypedArray a = actionBar.getThemedContext().obtainStyledAttributes(style, new int[] { android.R.attr.background });

            if (a.hasValue(0))
                actionBar.setBackgroundDrawable(a.getDrawable(0));
            a.recycle();
        }
    }

    /** @brief Shows the activity's title in its action bar */
    public static void applyTheme(Activity activity, ActionBar actionBar, int themeStyle)
    {
        setTitle(actionBar, activity.getTitle().toString());
    }

    /** @brief Sets the display options the theme's screens share */
    public static void applyActionBarTheme(ActionBar actionBar, int themeStyle)
    {
        if (actionBar != null)
            setupActionBar(actionBar, true, false);
    }

//------------------------------------------------------------------------------
//  Method:     handleOptionsItem
/// @brief      Handles the default options menu: settings and about
//------------------------------------------------------------------------------
    public static boolean handleOptionsItem(Activity activity, MenuItem item)
    {
        int itemId = item.getItemId();

        if (itemId == R.id.settings) {
            activity.startActivity(new Intent(activity, PodcastPreferences.class));
            return true;
        } else if (itemId == R.id.about) {
            activity.showDialog(0);
            return true;
        }
        return false;
    }
}
