package com.dorvarel.quranworldwide;

/** Stub: issue 5 is open. */
public class ServiceStoreListener implements CacheListener {
	public ServiceStoreListener(AudioCacheService owner) { throw new UnsupportedOperationException("issue open"); }
}
