/*
 * Parcelable creator for SlidingPanel.SavedState: createFromParcel passes the parcel to the
 * state's constructor, and newArray returns an empty typed array of the requested size.
 */
package com.dorvarel.quranworldwide;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Makes SlidingPanel's saved state from a Parcel
 */
class SavedStateCreator implements Parcelable.Creator<SlidingPanel.SavedState>
{
    @Override
    public SlidingPanel.SavedState createFromParcel(Parcel in)
    {
        return new SlidingPanel.SavedState(in);
    }

    @Override
    public SlidingPanel.SavedState[] newArray(int size)
    {
        return new SlidingPanel.SavedState[size];
    }
}
