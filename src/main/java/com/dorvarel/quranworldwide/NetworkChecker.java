package com.dorvarel.quranworldwide;

/** Stub: issue 5 is open. */
public class NetworkChecker {
	static boolean isNetworkAvailable() { throw new UnsupportedOperationException("issue open"); }
}
