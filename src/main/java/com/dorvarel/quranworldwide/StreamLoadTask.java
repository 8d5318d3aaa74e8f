package com.dorvarel.quranworldwide;

/** Stub: issue 3 is open. */
public class StreamLoadTask extends AudioLoadTask<String> {
	public StreamLoadTask(TrackLoadCallback callback) { throw new UnsupportedOperationException("issue open"); }
	@Override
	protected Object doInBackground(String... params) { throw new UnsupportedOperationException("issue open"); }
}
