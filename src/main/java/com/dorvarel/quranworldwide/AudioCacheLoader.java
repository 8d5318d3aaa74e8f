package com.dorvarel.quranworldwide;

import android.app.IntentService;
import android.content.Intent;

import java.io.BufferedInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.HashMap;

/**
 * Reads the cache map saved by AudioCacheSaver from the private file FILENAME on its worker
 * thread and broadcasts LOADED with the map as AUDIO_CACHE, or ERROR. A file not saved yet loads
 * as an empty map.
 */
public class AudioCacheLoader extends IntentService {

	public AudioCacheLoader() {
		super("AudioCacheLoader");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String fileName = intent.getStringExtra("com.dorvarel.quranworldwide.extra.FILENAME");
		Intent result = new Intent("com.dorvarel.quranworldwide.AudioCacheLoader.broadcast.LOADED");
		try {
			result.putExtra("com.dorvarel.quranworldwide.extra.AUDIO_CACHE", read(fileName));
		} catch(FileNotFoundException e) {
			result.putExtra("com.dorvarel.quranworldwide.extra.AUDIO_CACHE", new AudioCacheMap());
		} catch(IOException | ClassNotFoundException e) {
			result.setAction("com.dorvarel.quranworldwide.AudioCacheLoader.broadcast.ERROR");
		}
		result.addCategory(Intent.CATEGORY_DEFAULT);
		result.putExtra("com.dorvarel.quranworldwide.extra.FILENAME", fileName);
		sendBroadcast(result);
	}

	@SuppressWarnings("unchecked")
	private AudioCacheMap read(String fileName) throws IOException, ClassNotFoundException {
		ObjectInputStream in = new ObjectInputStream(new BufferedInputStream(openFileInput(fileName)));
		try {
			return new AudioCacheMap((HashMap<String, CacheItem>)in.readObject());
		} finally {
			in.close();
		}
	}
}
