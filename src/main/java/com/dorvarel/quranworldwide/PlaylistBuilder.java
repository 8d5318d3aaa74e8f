/*
 * Collects a playlist's id, name, tracks, groups, categories, properties and modes, then hands
 * them to a new Playlist in build. Folder, tag and expand mode are written into the properties
 * map, so a later withProperties with the same key replaces them, and the reverse.
 * withAvailableFiles appends tracks from parallel arrays and skips files already present. It
 * checks a volatile state between files, so a cancel from another thread stops it, and build then
 * returns null.
 */
package com.dorvarel.quranworldwide;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds a Playlist. Its setters return this; building can be cancelled from another thread.
 */
public class PlaylistBuilder
{
    private Context context;
    private final String id;
    private final String name;
    private final List<AudioItem> tracks = new ArrayList<AudioItem>();
    private final List<String> groups = new ArrayList<String>();
    private final List<String> categories = new ArrayList<String>();
    private final Map<String, String> properties = new HashMap<String, String>();
    private ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
    private RepeatMode repeatMode = RepeatMode.OFF;
    /**
     * The state is PENDING, then RUNNING once withAvailableFiles starts, and DONE after build;
     * cancel sets CANCELLED from any thread.
     */
    private volatile TaskState state = TaskState.PENDING;

    /** @brief Builds the list of the given screen: its class name is the id, its title the name */
    public PlaylistBuilder(Context context)
    {
        // The id is the screen's class simple name, e.g. Radio56617; a Context that is not an
        // Activity gives a null name.
        this(context.getClass().getSimpleName(), context instanceof Activity ? ((Activity)context).getTitle().toString() : null);
        this.context = context;
    }

    public PlaylistBuilder(String id, String name)
    {
        this.id = id;
        this.name = name;
    }

    public PlaylistBuilder setContext(Context context)
    {
        this.context = context;
        return this;
    }

    public PlaylistBuilder setFolder(String folder)
    {
        properties.put("folder", folder);
        return this;
    }

    public PlaylistBuilder setTag(String tag)
    {
        properties.put("tag", tag);
        return this;
    }

    public PlaylistBuilder setExpandMode(ExpandMode mode)
    {
        // The mode is stored by its constant name, e.g. AUTOMATIC, which ExpandMode.valueOf turns
        // back into the mode.
        properties.put("expandMode", mode.name());
        return this;
    }

    public PlaylistBuilder setShuffleMode(ShuffleMode mode)
    {
        shuffleMode = mode;
        return this;
    }

    public PlaylistBuilder setRepeatMode(RepeatMode mode)
    {
        repeatMode = mode;
        return this;
    }

    public PlaylistBuilder withTracks(List<AudioItem> tracks)
    {
        this.tracks.addAll(tracks);
        return this;
    }

    public PlaylistBuilder withGroups(List<String> groups)
    {
        this.groups.addAll(groups);
        return this;
    }

    public PlaylistBuilder withCategories(List<String> categories)
    {
        this.categories.addAll(categories);
        return this;
    }

    public PlaylistBuilder withProperties(Map<String, String> properties)
    {
        this.properties.putAll(properties);
        return this;
    }

//------------------------------------------------------------------------------
//  Method:     withAvailableFiles
/// @brief      Adds a track for each file of the arrays, which line up entry by
/// entry, unless the tracks already hold that file
//------------------------------------------------------------------------------
    public PlaylistBuilder withAvailableFiles(String[] files, String[] titles, String[] descriptions, String[] types)
    {
        state = TaskState.RUNNING;
        // All four arrays must be at least as long as files, and types[i] must be the name of an
        // AudioItem.Source constant, or valueOf throws IllegalArgumentException.
        for (int i = 0; i < files.length && !isCancelled(); i++) {
            boolean present = false;

            // This is a linear scan over tracks, including those added earlier in this loop, so
            // files {a, b, a} adds a and b only.
            for (AudioItem track : tracks)
                present = present || files[i].equals(track.getUri());
            if (!present)
                tracks.add(new AudioItem(files[i], titles[i], descriptions[i], null, null, null, AudioItem.Source.valueOf(types[i])));
        }
        return this;
    }

    /** @brief Returns the playlist, or null once cancelled */
    public Playlist build()
    {
        if (isCancelled())
            return null;

        // Playlist copies the lists and the map, so changing the builder after this leaves the
        // built list as it is.
        Playlist playlist = new Playlist(id, name, tracks, groups, categories, properties);

        playlist.setShuffleMode(shuffleMode);
        playlist.setRepeatMode(repeatMode);
        state = TaskState.DONE;
        return playlist;
    }

    public boolean isPending() { return state == TaskState.PENDING; }
    public boolean isRunning() { return state == TaskState.RUNNING; }
    public boolean isCancelled() { return state == TaskState.CANCELLED; }

    public void cancel()
    {
        state = TaskState.CANCELLED;
    }
}
