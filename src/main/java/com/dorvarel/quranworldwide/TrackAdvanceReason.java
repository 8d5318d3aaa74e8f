package com.dorvarel.quranworldwide;

/**
 * Why a playlist moves to another track
 */
public enum TrackAdvanceReason
{
    MANUAL, TRACK_COMPLETED
}
