package com.dorvarel.quranworldwide;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;

import java.io.IOException;

/**
 * Reads the title, album, artist and year of a track shipped as an asset, and closes the asset
 */
public class AssetLoadTask extends AudioLoadTask<AssetFileDescriptor>
{
    public AssetLoadTask(TrackLoadCallback callback)
    {
        super(callback);
    }

    @Override
    protected String[] doInBackground(AssetFileDescriptor... files)
    {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();

        try {
            retriever.setDataSource(files[0].getFileDescriptor(), files[0].getStartOffset(), files[0].getLength());
            return metadata(retriever);
        } catch (RuntimeException e) {
            // The retriever cannot read the asset
            return null;
        } finally {
            release(retriever);
            try {
                files[0].close();
            } catch (IOException e) {
                // Already closed
            }
        }
    }
}
