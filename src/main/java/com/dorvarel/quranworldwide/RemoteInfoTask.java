package com.dorvarel.quranworldwide;

/** Stub: issue 3 is open. */
public class RemoteInfoTask extends AudioLoadTask<String> {
	public RemoteInfoTask(TrackInfoCallback callback) { throw new UnsupportedOperationException("issue open"); }
	@Override
	protected Object doInBackground(String... params) { throw new UnsupportedOperationException("issue open"); }
}
