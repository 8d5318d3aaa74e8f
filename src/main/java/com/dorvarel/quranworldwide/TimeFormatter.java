package com.dorvarel.quranworldwide;

/**
 * Formats playback positions
 */
public class TimeFormatter
{
    /** @brief "m:ss" below an hour, "h:mm:ss" from an hour */
    public static String formatTime(int seconds)
    {
        if (seconds >= 3600)
            return String.format("%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
        return String.format("%d:%02d", seconds / 60, seconds % 60);
    }
}
