package com.dorvarel.quranworldwide;

/** Stub: issue 3 is open. */
public class TrackInfoOkListener implements android.content.DialogInterface.OnClickListener {
	public TrackInfoOkListener(Radio56617 activity) { throw new UnsupportedOperationException("issue open"); }
	public void onClick(android.content.DialogInterface d, int w) { throw new UnsupportedOperationException("issue open"); }
}
