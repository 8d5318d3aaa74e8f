package com.dorvarel.quranworldwide;

/**
 * Broadcasts the status changes of a loaded cache map as STATUS_CHANGE, through the service of
 * the receiver that took the map in.
 */
public class LoaderStoreListener implements CacheListener {

	final AudioCacheService.AudioCacheLoaderReceiver receiver;

	public LoaderStoreListener(AudioCacheService.AudioCacheLoaderReceiver receiver) {
		this.receiver = receiver;
	}

	@Override
	public void onStatusChange(String fromUri, CacheStatus status) {
		receiver.service.broadcastStatusChange(fromUri, status);
	}
}
