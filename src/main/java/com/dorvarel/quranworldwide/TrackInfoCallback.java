package com.dorvarel.quranworldwide;

/**
 * Ends a stream's RemoteInfoTask: it shows the stream's name and title as TrackLoadCallback
 * shows a file's metadata
 */
public class TrackInfoCallback extends TrackLoadCallback
{
    public TrackInfoCallback(Radio56617 activity, AudioItem item)
    {
        super(activity, item);
    }
}
