package com.dorvarel.quranworldwide;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

//##############################################################################
//  class:    AudioCacheServiceReceiver
//##############################################################################
public class AudioCacheServiceReceiver extends BroadcastReceiver
{
    /**
     * Keeps the owning activity; onReceive takes no action on any broadcast, so receiving one
     * never changes the screen.
     */
    Radio56617 activity;

//------------------------------------------------------------------------------
//  Method:     onReceive
/// @brief      Receives broadcasts from the audio cache service; they are
/// currently ignored
//------------------------------------------------------------------------------
    @Override
    public void onReceive(Context context, Intent intent)
    {
    }

}
