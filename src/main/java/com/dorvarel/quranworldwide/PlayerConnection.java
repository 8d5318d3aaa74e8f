/*
 * Hands the bound AudioService to Radio56617 and marks it bound, then has the activity refresh its
 * playback UI; on disconnect both fields are cleared.
 */
package com.dorvarel.quranworldwide;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Connects Radio56617 to the AudioService it binds
 */
public class PlayerConnection implements ServiceConnection
{
    private final Radio56617 activity;

    public PlayerConnection(Radio56617 activity)
    {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder)
    {
        activity.audioService = (AudioService)((ServiceBinder)binder).getService();
        activity.serviceBound = true;
        // This is called after both fields are set, so the refresh can reach the service.
        activity.refreshPlaybackUi();
    }

    @Override
    public void onServiceDisconnected(ComponentName name)
    {
        activity.audioService = null;
        activity.serviceBound = false;
    }
}
