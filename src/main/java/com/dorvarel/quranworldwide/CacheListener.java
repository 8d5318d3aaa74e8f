package com.dorvarel.quranworldwide;

/**
 * Told by the audio cache each time an item's status is set.
 */
public interface CacheListener {
	void onStatusChange(String fromUri, CacheStatus status);
}
