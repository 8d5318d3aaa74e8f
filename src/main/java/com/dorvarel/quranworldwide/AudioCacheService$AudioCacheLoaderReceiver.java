package com.dorvarel.quranworldwide;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Handles loader results. Only a result for the file in loadingFileName counts, so the result of
 * an earlier load that was replaced is ignored.
 */
public class AudioCacheService$AudioCacheLoaderReceiver extends BroadcastReceiver {

	final AudioCacheService service;
	
	public AudioCacheService$AudioCacheLoaderReceiver(
			AudioCacheService service) {
		super();
		this.service = service;
	}
	
    @Override
    public void onReceive(Context context, Intent intent) {
    	String action = intent.getAction();
    	
  		if("com.dorvarel.quranworldwide.AudioCacheLoader.broadcast.LOADED".equals(action)) {
  		   	String fileName = intent.getStringExtra("com.dorvarel.quranworldwide.extra.FILENAME");
  			if(fileName != null && fileName.equals(service.loadingFileName)) {
  				service.loadedFileName = fileName;
  				// The loaded map replaces the whole store. Its listener is attached before LOADED
  				// is broadcast, so receivers of that broadcast already see a connected store.
  				service.cacheStore = (AudioCacheMap)intent.getParcelableExtra("com.dorvarel.quranworldwide.extra.AUDIO_CACHE");
  				if(fileName.equals(service.pendingFileName)) {
  					service.pendingFileName = "";
  				}
  		  	   	service.cacheStore.setListener(new LoaderStoreListener(this));
  				service.broadcastLoaded(fileName);
  				service.loading = false;
  				service.loadingFileName = "";
  			}
  		} else if("com.dorvarel.quranworldwide.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
  		   	String fileName = intent.getStringExtra("com.dorvarel.quranworldwide.extra.FILENAME");
  			if(fileName != null && fileName.equals(service.loadingFileName)) {
  				service.broadcastCancelled(fileName);
  				service.loading = false;
  				service.loadingFileName = "";
  			}
  		} else if("com.dorvarel.quranworldwide.AudioCacheLoader.broadcast.ERROR".equals(action)) {
  		   	String fileName = intent.getStringExtra("com.dorvarel.quranworldwide.extra.FILENAME");
  			if(fileName != null && fileName.equals(service.loadingFileName)) {
  				service.broadcastError();
  				service.loading = false;
  				service.loadingFileName = "";
  			}
  		}
    }
}
