package com.dorvarel.quranworldwide;

/**
 * Type of Radio56617's backgroundTask field, which nothing assigns
 */
public interface BackgroundTask
{
}
