package com.dorvarel.quranworldwide;

/** Stub: issue 3 is open. */
public class TrackInfoCallback {
	public TrackInfoCallback(Radio56617 activity, AudioItem item) { throw new UnsupportedOperationException("issue open"); }
}
