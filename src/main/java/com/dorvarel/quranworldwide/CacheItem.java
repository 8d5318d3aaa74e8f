package com.dorvarel.quranworldwide;

import java.io.Serializable;

/**
 * One URI's entry in the audio cache. Serializable, so the map of items can go into a Parcel and
 * a private file as it is.
 */
public class CacheItem implements Serializable {

	private static final long serialVersionUID = 1L;

	CacheStatus status = CacheStatus.NONE;
	int progress;
	String filePath = "";
	boolean cached;

	/**
	 * A new item with no status, progress or file, for a URI the cache does not hold.
	 */
	static CacheItem empty() {
		return new CacheItem();
	}
}
