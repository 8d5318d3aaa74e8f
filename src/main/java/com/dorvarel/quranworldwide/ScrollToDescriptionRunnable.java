package com.dorvarel.quranworldwide;

/** Stub: issue 3 is open. */
public class ScrollToDescriptionRunnable implements Runnable {
	public ScrollToDescriptionRunnable(Radio56617 activity, android.widget.ScrollView scrollView) { throw new UnsupportedOperationException("issue open"); }
	public void run() { throw new UnsupportedOperationException("issue open"); }
}
