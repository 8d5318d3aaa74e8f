package com.dorvarel.quranworldwide;

/**
 * What a playlist does when a track or the list ends
 */
public enum RepeatMode
{
    OFF, ONE_TRACK, ALL_TRACKS
}
