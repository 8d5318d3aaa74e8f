package com.dorvarel.quranworldwide;

/**
 * Broadcasts the status changes of the service's own cache map as STATUS_CHANGE.
 */
public class ServiceStoreListener implements CacheListener {

	final AudioCacheService service;

	public ServiceStoreListener(AudioCacheService service) {
		this.service = service;
	}

	@Override
	public void onStatusChange(String fromUri, CacheStatus status) {
		service.broadcastStatusChange(fromUri, status);
	}
}
