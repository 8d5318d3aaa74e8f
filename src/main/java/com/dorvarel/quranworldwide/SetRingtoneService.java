package com.dorvarel.quranworldwide;

import android.app.IntentService;
import android.content.Intent;

/** Stub: its issue is open. */
public class SetRingtoneService extends IntentService {
	public SetRingtoneService() { super("SetRingtoneService"); }
	@Override
	protected void onHandleIntent(Intent intent) { throw new UnsupportedOperationException("issue open"); }
}
