package com.dorvarel.quranworldwide;

/**
 * Default play mode, stored by name under DEFAULT_PLAY_MODE
 */
public enum PlayerType
{
    STREAM, DOWNLOAD
}
