/*
 * Drives the main screen as a user would, with a Host that creates AudioService, hands screens its
 * binder and runs started intents and background work. Each helper does one user action and then
 * calls host.run, so assertions see a settled screen and service. Every track lasts 10 s, which
 * gives the timed tests their numbers: 11 s is always past the end of one track. Between starts,
 * the controller is torn down and a new activity replaces the old one.
 */
package com.dorvarel.quranworldwide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

/**
 * The main screen as a user runs it: its playlist, playback, menus, sharing and rotation
 */
@RunWith(RobolectricTestRunner.class)
public class Radio56617Test
{
    /**
     * Made anew in setUp for each test, so services and their state are never shared between
     * tests.
     */
    private Host host;
    /**
     * Kept so restart can pause, stop and destroy the activity that start built.
     */
    private ActivityController<Radio56617> controller;
    private Radio56617 activity;

    @Before
    public void setUp()
    {
        // The host's part: a device would read each file; every track lasts 10 s here
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
        // AudioService is the bound service, so screen connections get its binder and
        // activity.audioService is the real service object.
        host = new Host(AudioService.class);
    }

    /**
     * setup runs the activity through create, start and resume; host.run then finishes the loading
     * it started, so the list is filled before any row is read.
     */
    private Radio56617 start()
    {
        controller = Robolectric.buildActivity(Radio56617.class).setup();
        activity = controller.get();
        host.run();
        return activity;
    }

    private String row(int index)
    {
        return ((AudioItem)activity.getListAdapter().getItem(index)).getTitle();
    }

    private String text(int id)
    {
        return ((TextView)activity.findViewById(id)).getText().toString();
    }

    private void click(int id)
    {
        activity.findViewById(id).performClick();
        host.run();
    }

    private void menu(int id)
    {
        shadowOf(activity).clickMenuItem(id);
        host.run();
    }

    /**
     * Advances the main looper's clock so delayed callbacks fire, such as time updates and, after
     * 10 s, track completion; host.run then handles anything those callbacks start.
     */
    private void waitSeconds(int seconds)
    {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        host.run();
    }

    private void play(int row)
    {
        shadowOf(activity.getListView()).performItemClick(row);
        host.run();
    }

    private File storedFile()
    {
        return new File(activity.getFilesDir(), "Radio56617_playlist.json");
    }

    /**
     * host.run after destroy lets the work started by teardown finish, such as saving the list,
     * before the test reads or edits the file.
     */
    private void restart() throws Exception
    {
        controller.pause().stop().destroy();
        host.run();
    }

