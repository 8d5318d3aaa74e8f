package com.dorvarel.quranworldwide;

import android.os.Parcel;
import android.os.Parcelable;

/** Stub: issue 5 is open. */
public class AudioCacheMap implements AudioCacheStore, Parcelable {
	static final AudioCacheMap EMPTY = new AudioCacheMap();
	public void setProgress(String a, int b) { throw new UnsupportedOperationException("issue open"); }
	public void setProgressStatus(String a, int b, CacheStatus c) { throw new UnsupportedOperationException("issue open"); }
	public void setStatus(String a, CacheStatus b) { throw new UnsupportedOperationException("issue open"); }
	public void setFilePath(String a, String b) { throw new UnsupportedOperationException("issue open"); }
	public void setCached(String a, boolean b) { throw new UnsupportedOperationException("issue open"); }
	public CacheItem getItem(String a) { throw new UnsupportedOperationException("issue open"); }
	public String buildFilePath(String a) { throw new UnsupportedOperationException("issue open"); }
	public String getFileName(String a) { throw new UnsupportedOperationException("issue open"); }
	public String getCacheDirectory() { throw new UnsupportedOperationException("issue open"); }
	public String getFilePath(String a) { throw new UnsupportedOperationException("issue open"); }
	public CacheStatus getStatus(String a) { throw new UnsupportedOperationException("issue open"); }
	public boolean isCached(String a) { throw new UnsupportedOperationException("issue open"); }
	public boolean containsItem(String a) { throw new UnsupportedOperationException("issue open"); }
	public void setListener(CacheListener a) { throw new UnsupportedOperationException("issue open"); }
	public int describeContents() { return 0; }
	public void writeToParcel(Parcel out, int flags) { throw new UnsupportedOperationException("issue open"); }
}
