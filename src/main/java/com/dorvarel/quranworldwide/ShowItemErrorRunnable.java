package com.dorvarel.quranworldwide;

/** Stub: issue 3 is open. */
public class ShowItemErrorRunnable implements Runnable {
	public ShowItemErrorRunnable(Radio56617 activity, AudioItem item) { throw new UnsupportedOperationException("issue open"); }
	public void run() { throw new UnsupportedOperationException("issue open"); }
}
