package com.dorvarel.quranworldwide;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Handles saver results for the file in savingFileName. Saved, cancelled and error all end the
 * save the same way and then start any pending load, so a switchCache request is carried out even
 * when the save fails.
 */
public class AudioCacheService$AudioCacheSaverReceiver extends BroadcastReceiver {

	final AudioCacheService service;
	
	public AudioCacheService$AudioCacheSaverReceiver(
			AudioCacheService service) {
		super();
		this.service = service;
	}

	@Override
    public void onReceive(Context context, Intent intent) {
    	String action = intent.getAction();
    	
  		if("com.dorvarel.quranworldwide.AudioCacheSaver.broadcast.SAVED".equals(action)) {
  		   	String fileName = intent.getStringExtra("com.dorvarel.quranworldwide.extra.FILENAME");
  			if(fileName != null && fileName.equals(service.savingFileName)) {
  				service.broadcastSaved(fileName);
  				service.saving = false;
  				service.savingFileName = "";
  		    	if(service.pendingFileName != null && service.pendingFileName.length() > 0) {
  		    		// The pending name is also cleared here because loadCache returns early
  		    		// without clearing it when the file is already loading.
  		    		service.loadCache(service.pendingFileName);
  		    		service.pendingFileName = "";
  		    	}
  			}
  			
  		} else if("com.dorvarel.quranworldwide.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
  		   	String fileName = intent.getStringExtra("com.dorvarel.quranworldwide.extra.FILENAME");
  			if(fileName != null && fileName.equals(service.savingFileName)) {
  				service.broadcastCancelled(fileName);
  				service.saving = false;
  				service.savingFileName = "";
  		    	if(service.pendingFileName != null && service.pendingFileName.length() > 0) {
  		    		service.loadCache(service.pendingFileName);
  		    		service.pendingFileName = "";
  		    	}
  			}
  			
  		} else if("com.dorvarel.quranworldwide.AudioCacheSaver.broadcast.ERROR".equals(action)) {
  		   	String fileName = intent.getStringExtra("com.dorvarel.quranworldwide.extra.FILENAME");
  			if(fileName != null && fileName.equals(service.savingFileName)) {
  				service.broadcastError();
  				service.saving = false;
  				service.savingFileName = "";
  		    	if(service.pendingFileName != null && service.pendingFileName.length() > 0) {
  		    		service.loadCache(service.pendingFileName);
  		    		service.pendingFileName = "";
  		    	}
  			}
  		}
    }

}
