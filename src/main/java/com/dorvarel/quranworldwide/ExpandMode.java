package com.dorvarel.quranworldwide;

/**
 * How a playlist is expanded from the app's track arrays
 */
public enum ExpandMode
{
    AUTOMATIC
}
