package com.dorvarel.quranworldwide;

/** Stub: issue 5 is open. */
public class CacheItem {
	static CacheItem empty() { throw new UnsupportedOperationException("issue open"); }
}
