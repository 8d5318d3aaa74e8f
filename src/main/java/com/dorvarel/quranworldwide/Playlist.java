package com.dorvarel.quranworldwide;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Queue of AudioItems with a current index, shuffle and repeat modes and the player's state.
 * The folder, tag and expand mode are kept among the properties, so a list rebuilt from id, name,
 * tracks, groups, categories and properties still has them.
 */
public class Playlist
{
    private final String id;
    private final String name;
    private final List<AudioItem> tracks;
    private final List<String> groups;
    private final List<String> categories;
    private final Map<String, String> properties;
    private int currentIndex = -1;
    private ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
    private RepeatMode repeatMode = RepeatMode.OFF;
    private PlaybackState playerState = PlaybackState.Stopped;
    private final Random random = new Random();

    Playlist(String id, String name, List<AudioItem> tracks, List<String> groups, List<String> categories, Map<String, String> properties)
    {
        this.id = id;
        this.name = name;
        this.tracks = new ArrayList<AudioItem>(tracks);
        this.groups = new ArrayList<String>(groups);
        this.categories = new ArrayList<String>(categories);
        this.properties = new HashMap<String, String>(properties);
    }

    /** @brief Creates the playlist held by a loaded PlaylistFile */
    public Playlist(PlaylistFile file, Context context)
    {
        this(file.id, file.name, file.tracks, file.groups, file.categories, file.properties);
    }

//------------------------------------------------------------------------------
//  Method:     hasStoredPlaylist
/// @brief      True when the app holds the track arrays of the given screen, so
/// its playlist is expanded from them and stored by the playlist manager
//------------------------------------------------------------------------------
    public static boolean hasStoredPlaylist(Context context)
    {
        String arrayName = context.getClass().getSimpleName() + "_track_files";

        return context.getResources().getIdentifier(arrayName, "array", context.getPackageName()) != 0;
    }

//------------------------------------------------------------------------------
//  Method:     prepareMerge
/// @brief      Called before a loaded list is merged with the service's list
//------------------------------------------------------------------------------
    public static void prepareMerge()
    {
        // Nothing in the callers says what is to be prepared, so there is no work here.
    }

    public String getId() { return id; }
    public String getName() { return name; }
    public List<AudioItem> getTracks() { return tracks; }
    public List<String> getGroups() { return groups; }
    public List<String> getCategories() { return categories; }
    public Map<String, String> getProperties() { return properties; }

    public String getFolder()
    {
        return properties.get("folder");
    }

    public int getCurrentIndex() { return currentIndex; }
    public void setCurrentIndex(int index) { currentIndex = index; }
    public ShuffleMode getShuffleMode() { return shuffleMode; }
    public void setShuffleMode(ShuffleMode mode) { shuffleMode = mode; }
    public RepeatMode getRepeatMode() { return repeatMode; }
    public void setRepeatMode(RepeatMode mode) { repeatMode = mode; }
    public PlaybackState getPlayerState() { return playerState; }
    public void setPlaybackState(PlaybackState state) { playerState = state; }

    public boolean isValidIndex(int index)
    {
        return index >= 0 && index < tracks.size();
    }

    public AudioItem getItem(int index)
    {
        return isValidIndex(index) ? tracks.get(index) : null;
    }

    public AudioItem getCurrentItem()
    {
        return getItem(currentIndex);
    }

    public String getItemUri(int index)
    {
        AudioItem item = getItem(index);

        return item != null ? item.getUri() : null;
    }

    public boolean isPlayable(int index)
    {
        String uri = getItemUri(index);

        return uri != null && uri.length() > 0;
    }

    public int indexOf(AudioItem item)
    {
        for (int i = 0; i < tracks.size(); i++) {
            if (AudioItem.isSameItem(tracks.get(i), item))
                return i;
        }
        return -1;
    }

    public int indexOf(String uri)
    {
        for (int i = 0; i < tracks.size(); i++) {
            if (tracks.get(i).getUri() != null && tracks.get(i).getUri().equals(uri))
                return i;
        }
        return -1;
    }

//------------------------------------------------------------------------------
//  Method:     matches
/// @brief      True if the other list has the same id and the same track uris in
/// the same order
//------------------------------------------------------------------------------
    public boolean matches(Playlist other)
    {
        if (other == null || !id.equals(other.id) || tracks.size() != other.tracks.size())
            return false;
        for (int i = 0; i < tracks.size(); i++) {
            String uri = tracks.get(i).getUri();

            if (uri == null ? other.getItemUri(i) != null : !uri.equals(other.getItemUri(i)))
                return false;
        }
        return true;
    }

    public boolean isSameAs(Playlist other)
    {
        return this == other;
    }

//------------------------------------------------------------------------------
//  Method:     advance
/// @brief      Moves to the next track by the shuffle and repeat modes. Returns
/// false, leaving the index as it is, when the list has ended.
//------------------------------------------------------------------------------
    public boolean advance(TrackAdvanceReason reason)
    {
        int size = tracks.size();

        if (size == 0)
            return false;
        // Repeating one track only holds while tracks complete; a manual move leaves it.
        if (reason != TrackAdvanceReason.MANUAL && repeatMode == RepeatMode.ONE_TRACK && isValidIndex(currentIndex))
            return true;

        int next;

        if (shuffleMode == ShuffleMode.SHUFFLE && size > 1) {
            // Any track but the current one
            next = isValidIndex(currentIndex) ? random.nextInt(size - 1) : random.nextInt(size);
            if (isValidIndex(currentIndex) && next >= currentIndex)
                next++;
        } else if (currentIndex + 1 < size) {
            next = currentIndex + 1;
        } else if (repeatMode == RepeatMode.ALL_TRACKS) {
            next = 0;
        } else {
            return false;
        }
        currentIndex = next;
        return true;
    }

//------------------------------------------------------------------------------
//  Method:     selectPrevious
/// @brief      Moves to the previous track, wrapping to the last when repeating
/// all tracks
//------------------------------------------------------------------------------
    public void selectPrevious()
    {
        if (currentIndex > 0)
            currentIndex--;
        else if (repeatMode == RepeatMode.ALL_TRACKS && !tracks.isEmpty())
            currentIndex = tracks.size() - 1;
        else if (!tracks.isEmpty())
            currentIndex = 0;
    }
}
