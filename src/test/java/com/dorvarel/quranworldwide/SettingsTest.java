/*
 * Opens the settings screen and the About dialog from the main screen's options menu. The settings
 * test picks a new default play mode through the setting's dialog. It then checks the summary, the
 * stored mode and a freshly built settings screen.
 */
package com.dorvarel.quranworldwide;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The main screen's options menu opens the settings screen and the About dialog. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest
{
    /**
     * Field initializers run in order, so the Host registers the service binder before the
     * activity field is set up and binds.
     */
    private final Host host = new Host(AudioService.class);
    private final Radio56617 activity = Robolectric.buildActivity(Radio56617.class).setup().get();

    @Test
    public void settingsShowAndKeepThePlayMode()
    {
        host.run();
        shadowOf(activity).clickMenuItem(R.id.settings);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PodcastPreferences.class.getName(), intent.getComponent().getClassName());
        // The screen is built from the intent the menu started, just as the system would launch
        // it.
        PodcastPreferences screen = Robolectric.buildActivity(PodcastPreferences.class, intent).setup().get();
        assertEquals("Stream", summary(screen));

        // The user taps the setting, then "Download" in its dialog.
        shadowOf(screen.getListView()).performItemClick(0);
        // Idling lets the dialog appear; clickOnItem(1) picks its second entry, which the test
        // expects to be Download.
        idleMainLooper();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        idleMainLooper();
        assertEquals("Download", summary(screen));
        assertEquals(PlayerType.DOWNLOAD, PodcastPreferences.getDefaultPlayMode(activity));
        // A new screen built from the same intent also shows Download, so the choice is stored,
        // not held only by the first screen.
        assertEquals("Download", summary(Robolectric.buildActivity(PodcastPreferences.class, intent).setup().get()));
    }

    @Test
    public void aboutShowsTheAppName()
    {
        host.run();
        shadowOf(activity).clickMenuItem(R.id.about);
        assertEquals(activity.getString(R.string.app_name), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }

    private static CharSequence summary(PodcastPreferences screen)
    {
        return screen.findPreference("DEFAULT_PLAY_MODE").getSummary();
    }
}
