/*
 * Tests the Track info action of Radio56617 under Robolectric. Each test starts the activity
 * through start, which can first write a playlist file. It picks a row through chooseTrackInfo,
 * then calls host.run before reading the dialog with shown. The host, screen and server fields are
 * shared by these helpers within one test. stopServer closes the stream test's HTTP server after
 * every test.
 */
package com.dorvarel.quranworldwide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.DataOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Arrays;

/**
 * Track info: long-press a row, choose Track info, and see the info dialog
 */
@RunWith(RobolectricTestRunner.class)
public class TrackInfoTest
{
    /**
     * Set by start. Tests call host.run on it after each action so the activity's load has
     * finished before anything is asserted.
     */
    private Host host;
    /**
     * The controller is kept, not just the activity, so tests can call recreate. After that,
     * screen.get() returns the new instance.
     */
    private ActivityController<Radio56617> screen;
    /**
     * Only the stream test assigns this, so it stays null elsewhere and stopServer has to check
     * it.
     */
    private HttpServer server;

    @After
    public void stopServer()
    {
        // A delay of 0 stops the server at once instead of waiting for open exchanges.
        if (server != null)
            server.stop(0);
    }

    /** @brief Starts the app; given tracks are put in the stored playlist file first */
    private Radio56617 start(AudioItem... tracks) throws Exception
    {
        // With no tracks no file is written, and the app's own playlist is used. In these tests
        // that puts the shipped local asset at row 0 and the shipped remote file at row 1.
        if (tracks.length > 0) {
            Playlist list = new PlaylistBuilder("Radio56617", "Radio56617").setFolder("Radio56617/radio_playlist_222568_137436_56617")
                    .withTracks(Arrays.asList(tracks)).build();
            // The playlist is written into the app's private storage under
            // Radio56617_playlist.json before the activity is built.
            try (DataOutputStream out = new DataOutputStream(RuntimeEnvironment.getApplication().openFileOutput("Radio56617_playlist.json", Context.MODE_PRIVATE))) {
                new PlaylistFile(list).write(out);
            }
        }
        host = new Host(AudioService.class);
        // setup() drives the activity through create, start and resume, so its list and menu
        // exist.
        screen = Robolectric.buildActivity(Radio56617.class).setup();
        // Running the host lets the playlist reach the activity, as StartApp also waits for it.
        host.run();
        return screen.get();
    }

    /** @brief Long-presses the row and chooses Track info, as the context menu does */
    private void chooseTrackInfo(int row)
    {
        // The item id carries the row and group id 6 selects Track info, matching what the context
        // menu passes to onContextItemSelected.
        RoboMenuItem item = new RoboMenuItem(row);

        item.setGroupId(6);
        screen.get().onContextItemSelected(item);
    }

    /** @brief The text of a view of the showing info dialog, or null when that view is hidden */
    private static String shown(int id)
    {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView view = dialog.findViewById(id);

        assertTrue(dialog.isShowing());
        // Fields the dialog hides come back as null, so tests can assert a field is absent with
        // assertEquals(null, ...).
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
    }

