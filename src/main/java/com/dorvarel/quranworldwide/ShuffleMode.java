package com.dorvarel.quranworldwide;

/**
 * Order in which a playlist advances
 */
public enum ShuffleMode
{
    SEQUENTIAL, SHUFFLE
}
