package com.dorvarel.quranworldwide;

import android.net.Uri;
import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

/**
 * The audio cache store: a CacheItem for each URI, made by the first set call for that URI. The
 * files go to the app's folder on external storage, each named after the last segment of its
 * URI. The items travel in intents through the Parcel and are saved as they are by
 * AudioCacheSaver; the listener stays behind.
 */
public class AudioCacheMap implements AudioCacheStore, Parcelable {

	/**
	 * A shared map that the service never keeps as its store.
	 */
	static final AudioCacheMap EMPTY = new AudioCacheMap();

	public static final Parcelable.Creator<AudioCacheMap> CREATOR = new AudioCacheMapCreator();

	final HashMap<String, CacheItem> items;

	private CacheListener listener;

	public AudioCacheMap() {
		this(new HashMap<String, CacheItem>());
	}

	AudioCacheMap(HashMap<String, CacheItem> items) {
		this.items = items;
	}

	/**
	 * The item for the URI, made when there is none yet.
	 */
	private CacheItem item(String fromUri) {
		CacheItem item = items.get(fromUri);
		if(item == null) {
			item = new CacheItem();
			items.put(fromUri, item);
		}
		return item;
	}

	@Override
	public void setProgress(String fromUri, int progress) {
		item(fromUri).progress = progress;
	}

	@Override
	public void setProgressStatus(String fromUri, int progress, CacheStatus status) {
		item(fromUri).progress = progress;
		setStatus(fromUri, status);
	}

	/**
	 * The listener, when set, is told of every status set.
	 */
	@Override
	public void setStatus(String fromUri, CacheStatus status) {
		item(fromUri).status = status;
		if(listener != null) {
			listener.onStatusChange(fromUri, status);
		}
	}

	@Override
	public void setFilePath(String fromUri, String filePath) {
		item(fromUri).filePath = filePath;
	}

	@Override
	public void setCached(String fromUri, boolean isCached) {
		item(fromUri).cached = isCached;
	}

	/**
	 * An empty item when the URI has none.
	 */
	@Override
	public CacheItem getItem(String fromUri) {
		CacheItem item = items.get(fromUri);
		return item != null ? item : CacheItem.empty();
	}

	@Override
	public String buildFilePath(String fromUri) {
		return getCacheDirectory() + "/" + getFileName(fromUri);
	}

	@Override
	public String getFileName(String fromUri) {
		return Uri.parse(fromUri).getLastPathSegment();
	}

	/**
	 * The app's cache folder on external storage, the one Android gives as its external cache
	 * directory, found without a Context.
	 */
	@Override
	public String getCacheDirectory() {
		return Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/com.dorvarel.quranworldwide/cache";
	}

	@Override
	public String getFilePath(String fromUri) {
		return getItem(fromUri).filePath;
	}

	@Override
	public CacheStatus getStatus(String fromUri) {
		return getItem(fromUri).status;
	}

	@Override
	public boolean isCached(String fromUri) {
		return getItem(fromUri).cached;
	}

	@Override
	public boolean containsItem(String fromUri) {
		return items.containsKey(fromUri);
	}

	@Override
	public void setListener(CacheListener listener) {
		this.listener = listener;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeSerializable(items);
	}
}
