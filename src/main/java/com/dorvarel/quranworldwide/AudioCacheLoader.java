package com.dorvarel.quranworldwide;

import android.app.IntentService;
import android.content.Intent;

/** Stub: its issue is open. */
public class AudioCacheLoader extends IntentService {
	public AudioCacheLoader() { super("AudioCacheLoader"); }
	@Override
	protected void onHandleIntent(Intent intent) { throw new UnsupportedOperationException("issue open"); }
}
