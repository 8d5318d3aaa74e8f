package com.dorvarel.quranworldwide;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Copies downloader results into the store. Broadcasts for URIs the store does not contain are
 * ignored. cacheStore must be non-null while this receiver is registered.
 */
public class AudioCacheService$FileDownloaderReceiver extends BroadcastReceiver {

	final AudioCacheService service;
	
	public AudioCacheService$FileDownloaderReceiver(
			AudioCacheService service) {
		super();
		this.service = service;
	}
	
	@Override
    public void onReceive(Context context, Intent intent){
    	String action = intent.getAction();
    	
		   // DOWNLOADING is tested with its own if, not else-if. No branch below matches the same
		   // action, so the order has no effect.
		   if("com.dorvarel.quranworldwide.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
			   String fromUri = intent.getStringExtra("com.dorvarel.quranworldwide.extra.FROM_URI");
			   if(fromUri != null && fromUri.length() > 0) {
				   if(service.cacheStore.containsItem(fromUri)) {
					   // path the file is downloaded to
					   String filePath = intent.getStringExtra("com.dorvarel.quranworldwide.extra.TO_PATH");
			
					   // set audiofile status downloading
					   service.cacheStore.setStatus(fromUri, CacheStatus.DOWNLOADING);
			   
					   // broadcast audiofile status change
					   service.broadcastDownloading(fromUri, filePath);
				   }
			   }
		   }
		   
		   if("com.dorvarel.quranworldwide.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
			   String fromUri = intent.getStringExtra("com.dorvarel.quranworldwide.extra.FROM_URI");
			   if(fromUri != null && fromUri.length() > 0) {
				   if(service.cacheStore.containsItem(fromUri)) {
					   // cached file
					   String filePath = intent.getStringExtra("com.dorvarel.quranworldwide.extra.TO_PATH");
					   // The item is marked cached before its status becomes DOWNLOADED. The
					   // autoplay flag from the download request is passed on in the broadcast.
					   service.cacheStore.setCached(fromUri, true);
					   service.cacheStore.setStatus(fromUri,CacheStatus.DOWNLOADED);
					   boolean playAfterDownload = intent.getBooleanExtra("com.dorvarel.quranworldwide.extra.AUTOPLAY", false);
						// broadcast change
						service.broadcastDownloaded(fromUri, filePath,playAfterDownload);
				   }
			   }
		   } else if("com.dorvarel.quranworldwide.FileDownloader.broadcast.CANCELLED".equals(action)) {
			   String fromUri = intent.getStringExtra("com.dorvarel.quranworldwide.extra.FROM_URI");
			   if(fromUri != null && fromUri.length() > 0) {
			   if(service.cacheStore.containsItem(fromUri)) {
					   // A cancelled download only updates the status. No broadcast is sent from
					   // here.
					   service.cacheStore.setStatus(fromUri,CacheStatus.CANCELLED);
				   }
			   }
		   } else if("com.dorvarel.quranworldwide.FileDownloader.broadcast.ERROR".equals(action)) {
			   String fromUri = intent.getStringExtra("com.dorvarel.quranworldwide.extra.FROM_URI");
			   if(fromUri != null && fromUri.length() > 0) {
				   if(service.cacheStore.containsItem(fromUri)) {
						   service.cacheStore.setStatus(fromUri,CacheStatus.ERROR);
						   String errorMessage = intent.getStringExtra("com.dorvarel.quranworldwide.extra.ERROR_MESSAGE");
						   // A non-empty message goes out through broadcastErrorFile. Otherwise a
						   // generic error is sent with an empty FILE.
						   if(errorMessage != null && errorMessage.length() > 0) {
							   service.broadcastErrorFile(errorMessage);
						   } else {
							   service.broadcastError();
						   }
				   }
			   }
		   }
	}
}
