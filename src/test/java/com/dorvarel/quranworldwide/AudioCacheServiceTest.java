/*
 * Drives AudioCacheService against a local HTTP server and checks both the service's own state and
 * the broadcasts it sends. A receiver registered in setUp appends every AudioCache broadcast to
 * received. statuses reads the STATUS_CHANGE broadcasts from that list in order. last takes the
 * newest broadcast of one action and empties the list, so checks after a call to last see only
 * later broadcasts. The three server paths serve a normal audio file, an HTML page and a slow
 * audio stream that can be cancelled midway.
 */
package com.dorvarel.quranworldwide;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

/**
 * AudioCacheService started through its intents and called through its binder, with
 * the files served on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioCacheServiceTest
{
    /**
     * The prefixes are joined with short names; for example, ACTION + "DOWNLOAD" gives the action
     * of the download intent.
     */
    private static final String ACTION = "com.dorvarel.quranworldwide.AudioCache.action.";
    private static final String BROADCAST = "com.dorvarel.quranworldwide.AudioCache.broadcast.";
    private static final String EXTRA = "com.dorvarel.quranworldwide.extra.";
    /**
     * Served as the track and compared byte for byte with the cached file.
     */
    private static final byte[] AUDIO = "ID3 audio bytes".getBytes();

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Intent> received = new ArrayList<>();
    /**
     * The Accept header of each request to the track path; its size counts how often the service
     * went to the network.
     */
    private final List<String> accepts = new ArrayList<>();
    private HttpServer server;
    private Host host;

    @Before
    public void setUp() throws IOException
    {
        // Port 0 lets the system pick a free port, which url reads back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/audio/track.mp3", exchange -> {
            accepts.add(exchange.getRequestHeaders().getFirst("Accept"));
            answer(exchange, "audio/mpeg", AUDIO);
        });
        // Same .mp3 name as a track, but its Content-Type and body are HTML; the test expects this
        // download to end in ERROR.
        server.createContext("/page.mp3", exchange -> answer(exchange, "text/html; charset=utf-8", "<html/>".getBytes()));
        server.createContext("/slow.mp3", exchange -> {
            exchange.getResponseHeaders().set("Content-Type", "audio/mpeg");
            // A length of 0 sends the body chunked, so the client never knows its size in advance.
            exchange.sendResponseHeaders(200, 0);
            try (OutputStream body = exchange.getResponseBody()) {
                // 500 chunks of 512 bytes with 20 ms pauses is 256000 bytes over at least 10
                // seconds, which leaves time to cancel.
                for (int i = 0; i < 500; i++) {
                    body.write(new byte[512]);
                    body.flush();
                    Thread.sleep(20);
                }
            } catch (InterruptedException e) {
                // Keeps the interrupt flag set when stopping the server interrupts the handler.
                Thread.currentThread().interrupt();
            }
        });
        // With a pool, the slow handler does not hold up other requests on the default dispatcher
        // thread.
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();

        IntentFilter filter = new IntentFilter();
        for (String action : new String[]{"DOWNLOADING", "DOWNLOADED", "ALREADY_IN_CACHE", "CANCELLED", "ERROR", "DELETED", "STATUS_CHANGE", "SAVED", "LOADED"})
            filter.addAction(BROADCAST + action);
        // Lets broadcasts that carry the default category match; an intent with a category the
        // filter lacks would not match.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // Not exported, so only this app's own broadcasts reach the list.
        app.registerReceiver(new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                received.add(intent);
            }
        }, filter, Context.RECEIVER_NOT_EXPORTED);
        host = new Host(AudioCacheService.class);
    }

    @After
    public void tearDown()
    {
        // 0 stops the server without waiting for open exchanges, including a slow download still
        // running.
        server.stop(0);
    }

    private static void answer(HttpExchange exchange, String type, byte[] body) throws IOException
    {
        exchange.getResponseHeaders().set("Content-Type", type);
        // The exact length makes the server send a Content-Length header.
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private String url(String path)
    {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    private void start(String action, String extra, String value)
    {
        // For example, start("DELETE", "FROM_URI", uri) sends the DELETE action with uri under the
        // FROM_URI extra.
        app.startService(new Intent(ACTION + action, null, app, AudioCacheService.class).putExtra(EXTRA + extra, value));
    }

    private AudioCacheService bound()
    {
        // The binder hands back the service object itself, so the test can call its methods
        // directly.
        return (AudioCacheService)((ServiceBinder)host.service(AudioCacheService.class).onBind(new Intent(app, AudioCacheService.class))).getService();
    }

    /** @return the last broadcast of the action, and forgets all received so far */
    private Intent last(String action)
    {
        Intent found = null;

        // Each match overwrites the one before, so the newest broadcast of the action wins.
        for (Intent intent : received) {
            if (intent.getAction().equals(BROADCAST + action))
                found = intent;
        }
        // The action name is the failure message when nothing was broadcast.
        assertNotNull(action, found);
        received.clear();
        return found;
    }

    private List<String> statuses()
    {
        List<String> statuses = new ArrayList<>();

        // Unlike last, this does not clear received.
        for (Intent intent : received) {
            if (intent.getAction().equals(BROADCAST + "STATUS_CHANGE"))
                statuses.add(intent.getStringExtra(EXTRA + "STATUS"));
        }
        return statuses;
    }

    private void download(String uri, boolean autoplay)
    {
        app.startService(new Intent(ACTION + "DOWNLOAD", null, app, AudioCacheService.class)
                .putExtra(EXTRA + "FROM_URI", uri).putExtra(EXTRA + "AUTOPLAY", autoplay));
        // The service's work runs before any check reads the cache or received.
        host.run();
    }

    @Test
    public void downloadWritesTheFileIntoTheCacheOnceAndRefusesHtml() throws IOException
    {
        String uri = url("/audio/track.mp3");
        AudioCacheService service = bound();

        download(uri, true);
        File file = new File(service.getFilePath(uri));
        // The cache file takes the uri's last path segment, track.mp3, inside the cache directory.
        assertEquals(new File(service.getCacheDirectory(), "track.mp3"), file);
        assertArrayEquals(AUDIO, Files.readAllBytes(file.toPath()));
        assertTrue(service.isCached(uri));
        // One request so far, and it asked for audio only.
        assertEquals(List.of("audio/*"), accepts);
        assertEquals(List.of("QUEUED", "DOWNLOADING", "DOWNLOADED"), statuses());
        Intent downloaded = last("DOWNLOADED");
        assertEquals(file.getPath(), downloaded.getStringExtra(EXTRA + "TO_PATH"));
        assertTrue(downloaded.getBooleanExtra(EXTRA + "AUTOPLAY", false));

        download(uri, false);
        // The second request for the same uri gives ALREADY_IN_CACHE, and accepts stays at one
        // request, so nothing was fetched again.
        assertEquals(uri, last("ALREADY_IN_CACHE").getStringExtra(EXTRA + "FROM_URI"));
        assertEquals(1, accepts.size());

        String page = url("/page.mp3");
        download(page, false);
        // The last call at 1104 emptied received, so these statuses belong to the page alone.
        assertEquals(List.of("QUEUED", "ERROR"), statuses());
        last("ERROR");
        assertFalse(service.isCached(page));
        // A refused download leaves no partial file behind.
        assertFalse(new File(service.getFilePath(page)).exists());
    }

    @Test
    public void cancelDownloadStopsASlowDownload() throws InterruptedException
    {
        String uri = url("/slow.mp3");
        AudioCacheService service = bound();

        app.startService(new Intent(ACTION + "DOWNLOAD", null, app, AudioCacheService.class).putExtra(EXTRA + "FROM_URI", uri));
        // Unlike download, this does not wait for the whole job, so the loop below can watch the
        // status while bytes still arrive.
        host.deliver();
        // Polls at most 500 times at 10 ms, about 5 seconds; idling the main looper between polls
        // runs whatever was posted to it.
        for (int i = 0; service.getStatus(uri) != CacheStatus.DOWNLOADING; i++) {
            assertTrue("no DOWNLOADING", i < 500);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        service.cancelDownload(uri);
        host.run();
        assertEquals(CacheStatus.CANCELLED, service.getStatus(uri));
        assertEquals(List.of("QUEUED", "DOWNLOADING", "CANCELLED"), statuses());
        assertFalse(service.isCached(uri));
        assertFalse(new File(service.getFilePath(uri)).exists());
    }

    @Test
    public void deleteRemovesTheFile()
    {
        String uri = url("/audio/track.mp3");
        AudioCacheService service = bound();

        download(uri, false);
        File file = new File(service.getFilePath(uri));
        // Drops the download's broadcasts, so only the delete's broadcasts are checked.
        received.clear();
        start("DELETE", "FROM_URI", uri);
        host.run();
        assertFalse(file.exists());
        assertFalse(service.isCached(uri));
        assertEquals(List.of("READY"), statuses());
        assertEquals(file.getPath(), last("DELETED").getStringExtra(EXTRA + "TO_PATH"));
    }

    @Test
    public void saveThenLoadBringsTheItemsBack()
    {
        String uri = url("/audio/track.mp3");
        AudioCacheService service = bound();

        // State is set directly through the binder rather than by a download.
        service.setFilePath(uri, "/sdcard/track.mp3");
        service.setCached(uri, true);
        start("SAVE_CACHE", "FILENAME", "saved.dat");
        host.run();
        assertEquals("saved.dat", last("SAVED").getStringExtra(EXTRA + "FILENAME"));

        // Clearing the flag after saving shows that the load at 1166 restores it from the file.
        service.setCached(uri, false);
        start("LOAD_CACHE", "FILENAME", "saved.dat");
        host.run();
        assertEquals("saved.dat", last("LOADED").getStringExtra(EXTRA + "FILENAME"));
        assertTrue(service.isCached(uri));
        assertEquals("/sdcard/track.mp3", service.getFilePath(uri));
        service.setStatus(uri, CacheStatus.READY);
        // The status broadcast is only counted after the main looper runs; last at 1168 had
        // emptied received, so READY is the only entry.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("READY"), statuses());
    }

    @Test
    public void switchCacheKeepsEachCacheApart()
    {
        String uri = url("/audio/track.mp3");
        AudioCacheService service = bound();

        // one.dat has not been written yet, so the uri starts out unknown.
        service.switchCache("one.dat");
        host.run();
        assertEquals("one.dat", last("LOADED").getStringExtra(EXTRA + "FILENAME"));
        assertFalse(service.containsItem(uri));
        service.setCached(uri, true);

        service.switchCache("two.dat");
        host.run();
        assertEquals("two.dat", last("LOADED").getStringExtra(EXTRA + "FILENAME"));
        // two.dat does not see the flag set while one.dat was active.
        assertFalse(service.isCached(uri));

        service.switchCache("one.dat");
        host.run();
        // Switching back brings back the flag set under one.dat.
        assertTrue(service.isCached(uri));
    }
}
