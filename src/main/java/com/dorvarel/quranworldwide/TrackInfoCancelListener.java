package com.dorvarel.quranworldwide;

/** Stub: issue 3 is open. */
public class TrackInfoCancelListener implements android.content.DialogInterface.OnCancelListener {
	public TrackInfoCancelListener(Radio56617 activity) { throw new UnsupportedOperationException("issue open"); }
	public void onCancel(android.content.DialogInterface d) { throw new UnsupportedOperationException("issue open"); }
}