    @Test
    public void streamShowsIcyNameAndFirstStreamTitle() throws Exception
    {
        // Port 0 makes the system pick a free port, which the test reads back through
        // getAddress().getPort().
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/live", exchange -> {
            // Like a stream server: ICY metadata only for a client that asks for it
            boolean icy = "1".equals(exchange.getRequestHeaders().getFirst("Icy-MetaData"));
            // The metadata is padded with zeros to 64 bytes. The length byte written below is
            // therefore 64 / 16 = 4, since ICY counts metadata in 16-byte blocks.
            byte[] meta = Arrays.copyOf("StreamTitle='Al-Fatiha, Qari's recitation';StreamUrl='';".getBytes("UTF-8"), 64);
            byte[] later = "StreamTitle='Later';".getBytes("UTF-8");

            exchange.getResponseHeaders().add("icy-name", "Quran Radio");
            if (icy)
                exchange.getResponseHeaders().add("icy-metaint", "20");
            exchange.sendResponseHeaders(200, 0);
            try (OutputStream out = exchange.getResponseBody()) {
                // These 20 audio bytes fill exactly one icy-metaint interval of 20. They look like
                // a StreamTitle, so the test shows the reader skips audio by count rather than by
                // content.
                out.write("StreamTitle='Audio!'".getBytes("UTF-8"));
                out.write(meta.length / 16);
                out.write(meta);
                out.write(new byte[20]);
                // After another 20 audio bytes, a second block of 2 * 16 = 32 bytes carries
                // 'Later'. The expected first title shows only the first block is used.
                out.write(2);
                out.write(Arrays.copyOf(later, 32));
            }
        });
        server.start();
        start(new AudioItem("http://127.0.0.1:" + server.getAddress().getPort() + "/live", "Live", null, null, null, null, AudioItem.Source.STREAM));

        chooseTrackInfo(0);
        // The progress dialog appears as soon as the action is chosen, before host.run finishes
        // the load.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());     // the progress dialog
        host.run();
        // The title comes from the icy-name response header. The StreamTitle keeps its inner
        // apostrophe, and the artist and description fields stay hidden.
        assertEquals("Quran Radio", shown(R.id.title_text));
        assertEquals("Al-Fatiha, Qari's recitation", shown(R.id.shoutcast_text));
        assertEquals(null, shown(R.id.artist_text));
        assertEquals(null, shown(R.id.description_text));
    }

    @Test
    public void shippedLocalItemShowsAssetMetadataAndDescription() throws Exception
    {
        // The host's part: a device would read the asset, here any file descriptor answers this
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset");
        // The metadata is keyed by the "asset" data source, which the transform above returns for
        // any file descriptor.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource("asset"), MediaMetadataRetriever.METADATA_KEY_ARTIST, "Reciter");
        start();

        chooseTrackInfo(0);
        host.run();
        // The asset has no title metadata, so the dialog falls back to "No title". The description
        // comes from the playlist item.
        assertEquals("No title", shown(R.id.title_text));
        assertEquals("Reciter", shown(R.id.artist_text));
        assertEquals(null, shown(R.id.album_text));
        assertEquals("A short tone shipped with the app.", shown(R.id.description_text));
    }

    /** @brief Shows the info of the shipped remote file, whose metadata the retriever gives */
    private Radio56617 showRemoteInfo() throws Exception
    {
        Radio56617 activity = start();
        // The shadow retriever's metadata is keyed by row 1's URI, so it is read from the list
        // instead of being hard-coded.
        String uri = ((AudioItem)activity.getListAdapter().getItem(1)).getUri();

        ShadowMediaMetadataRetriever.addMetadata(uri, MediaMetadataRetriever.METADATA_KEY_TITLE, "Al-Baqara");
        ShadowMediaMetadataRetriever.addMetadata(uri, MediaMetadataRetriever.METADATA_KEY_ALBUM, "Juz 1");
        ShadowMediaMetadataRetriever.addMetadata(uri, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Reciter");
        ShadowMediaMetadataRetriever.addMetadata(uri, MediaMetadataRetriever.METADATA_KEY_YEAR, "2001");
        chooseTrackInfo(1);
        host.run();
        return activity;
    }

    @Test
    public void remoteFileShowsRetrieverMetadata() throws Exception
    {
        showRemoteInfo();
        assertEquals("Al-Baqara", shown(R.id.title_text));
        assertEquals("Juz 1", shown(R.id.album_text));
        assertEquals("Reciter", shown(R.id.artist_text));
        assertEquals("2001", shown(R.id.year_text));
        assertEquals(null, shown(R.id.shoutcast_text));
    }

    @Test
    public void missingAssetGivesErrorToastAndNoInfoDialog() throws Exception
    {
        Radio56617 activity = start(new AudioItem("missing.wav", "Missing", null, null, null, null, AudioItem.Source.LOCAL));

        chooseTrackInfo(0);
        host.run();
        // The toast is built from the item's title, here "Missing". Both the progress dialog and
        // the track info state are cleared.
        assertEquals("Could not open Missing", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());    // the progress dialog
        assertFalse(activity.showingTrackInfo);
        assertEquals(null, activity.trackInfoItem);
    }

    @Test
    public void okAndBackCloseTheInfoDialog() throws Exception
    {
        Radio56617 activity = showRemoteInfo();
        AlertDialog dialog = (AlertDialog)ShadowDialog.getLatestDialog();

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The click only posts the dismissal, so the main looper is idled before the dialog state
        // is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(activity.showingTrackInfo);

        chooseTrackInfo(1);
        host.run();
        // The same dialog object shows again, so the activity reuses its managed dialog instead of
        // creating a new one.
        assertTrue(dialog.isShowing() && activity.showingTrackInfo);
        dialog.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(activity.showingTrackInfo);
    }

    @Test
    public void cancellingTheProgressDialogCancelsTheLoad() throws Exception
    {
        Radio56617 activity = start();

        chooseTrackInfo(1);
        // The task is captured before cancelling, because the test checks it afterwards.
        AudioLoadTask task = activity.audioLoadTask;
        Dialog progress = ShadowDialog.getLatestDialog();

        assertNotNull(task);
        progress.onBackPressed();
        host.run();
        assertTrue(task.isCancelled());
        assertFalse(progress.isShowing());
        assertEquals(null, activity.trackInfoItem);
        assertFalse(activity.showingTrackInfo);
        // No other dialog opens after the cancel: the latest one is still the progress dialog.
        assertTrue(ShadowDialog.getLatestDialog() == progress);
    }

    @Test
    public void rotationWhileTheLocalInfoLoadsShowsItOnceTheListArrives() throws Exception
    {
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset");
        start();
        chooseTrackInfo(0);
        // The activity is recreated while the load of row 0 is still pending. The new instance
        // must still show the info once host.run delivers the list.
        screen.recreate();
        // Android's restoreManagedDialogs shows the progress dialog again before the list arrives
        screen.get().showDialog(3);
        host.run();
        assertEquals("A short tone shipped with the app.", shown(R.id.description_text));
    }

    @Test
    public void rotationKeepsTheInfoDialog() throws Exception
    {
        showRemoteInfo();
        screen.recreate();
        host.run();
        // Robolectric's ShadowActivity keeps shown dialogs itself and saves none, so this does
        // Android's part: Activity.restoreManagedDialogs creates, prepares and shows dialog 2 again
        screen.get().showDialog(2);
        // The flag survives recreation, so the prepared dialog is filled with the remote file's
        // metadata again.
        assertTrue(screen.get().showingTrackInfo);
        assertEquals("Al-Baqara", shown(R.id.title_text));
        assertEquals("Juz 1", shown(R.id.album_text));
    }
}
