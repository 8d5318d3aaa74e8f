package com.dorvarel.quranworldwide;

import android.media.MediaMetadataRetriever;

import java.util.HashMap;

/**
 * Reads the title, album, artist and year of a track file given by its uri
 */
public class StreamLoadTask extends AudioLoadTask<String>
{
    public StreamLoadTask(TrackLoadCallback callback)
    {
        super(callback);
    }

    @Override
    protected String[] doInBackground(String... uris)
    {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();

        try {
            // The headers overload is the one that takes a network uri
            retriever.setDataSource(uris[0], new HashMap<String, String>());
            return metadata(retriever);
        } catch (RuntimeException e) {
            // The retriever cannot read the file
            return null;
        } finally {
            release(retriever);
        }
    }
}