    @Test
    public void firstStartExpandsAndSavesTheListThenTheNextStartLoadsIt() throws Exception
    {
        start();
        assertEquals(3, activity.getListAdapter().getCount());
        assertEquals("Recitation", row(1));
        assertTrue(storedFile().exists());

        // The title is edited in the stored file between starts; seeing it in row 1 proves the
        // second start read the file rather than expanding the list again.
        restart();
        File file = storedFile();
        Files.write(file.toPath(), new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)
                .replace("Recitation", "Stored recitation").getBytes(StandardCharsets.UTF_8));
        start();
        assertEquals("Stored recitation", row(1));
    }

    @Test
    public void aStaleOrUnreadableStoredListIsExpandedAgain() throws Exception
    {
        start();
        restart();
        File file = storedFile();
        String json = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).replace("Recitation", "Stored recitation");
        // A timestamp two days in the past makes an otherwise valid stored list old enough that
        // the test expects it to count as STALE.
        String stale = json.replaceFirst("\"timestamp\":\\d+", "\"timestamp\":" + (System.currentTimeMillis() - 2 * DateUtils.DAY_IN_MILLIS));

        // Each pair is file content and the STATUS the test expects. In both cases the list is
        // expanded again, so row 1 shows Recitation, not the edited title.
        for (String[] content : new String[][] { { stale, "STALE" }, { "{not json", "ERROR_LOADING" } }) {
            Files.write(file.toPath(), content[0].getBytes(StandardCharsets.UTF_8));
            start();
            assertEquals("Recitation", row(1));
            // Broadcasts from earlier starts stay recorded, so the loop keeps the last
            // PLAYLIST_NOT_LOADED intent, which is the one from this start.
            Intent notLoaded = null;
            for (Intent sent : shadowOf(activity.getApplication()).getBroadcastIntents())
                if (sent.getAction().endsWith("PLAYLIST_NOT_LOADED"))
                    notLoaded = sent;
            assertEquals(content[1], notLoaded.getStringExtra("com.dorvarel.quranworldwide.PlaylistManager.extra.STATUS"));
            restart();
        }
    }

    @Test
    public void tappingARowPlaysItAndTheControlsFollow()
    {
        start();
        play(0);
        assertTrue(activity.audioService.isPlaying());
        assertEquals("Placeholder tone", text(R.id.track_title));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pause).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.play).getVisibility());
        // Two readings 2 s apart must differ from each other, and the first must already have left
        // 0:00, so the time keeps moving while playing.
        waitSeconds(2);
        String time = text(R.id.time_current);
        waitSeconds(2);
        assertNotEquals("0:00", time);
        assertNotEquals(time, text(R.id.time_current));
    }

    @Test
    public void pausePlayAndStopButtons()
    {
        start();
        play(1);
        click(R.id.pause);
        assertTrue(activity.audioService.isPaused());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.play).getVisibility());

        click(R.id.play);
        assertTrue(activity.audioService.isPlaying());
        // Resuming after pause keeps the same track, index 1, rather than moving on.
        assertEquals(1, activity.playlist.getCurrentIndex());

        // Stop resets the shown time to 0:00 and clears the title.
        click(R.id.stop);
        assertEquals(PlaybackState.Stopped, activity.audioService.getPlaybackState());
        assertEquals("0:00", text(R.id.time_current));
        assertEquals("", text(R.id.track_title));
    }

    @Test
    public void optionsMenuStopsShufflesRepeatsAndGoesToTheCurrentTrack()
    {
        start();
        play(0);
        menu(R.id.stop);
        assertEquals(PlaybackState.Stopped, activity.audioService.getPlaybackState());

        // Modes are read from this preferences file to show that each menu choice is stored, not
        // only applied.
        android.content.SharedPreferences prefs = activity.getSharedPreferences("com.dorvarel.quranworldwide.AudioActivity", Context.MODE_PRIVATE);
        menu(R.id.shuffle_mode_on);
        assertEquals(ShuffleMode.SHUFFLE, activity.playlist.getShuffleMode());
        assertEquals("SHUFFLE", prefs.getString("PLAYLIST_MODE", null));
        // A refresh rebuilds the list, yet the shuffle mode chosen before survives it.
        menu(R.id.refresh);
        assertEquals(ShuffleMode.SHUFFLE, activity.playlist.getShuffleMode());
        menu(R.id.shuffle_mode_off);
        assertEquals(ShuffleMode.SEQUENTIAL, activity.audioService.getPlaylist().getShuffleMode());

        menu(R.id.repeat_mode_single);
        assertEquals("ONE_TRACK", prefs.getString("REPEAT_MODE", null));
        menu(R.id.repeat_mode_all);
        assertEquals("ALL_TRACKS", prefs.getString("REPEAT_MODE", null));
        menu(R.id.repeat_mode_off);
        assertEquals("OFF", prefs.getString("REPEAT_MODE", null));
        // A bare view carrying the repeat box id goes straight to onClick. Starting from OFF,
        // three clicks cycle ONE_TRACK, ALL_TRACKS and back to OFF.
        View repeatBox = new View(activity);
        repeatBox.setId(R.id.indicator_repeat_box);
        for (String mode : new String[] { "ONE_TRACK", "ALL_TRACKS", "OFF" }) {
            activity.onClick(repeatBox);
            assertEquals(mode, prefs.getString("REPEAT_MODE", null));
        }

        // Playback was stopped above, so going to the current track only shows a toast.
        menu(R.id.goto_current_track);
        assertEquals("No current track", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refreshShowsTheSpinnerUntilTheListIsExpandedAgain()
    {
        start();
        Playlist before = activity.playlist;
        // The click runs without host.run, so the refresh spinner can be checked while the new
        // list is still pending.
        shadowOf(activity).clickMenuItem(R.id.refresh);
        com.actionbarsherlock.view.MenuItem refresh = ReflectionHelpers.getField(activity, "refreshMenuItem");
        assertNotNull(refresh.getActionView());

        // Once the work finishes the spinner is gone, the playlist is a new object of 3 rows, and
        // listIndex is stored.
        host.run();
        assertNull(refresh.getActionView());
        assertFalse(before.isSameAs(activity.playlist));
        assertEquals(3, activity.getListAdapter().getCount());
        assertTrue(activity.getPreferences(Context.MODE_PRIVATE).contains("listIndex"));
    }

    @Test
    public void longPressShareSendsWhatIsListenedTo()
    {
        start();
        // A context item with id 1 in group 4 goes straight to onContextItemSelected; the test
        // expects an ACTION_SEND whose text joins the title and its URL.
        RoboMenuItem share = new RoboMenuItem(1);
        share.setGroupId(4);
        activity.onContextItemSelected(share);

        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("Listening to Recitation http://files.example.com/radio56617/recitation.mp3", sent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void rotationKeepsTheTitle()
    {
        start();
        play(2);
        // recreate destroys and rebuilds the activity, so the field is reread and host.run lets
        // the new screen connect before its title is checked.
        controller.recreate();
        activity = controller.get();
        host.run();
        assertEquals("Live radio", text(R.id.track_title));
    }

    @Test
    public void serviceMovesByItsIntentsAndTheRepeatModeWhenATrackCompletes()
    {
        start();
        AudioService service = activity.audioService;
        play(1);
        // The service's next and prev intents, sent as a user control would, move index 1 to 2 and
        // back to 1.
        activity.startService(new Intent(service.getNextAction(), null, activity, AudioService.class));
        host.run();
        assertEquals(2, service.getPlaylist().getCurrentIndex());
        activity.startService(new Intent(service.getPrevAction(), null, activity, AudioService.class));
        host.run();
        assertEquals(1, service.getPlaylist().getCurrentIndex());

        menu(R.id.repeat_mode_single);
        // 11 s passes the 10 s track, so ONE_TRACK replays index 1 and keeps playing.
        waitSeconds(11);
        assertEquals(1, service.getPlaylist().getCurrentIndex());
        assertTrue(service.isPlaying());

        menu(R.id.repeat_mode_off);
        // With OFF, a completed track 1 moves on to 2; completing the last track then stops
        // playback instead of wrapping.
        waitSeconds(11);
        assertEquals(2, service.getPlaylist().getCurrentIndex());
        waitSeconds(11);
        assertEquals(PlaybackState.Stopped, service.getPlaybackState());

        menu(R.id.repeat_mode_all);
        play(2);
        // With ALL_TRACKS, completing the last track, 2, wraps to 0 and playback goes on.
        waitSeconds(11);
        assertEquals(0, service.getPlaylist().getCurrentIndex());
        assertTrue(service.isPlaying());
    }
}
