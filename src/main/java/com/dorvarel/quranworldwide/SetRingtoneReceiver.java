/*
 * Receives the RINGTONE_SET and ERROR result broadcasts of the ringtone-setting service that
 * Radio56617.setRingtone starts. Radio56617.onStart registers one instance and onStop unregisters
 * it, so results that arrive while the activity is stopped are not seen. Both actions are
 * recognised, but neither changes the activity.
 */
package com.dorvarel.quranworldwide;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

//##############################################################################
//  class:    SetRingtoneReceiver
//##############################################################################
public class SetRingtoneReceiver extends BroadcastReceiver
{
//------------------------------------------------------------------------------
//  Method:     SetRingtoneReceiver
/// @brief      Creates a new SetRingtoneReceiver
//------------------------------------------------------------------------------
    public SetRingtoneReceiver(Radio56617 activity)
    {
        this.activity = activity;
    }

//------------------------------------------------------------------------------
//  Method:     onReceive
/// @brief      Receives broadcasts from the SetRingtoneService; no action is
/// taken on them
//------------------------------------------------------------------------------
    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();

        // The action names must exactly match the strings Radio56617.onStart puts in the filter.
        // An intent with any other action, or none, falls through both tests.
        if ("com.dorvarel.quranworldwide.SetRingtoneService.RINGTONE_SET".equals(action)) {
        } else if ("com.dorvarel.quranworldwide.SetRingtoneService.ERROR".equals(action)) {
        }
    }

    final Radio56617 activity;
}
