/*
 * Keeps Radio56617's audioCacheService and cacheServiceBound in step with the binding: both are
 * set when the service connects, and both are cleared when it disconnects.
 */
package com.dorvarel.quranworldwide;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Connects Radio56617 to the AudioCacheService
 */
public class CacheConnection implements ServiceConnection
{
    private final Radio56617 activity;

    public CacheConnection(Radio56617 activity)
    {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder)
    {
        // The binder must be a ServiceBinder whose service is an AudioCacheService, or the casts
        // throw ClassCastException.
        activity.audioCacheService = (AudioCacheService)((ServiceBinder)binder).getService();
        activity.cacheServiceBound = true;
    }

    @Override
    public void onServiceDisconnected(ComponentName name)
    {
        activity.audioCacheService = null;
        activity.cacheServiceBound = false;
    }
}
