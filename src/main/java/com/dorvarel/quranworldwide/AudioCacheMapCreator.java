package com.dorvarel.quranworldwide;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

/**
 * Makes an AudioCacheMap from a Parcel written by its writeToParcel.
 */
class AudioCacheMapCreator implements Parcelable.Creator<AudioCacheMap> {

	@Override
	@SuppressWarnings("unchecked")
	public AudioCacheMap createFromParcel(Parcel in) {
		return new AudioCacheMap((HashMap<String, CacheItem>)in.readSerializable());
	}

	@Override
	public AudioCacheMap[] newArray(int size) {
		return new AudioCacheMap[size];
	}
}
