package com.dorvarel.quranworldwide;

/** Stub: issue 3 is open. */
public class ProgressCancelListener implements android.content.DialogInterface.OnCancelListener {
	public ProgressCancelListener(Radio56617 activity) { throw new UnsupportedOperationException("issue open"); }
	public void onCancel(android.content.DialogInterface d) { throw new UnsupportedOperationException("issue open"); }
}
