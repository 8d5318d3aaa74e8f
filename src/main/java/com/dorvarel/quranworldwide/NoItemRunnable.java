package com.dorvarel.quranworldwide;

/** Stub: issue 3 is open. */
public class NoItemRunnable implements Runnable {
	public NoItemRunnable(Radio56617 activity) { throw new UnsupportedOperationException("issue open"); }
	public void run() { throw new UnsupportedOperationException("issue open"); }
}
