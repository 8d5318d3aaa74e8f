package com.dorvarel.quranworldwide;

/** Stub: issue 3 is open. */
public class AssetLoadTask extends AudioLoadTask<android.content.res.AssetFileDescriptor> {
	public AssetLoadTask(TrackLoadCallback callback) { throw new UnsupportedOperationException("issue open"); }
	@Override
	protected Object doInBackground(android.content.res.AssetFileDescriptor... params) { throw new UnsupportedOperationException("issue open"); }
}
