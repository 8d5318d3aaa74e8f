package com.dorvarel.quranworldwide;

import android.content.res.Resources;
import android.widget.ImageView;

/**
 * Shows the background images of the screens
 */
public class ImageHelper
{
    public static void loadBackground(ImageView imageView, Resources resources, int drawableId)
    {
        imageView.setImageDrawable(resources.getDrawable(drawableId));
    }
}
