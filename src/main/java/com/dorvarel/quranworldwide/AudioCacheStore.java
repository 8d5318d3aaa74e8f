package com.dorvarel.quranworldwide;

/**
 * The audio cache's items, one for each URI: its status, download progress, cache file path and
 * whether the file is cached. The first set call for a URI creates its item; the getters give
 * empty values, NONE or false for a URI with no item.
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
