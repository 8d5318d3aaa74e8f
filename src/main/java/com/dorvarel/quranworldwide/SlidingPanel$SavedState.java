package com.dorvarel.quranworldwide;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

/**
* Parcelable to save/restore the state of the panel.
*/
class SlidingPanel$SavedState extends View.BaseSavedState {
    /**
     * Must be read in the same order writeToParcel writes it: the superclass state first, then
     * this int.
     */
    int state;

     private SlidingPanel$SavedState(Parcel in) {
         super(in);
         state = in.readInt();
     }

     /**
      * The marker byte is unused. It only gives a non-private constructor separate from the
      * private one.
      */
     SlidingPanel$SavedState(Parcel in, byte marker) {
         this(in);
     }

     @Override
     public void writeToParcel(Parcel out, int flags) {
         super.writeToParcel(out, flags);
         out.writeInt(state);
     }

    //required field that makes Parcelables from a Parcel
     public static final Parcelable.Creator CREATOR =
         new SavedStateCreator();
 }
