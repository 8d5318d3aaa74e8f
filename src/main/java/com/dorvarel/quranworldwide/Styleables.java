package com.dorvarel.quranworldwide;

/**
 * Attribute sets of the app's widgets, as aapt makes them from res/values/attrs.xml
 */
public class Styleables
{
    /** @brief Index 0: the panel's animation duration in milliseconds */
    public static final int[] SlidingPanel = R.styleable.SlidingPanel;
}
