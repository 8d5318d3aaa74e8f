/*
 * Animation listener tied to one SlidingPanel, which it keeps in a field. All three callbacks have
 * empty bodies, so an animation's start, end or repeat does no work here.
 */
package com.dorvarel.quranworldwide;

import android.view.animation.Animation;

/**
 * Listens to the animations of a SlidingPanel
 */
public class SlidingAnimationListener implements Animation.AnimationListener
{
    final SlidingPanel panel;

    public SlidingAnimationListener(SlidingPanel panel)
    {
        this.panel = panel;
    }

    @Override
    public void onAnimationStart(Animation animation) {}

    @Override
    public void onAnimationEnd(Animation animation) {}

    @Override
    public void onAnimationRepeat(Animation animation) {}
}
