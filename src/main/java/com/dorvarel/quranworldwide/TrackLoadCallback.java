package com.dorvarel.quranworldwide;

/** Stub: issue 3 is open. */
public class TrackLoadCallback {
	public TrackLoadCallback(Radio56617 activity, AudioItem item) { throw new UnsupportedOperationException("issue open"); }
}
