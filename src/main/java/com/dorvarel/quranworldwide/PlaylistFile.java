/*
 * Turns a playlist into JSON text and back. The Playlist constructor takes the playlist's fields,
 * write stamps the current time and writes the whole object as UTF-8 bytes, and load reads a
 * private file into the fields a Playlist is rebuilt from. A volatile state lets another thread
 * cancel a load between buffer reads. load leaves the state CANCELLED, DONE or ERROR, or throws on
 * an I/O failure with the state left RUNNING.
 */
package com.dorvarel.quranworldwide;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A playlist as JSON text in the app's private storage. The time of writing is stored with it.
 */
public class PlaylistFile
{
    volatile TaskState state = TaskState.PENDING;
    long timestamp;             ///< Milliseconds when the file was written
    String id;
    String name;
    List<AudioItem> tracks = new ArrayList<AudioItem>();
    List<String> groups = new ArrayList<String>();
    List<String> categories = new ArrayList<String>();
    Map<String, String> properties = new HashMap<String, String>();

    /** @brief An empty file to load */
    public PlaylistFile()
    {
    }

    /** @brief A file holding the given playlist, to write */
    public PlaylistFile(Playlist playlist)
    {
        id = playlist.getId();
        name = playlist.getName();
        // The lists and map are the playlist's own, not copies, so changes made to the playlist
        // before write are written.
        tracks = playlist.getTracks();
        groups = playlist.getGroups();
        categories = playlist.getCategories();
        properties = playlist.getProperties();
    }

    public boolean isCancelled()
    {
        return state == TaskState.CANCELLED;
    }

//------------------------------------------------------------------------------
//  Method:     load
/// @brief      Reads the named private file. Throws FileNotFoundException when
/// it is absent; bad JSON leaves the state ERROR.
//------------------------------------------------------------------------------
    public void load(Context context, String fileName) throws IOException
    {
        // A load cancelled before it starts opens no file.
        if (isCancelled())
            return;
        state = TaskState.RUNNING;

        ByteArrayOutputStream text = new ByteArrayOutputStream();
        InputStream in = context.openFileInput(fileName);

        try {
            byte[] buffer = new byte[8192];

            // Reading stops at the end of the stream (read returns -1) or on cancel; the whole
            // file is held in memory before parsing.
            for (int n; (n = in.read(buffer)) > 0 && !isCancelled(); )
                text.write(buffer, 0, n);
        } finally {
            in.close();
        }
        // A cancel during reading leaves the fields untouched.
        if (isCancelled())
            return;

        try {
            JSONObject json = new JSONObject(text.toString("UTF-8"));
            JSONArray trackArray = json.getJSONArray("tracks");
            JSONObject props = json.getJSONObject("properties");

            timestamp = json.getLong("timestamp");
            id = json.getString("id");
            // Keys that write gave a null value are absent, because org.json's put removes a key
            // for null, and optString then returns the null default.
            name = json.optString("name", null);
            for (int i = 0; i < trackArray.length(); i++) {
                JSONObject t = trackArray.getJSONObject(i);

                // Tracks are appended, so loading twice into one object doubles them; an unknown
                // source name makes valueOf throw IllegalArgumentException, which is caught below
                // as ERROR.
                tracks.add(new AudioItem(t.getString("uri"), t.optString("title", null), t.optString("description", null),
                        t.optString("album", null), t.optString("artist", null), t.optString("year", null),
                        AudioItem.Source.valueOf(t.getString("source"))));
            }
            groups = strings(json.getJSONArray("groups"));
            categories = strings(json.getJSONArray("categories"));
            for (Iterator<String> keys = props.keys(); keys.hasNext(); ) {
                String key = keys.next();

                properties.put(key, props.getString(key));
            }
            state = TaskState.DONE;
        } catch (JSONException | IllegalArgumentException e) {
            // A missing required key (timestamp, id, tracks, groups, categories, properties, or a
            // track's uri or source) or an unknown source ends here; fields already filled stay
            // filled.
            state = TaskState.ERROR;
        }
    }

    private static List<String> strings(JSONArray array) throws JSONException
    {
        List<String> list = new ArrayList<String>();

        for (int i = 0; i < array.length(); i++)
            list.add(array.getString(i));
        return list;
    }

//------------------------------------------------------------------------------
//  Method:     write
/// @brief      Writes the playlist as JSON text, stamped with the current time
//------------------------------------------------------------------------------
    public void write(DataOutputStream out) throws IOException
    {
        try {
            JSONObject json = new JSONObject();
            JSONArray trackArray = new JSONArray();

            // The stamp is kept in the field too, so timestamp after write matches the written
            // text.
            timestamp = System.currentTimeMillis();
            json.put("timestamp", timestamp);
            json.put("id", id);
            json.put("name", name);
            for (AudioItem item : tracks) {
                // A null title, album or other track field removes its key, and load's optString
                // reads it back as null.
                trackArray.put(new JSONObject()
                        .put("uri", item.getUri())
                        .put("title", item.getTitle())
                        .put("description", item.getDescription())
                        .put("album", item.getAlbum())
                        .put("artist", item.getArtist())
                        .put("year", item.getYear())
                        .put("source", item.getSource().name()));
            }
            json.put("tracks", trackArray);
            json.put("groups", new JSONArray(groups));
            json.put("categories", new JSONArray(categories));
            json.put("properties", new JSONObject(properties));
            out.write(json.toString().getBytes("UTF-8"));
        } catch (JSONException e) {
            // Callers see a JSON failure as an IOException with the JSONException as its cause.
            throw new IOException(e);
        }
    }
}
