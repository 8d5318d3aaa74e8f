package com.dorvarel.quranworldwide;

/** Stub: issue 5 is open. */
public class LoaderStoreListener implements CacheListener {
	public LoaderStoreListener(AudioCacheService$AudioCacheLoaderReceiver owner) { throw new UnsupportedOperationException("issue open"); }
}
