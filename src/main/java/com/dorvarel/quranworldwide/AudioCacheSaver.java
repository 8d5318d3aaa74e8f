package com.dorvarel.quranworldwide;

import android.app.IntentService;
import android.content.Intent;

/** Stub: its issue is open. */
public class AudioCacheSaver extends IntentService {
	public AudioCacheSaver() { super("AudioCacheSaver"); }
	@Override
	protected void onHandleIntent(Intent intent) { throw new UnsupportedOperationException("issue open"); }
}
