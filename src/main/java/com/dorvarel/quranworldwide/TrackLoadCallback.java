package com.dorvarel.quranworldwide;

/**
 * Ends a track info load: shows the info dialog with what the task read and the item's
 * description, or the item's error when the task could not read the track
 */
public class TrackLoadCallback
{
    private final Radio56617 activity;
    private final AudioItem item;

    public TrackLoadCallback(Radio56617 activity, AudioItem item)
    {
        this.activity = activity;
        this.item = item;
    }

//------------------------------------------------------------------------------
//  Method:     onLoaded
/// @brief      Takes the title, album, artist, year and shoutcast text, or null
//------------------------------------------------------------------------------
    public void onLoaded(String[] info)
    {
        activity.audioLoadTask = null;
        activity.trackInfoItem = null;
        if (info == null) {
            new ShowItemErrorRunnable(activity, item).run();
        } else {
            activity.trackInfoTitle = info[0];
            activity.trackInfoAlbum = info[1];
            activity.trackInfoArtist = info[2];
            activity.trackInfoYear = info[3];
            activity.trackInfoShoutcast = info[4];
            activity.trackInfoDescription = item.getDescription();
            activity.trackInfoScrollY = 0;
            activity.showingTrackInfo = true;
            // Removed as well, or a recreated activity would restore it and prepare a load again
            activity.dismissDialog(3);
            activity.removeDialog(3);
            activity.showDialog(2);
        }
    }
}
