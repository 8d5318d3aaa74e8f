package com.dorvarel.quranworldwide;

/**
 * Stub: issue 5 is open.
 */
public interface AudioCacheStore {
	void setProgress(String fromUri, int progress);
	void setProgressStatus(String fromUri, int progress, CacheStatus status);
	void setStatus(String fromUri, CacheStatus status);
	void setFilePath(String fromUri, String filePath);
	void setCached(String fromUri, boolean isCached);
	CacheItem getItem(String fromUri);
	String buildFilePath(String fromUri);
	String getFileName(String fromUri);
	String getCacheDirectory();
	String getFilePath(String fromUri);
	CacheStatus getStatus(String fromUri);
	boolean isCached(String fromUri);
	boolean containsItem(String fromUri);
	void setListener(CacheListener listener);
}
