/*
 * A LinearLayout that holds an animation duration read from its XML attributes, a fade animation
 * loaded from resources and an open flag, plus a listener built around the panel itself and a
 * Parcelable that saves one int of state.
 */
package com.dorvarel.quranworldwide;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

public class SlidingPanel extends LinearLayout {

	private int animationDuration = 300;// default to 300ms
	private boolean isOpen = false;

	private Animation fadeAnimation = null;
	
	public SlidingPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		final TypedArray a = 
			context.obtainStyledAttributes(attrs, R.styleable.SlidingPanel, 
				0, 0);

		// 300 ms is used when the attribute is absent.
		animationDuration = a.getInt(R.styleable.SlidingPanel_animationDuration, 300);
		
		a.recycle();

		fadeAnimation = AnimationUtils.loadAnimation(context, R.anim.fade);
	}
	
	/**
	 * Field initializers run after the LinearLayout constructor and before the rest of the
	 * constructor body, so the listener gets this panel before its attributes are read.
	 */
	Animation.AnimationListener animationListener = new SlidingAnimationListener(this);

	/**
	* Parcelable to save/restore the state of the panel.
	*/
	static class SavedState extends View.BaseSavedState {
	    int state;

	     SavedState(Parcel in) {
	         super(in);
	         // The int is read after the superclass state, in the same order writeToParcel writes
	         // them. Changing one order without the other would misread the parcel.
	         state = in.readInt();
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
}
