package com.dorvarel.quranworldwide;

/**
 * State of the audio service's player, sent by name in STATE_CHANGED broadcasts
 */
public enum PlaybackState
{
    Preparing, Playing, Paused, Stopped
}
