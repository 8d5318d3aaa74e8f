/*
 * Starts SetRingtoneService with the extras the screen would send, and lets Host run it to the
 * end. The result is the action name of the last broadcast that carries the service prefix. The
 * first part copies the first shipped track into each public sound folder and checks the copy's
 * size and the default sound for that type. The last part shows that a missing asset reports ERROR
 * and leaves the earlier default in place.
 */
package com.dorvarel.quranworldwide;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** The intent Radio56617.setRingtone builds copies the shipped track and sets it. */
@RunWith(RobolectricTestRunner.class)
public class SetRingtoneServiceTest
{
    /**
     * One prefix serves as the start of every extra key and of the result actions, which set
     * strips off.
     */
    private static final String EXTRA = "com.dorvarel.quranworldwide.SetRingtoneService.";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Field initializers run before the test, so the service binder is registered before the
     * activity binds.
     */
    private final Host host = new Host(AudioService.class);

    @Test
    public void setsTheShippedTrackForEachSoundType() throws Exception
    {
        // Setting up the screen builds the current playlist, and host.run finishes that loading so
        // getCurrentPlaylist returns it.
        Robolectric.buildActivity(Radio56617.class).setup();
        host.run();
        Playlist playlist = Radio56617_PlaylistManager.getCurrentPlaylist();
        AudioItem item = playlist.getItem(0);
        int[] types = { RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_NOTIFICATION, RingtoneManager.TYPE_ALARM };
        String[] dirs = { Environment.DIRECTORY_RINGTONES, Environment.DIRECTORY_NOTIFICATIONS, Environment.DIRECTORY_ALARMS };
        // The asset's length under folder/uri; each copy must have exactly this length.
        long size = app.getAssets().openFd(playlist.getFolder() + "/" + item.getUri()).getLength();

        // types and dirs are parallel arrays: entry i of dirs is where a copy for types[i] is
        // expected.
        for (int i = 0; i < types.length; i++) {
            assertEquals("RINGTONE_SET", set(item, playlist.getFolder(), types[i]));
            File copy = new File(Environment.getExternalStoragePublicDirectory(dirs[i]), item.getUri());
            assertEquals(size, copy.length());
            assertEquals(Uri.fromFile(copy), RingtoneManager.getActualDefaultRingtoneUri(app, types[i]));
        }

        // A missing asset: ERROR, and the alarm still points at the copy made above.
        Uri alarm = RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_ALARM);
        // missing.wav is not among the shipped assets, so there is nothing to copy.
        AudioItem missing = new AudioItem("missing.wav", null, null, null, null, null, AudioItem.Source.LOCAL);
        assertEquals("ERROR", set(missing, playlist.getFolder(), RingtoneManager.TYPE_ALARM));
        assertEquals(alarm, RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_ALARM));
    }

    /** @brief Sends the intent setRingtone sends, returns the last broadcast's action name */
    private String set(AudioItem item, String folder, int type)
    {
        Intent intent = new Intent(app, SetRingtoneService.class);
        intent.putExtra(EXTRA + "AUDIO_ITEM", item);
        intent.putExtra(EXTRA + "AUDIO_FOLDER", folder);
        intent.putExtra(EXTRA + "RINGTONE_TYPE", type);
        app.startService(intent);
        host.run();
        // Keeps the last matching action, then clears all broadcasts so the next call sees only
        // its own.
        String action = null;
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if (sent.getAction().startsWith(EXTRA))
                action = sent.getAction().substring(EXTRA.length());
        }
        shadowOf(app).clearBroadcastIntents();
        return action;
    }
}
