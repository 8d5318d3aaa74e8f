package com.dorvarel.quranworldwide;

/**
 * Runs on the main thread after DeleteFileTask: a deleted file's item is marked uncached and
 * READY and DELETED is broadcast; a file that could not be deleted gives an error for its URI.
 */
public class DeleteCallback {

	final AudioCacheService service;
	final String fromUri;
	final String filePath;

	public DeleteCallback(AudioCacheService service, String fromUri, String filePath) {
		this.service = service;
		this.fromUri = fromUri;
		this.filePath = filePath;
	}

	void onDeleteDone(boolean deleted) {
		if(deleted) {
			service.setCached(fromUri, false);
			service.setStatus(fromUri, CacheStatus.READY);
			service.broadcastDeleted(fromUri, filePath);
		} else {
			service.broadcastErrorFile(fromUri);
		}
	}
}
