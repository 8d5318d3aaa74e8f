package com.dorvarel.quranworldwide;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

/**
 * LinearLayout whose animation duration comes from its styled attributes.
 */
public class SlidingPanel extends LinearLayout {

	private int animationDuration = 300;// default to 300ms
	private boolean isOpen = false;

	private Animation fadeAnimation = null;
	
	public SlidingPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		final TypedArray a = 
			context.obtainStyledAttributes(attrs, Styleables.SlidingPanel, 
				0, 0);

		// Index 0 of Styleables.SlidingPanel holds the duration. 300 ms is used when the attribute
		// is absent.
		animationDuration = a.getInt(0, 300);
		
		// The TypedArray must not be read after recycle, so every value is taken first.
		a.recycle();

		fadeAnimation = AnimationUtils.loadAnimation(context, R.anim.fade);

		String message = "SlidingPanel construct isOpen: " + isOpen;
	}
	
	Animation.AnimationListener animationListener = new SlidingAnimationListener(this);
}
