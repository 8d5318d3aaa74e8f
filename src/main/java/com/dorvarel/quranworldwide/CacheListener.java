package com.dorvarel.quranworldwide;

/** Stub: issue 5 is open. */
public interface CacheListener {
}
