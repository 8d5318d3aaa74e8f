/*
 * Holds one immutable playlist track: its uri, display texts and Source, which decides how
 * AudioService opens it (as an asset for LOCAL, from the uri otherwise). Items travel through a
 * Parcel, written and read back in one fixed field order.
 */
package com.dorvarel.quranworldwide;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One track of a playlist. Parcelable, so it travels in intents and saved state.
 */
public class AudioItem implements Parcelable
{
    /** @brief Where the audio comes from: the values of the track types arrays */
    public enum Source
    {
        LOCAL,      ///< An asset in the playlist folder
        REMOTE,     ///< A file to fetch
        STREAM;     ///< A live stream

        public boolean isStream()
        {
            return this == STREAM;
        }
    }

    private final String uri;
    private final String title;
    private final String description;
    private final String album;
    private final String artist;
    private final String year;
    private final Source source;

    public AudioItem(String uri, String title, String description, String album, String artist, String year, Source source)
    {
        this.uri = uri;
        this.title = title;
        this.description = description;
        this.album = album;
        this.artist = artist;
        this.year = year;
        this.source = source;
    }

    public String getUri() { return uri; }
    public String getTitle() { return title; }
    public String getDescription() { return description; }
    public String getAlbum() { return album; }
    public String getArtist() { return artist; }
    public String getYear() { return year; }
    public Source getSource() { return source; }

    public boolean isLocal()
    {
        return source == Source.LOCAL;
    }

    public boolean isDownloadable()
    {
        return source == Source.REMOTE;
    }

    /**
     * True for REMOTE and STREAM; a LOCAL uri is only a name inside the playlist's asset folder.
     */
    public boolean isUriShown()
    {
        return source != Source.LOCAL;
    }

//------------------------------------------------------------------------------
//  Method:     isSameItem
/// @brief      Returns true if both items are present with the same uri and source
//------------------------------------------------------------------------------
    public static boolean isSameItem(AudioItem a, AudioItem b)
    {
        // Two nulls are not the same item. The uri may be null on both sides and still match,
        // while the title and the other texts are ignored.
        return a != null && b != null && a.source == b.source && (a.uri == null ? b.uri == null : a.uri.equals(b.uri));
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags)
    {
        out.writeString(uri);
        out.writeString(title);
        out.writeString(description);
        out.writeString(album);
        out.writeString(artist);
        out.writeString(year);
        // The source goes as its enum name, and createFromParcel turns it back with valueOf, which
        // throws for a name that is not a Source; a null source throws NullPointerException here.
        out.writeString(source.name());
    }

    public static final Parcelable.Creator<AudioItem> CREATOR = new Parcelable.Creator<AudioItem>() {
        @Override
        public AudioItem createFromParcel(Parcel in)
        {
            // Java evaluates arguments left to right, so the six readString calls take the strings
            // in the order writeToParcel wrote them; changing either order breaks the round trip.
            return new AudioItem(in.readString(), in.readString(), in.readString(), in.readString(),
                    in.readString(), in.readString(), Source.valueOf(in.readString()));
        }

        @Override
        public AudioItem[] newArray(int size)
        {
            return new AudioItem[size];
        }
    };
}
