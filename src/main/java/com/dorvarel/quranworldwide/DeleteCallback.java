package com.dorvarel.quranworldwide;

/** Stub: issue 5 is open. */
public class DeleteCallback {
	public DeleteCallback(AudioCacheService service, String fromUri, String filePath) { throw new UnsupportedOperationException("issue open"); }
}
