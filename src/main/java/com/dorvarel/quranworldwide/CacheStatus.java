package com.dorvarel.quranworldwide;

/**
 * Status of an item in the audio cache
 */
public enum CacheStatus
{
    NONE, QUEUED, DOWNLOADING, DOWNLOADED, CANCELLED, ERROR, READY
}
