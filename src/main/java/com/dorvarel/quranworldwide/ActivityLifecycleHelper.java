package com.dorvarel.quranworldwide;

import android.app.Activity;

/**
 * Told of the screens' lifecycle steps. The code shows no work for any of them, so the methods
 * are empty.
 */
public class ActivityLifecycleHelper
{
    public static void onCreate(Activity activity) {}
    public static void onStart(Activity activity) {}
    public static void onRestart() {}
    public static void onResume(Activity activity) {}
    public static void onPause(Activity activity) {}
    public static void onStop(Activity activity) {}
    public static void onActivityStop(Activity activity) {}
    public static void onDestroy(Activity activity) {}
    public static void onBackPressed(Activity activity) {}
}
