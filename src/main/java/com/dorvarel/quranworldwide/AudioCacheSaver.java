/*
 * Serializes the item map of the AudioCacheMap in the AUDIO_CACHE extra into the private file
 * named by FILENAME, on the IntentService worker thread. It broadcasts SAVED, or ERROR when
 * writing throws an IOException, and either result carries FILENAME back so the receiver knows
 * which file it was.
 */
package com.dorvarel.quranworldwide;

import android.app.IntentService;
import android.content.Intent;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;

/**
 * Writes the cache map AUDIO_CACHE to the private file FILENAME on its worker thread and
 * broadcasts SAVED, or ERROR.
 */
public class AudioCacheSaver extends IntentService {

	public AudioCacheSaver() {
		super("AudioCacheSaver");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String fileName = intent.getStringExtra("com.dorvarel.quranworldwide.extra.FILENAME");
		AudioCacheMap map = intent.getParcelableExtra("com.dorvarel.quranworldwide.extra.AUDIO_CACHE");
		Intent result = new Intent("com.dorvarel.quranworldwide.AudioCacheSaver.broadcast.SAVED");
		try {
			ObjectOutputStream out = new ObjectOutputStream(new BufferedOutputStream(openFileOutput(fileName, MODE_PRIVATE)));
			try {
				// Only the map is written, and AudioCacheLoader reads it back as a HashMap.
				out.writeObject(map.items);
			} finally {
				out.close();
			}
		} catch(IOException e) {
			result.setAction("com.dorvarel.quranworldwide.AudioCacheSaver.broadcast.ERROR");
		}
		result.addCategory(Intent.CATEGORY_DEFAULT);
		result.putExtra("com.dorvarel.quranworldwide.extra.FILENAME", fileName);
		sendBroadcast(result);
	}
}
