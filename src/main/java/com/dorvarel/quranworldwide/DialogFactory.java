/*
 * Builds the About dialog without showing it, with the app name as its title and the about text as
 * its message.
 */
package com.dorvarel.quranworldwide;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

/**
 * Creates the About dialog
 */
public class DialogFactory
{
    public static Dialog createDialog(Activity activity)
    {
        // A null listener on OK means the button only closes the dialog.
        return new AlertDialog.Builder(activity)
                .setTitle(R.string.app_name)
                .setMessage(R.string.about_text)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
