package com.dorvarel.quranworldwide;

import android.app.IntentService;
import android.content.Intent;

/** Stub: its issue is open. */
public class FileDownloader extends IntentService {
	public FileDownloader() { super("FileDownloader"); }
	@Override
	protected void onHandleIntent(Intent intent) { throw new UnsupportedOperationException("issue open"); }
}
