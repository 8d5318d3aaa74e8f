package com.dorvarel.quranworldwide;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.io.IOException;

/**
 * Base of the tasks that read a track's info in the background. The result is the title, album,
 * artist, year and shoutcast text (null where unknown), or null when the track could not be read;
 * a cancelled task hands nothing to its callback.
 */
public abstract class AudioLoadTask<P> extends AsyncTask<P, Void, String[]>
{
    private final TrackLoadCallback callback;

    protected AudioLoadTask(TrackLoadCallback callback)
    {
        this.callback = callback;
    }

    @Override
    protected void onPostExecute(String[] info)
    {
        callback.onLoaded(info);
    }

    /** @brief The title, album, artist and year the retriever reads from its source */
    static String[] metadata(MediaMetadataRetriever retriever)
    {
        return new String[] {
            retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE),
            retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM),
            retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST),
            retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR),
            null
        };
    }

    static void release(MediaMetadataRetriever retriever)
    {
        try {
            retriever.release();
        } catch (IOException e) {
            // Nothing is left to free
        }
    }
}
