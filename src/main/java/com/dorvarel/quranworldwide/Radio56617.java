/*
 * Shows the station's track list with transport controls and drives playback through a bound
 * AudioService, while a separate playlist manager service loads, expands and saves the list in the
 * background. onCreate builds the controls and either requests a stored list or builds one
 * directly. onStart binds the player service and registers three receivers, for player state,
 * ringtone results and playlist manager results; onStop saves the list, unbinds and unregisters
 * them. Those receivers and helper callbacks read and write this class's package-level fields,
 * chiefly playlist, audioService, progressUpdater, seekBar, timeCurrentView and statusText.
 */
package com.dorvarel.quranworldwide;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.ShareActionProvider;

import java.io.File;
import java.io.IOException;

/**
 * Activity that lists and plays the Radio56617 audio playlist
 */
public class Radio56617 extends SherlockListActivity implements View.OnClickListener
{
    private static boolean firstRun = true;
    /**
     * -1 means the style is not known yet. onCreate reads the real style from ThemeHelper only
     * while it is still -1, and the style's name is the fallback share text.
     */
    int themeStyle = -1;                        ///< Theme style of this activity
    private PlayerType playerType = PlayerType.STREAM;   ///< Default play mode from the podcast preferences

    /**
     * Created on the first showToast call and reused afterwards, so each new message replaces the
     * text of the same Toast.
     */
    private Toast toast = null;     ///< Toast for showing messages

    private InfoFetchTask trackInfoTask = null;  ///< Task that is cancelled when the activity stops
    /**
     * onDestroy cancels it, allowing interruption, and clears it. The asset-open failure path in
     * onPrepareDialog also clears it.
     */
    AudioLoadTask audioLoadTask = null;         ///< Non-null while retrieving track info for trackInfoItem
    boolean showingTrackInfo = false;           ///< True while displaying track metadata
    private View trackInfoView = null;          ///< View shown by the track info dialog
    AudioItem trackInfoItem = null;             ///< AudioItem whose track info is being retrieved
    int trackInfoScrollY = 0;                   ///< For restoring scroll state of track info dialog after a configuration change
    String trackInfoTitle = null;               ///< Copy of current item's title metadata
    String trackInfoAlbum = null;               ///< Copy of current item's album metadata
    String trackInfoArtist = null;              ///< Copy of current item's artist metadata
    String trackInfoYear = null;                ///< Copy of current item's year metadata
    String trackInfoShoutcast = null;           ///< Copy of current stream's metadata
    String trackInfoDescription = null;         ///< Copy of current item's description text
    /**
     * Read by AudioServiceReceiver to tell whether the title shows the no_track string. It is
     * saved in onSaveInstanceState so that onCreate can put the same title back after recreation.
     */
    String statusText = null;                   ///< Text most recently shown as track title

    /**
     * bindingStarted keeps onStart from issuing a second bindService while one has already been
     * requested; playTrack sets it as well when it binds. onStop clears both flags, but only when
     * serviceBound is true.
     */
    boolean serviceBound = false;               ///< True iff service connection exists
    private boolean bindingStarted = false;     ///< True once binding to the service has been requested
    boolean cacheServiceBound;                  ///< True iff the cache service connection exists
    AudioCacheService audioCacheService;        ///< Audio cache service, if bound
    BackgroundTask backgroundTask;              ///< Background task started on behalf of this activity, if any

    /**
     * Both flags survive recreation through the saved state. progressWhenReady records a progress
     * request made before refreshMenuItem exists, and onCreateOptionsMenu replays it once the item
     * is found.
     */
    private boolean needRefreshAction = false;  ///< True if need to show refresh action in action bar
    private boolean progressWhenReady = false;  ///< True iff indeterminate progress should be shown in refresh action
    private MenuItem refreshMenuItem = null;    ///< Menu item for refresh action
    private boolean retainingConfig = false;    ///< True while activity is being destroyed prior to config change
    /**
     * Set from Playlist.hasStoredPlaylist in onCreate. It gates the save in onStop and the reload
     * or re-expand in onRestart.
     */
    private boolean playlistExpandable = false; ///< Set to true if playlist will allow refresh

    /**
     * None of these private flags is reassigned in this class. With these starting values, the
     * context menu offers only track info and share.
     */
    private boolean ringtoneEnabled = false;    ///< True iff ringtone context menu item is enabled
    private boolean notificationSoundEnabled = false;   ///< True iff notification sound context menu item is enabled
    private boolean alarmSoundEnabled = false;  ///< True iff alarm sound context menu item is enabled
    private boolean shareEnabled = true;        ///< True iff share context menu item is enabled
    private boolean shareMenuEnabled = false;   ///< True iff share options menu item is enabled
    boolean trackInfoEnabled = false;           ///< True iff showing track info is enabled
    /**
     * Never reassigned, so list positions and playlist indexes coincide. Every conversion between
     * the two still adds it.
     */
    private int listOffset = 0;                 ///< Offset that must be applied to selected position
    private int displayRotation = -1;           ///< Display rotation value, set in onCreate()
    /**
     * Constructed together with the activity, so it posts to the main thread's looper. The track
     * info error runnables are posted through it.
     */
    private final Handler handler = new Handler(); ///< Dispatches updates to main thread

    /**
     * Replaced by PlaylistManagerReceiver when a load or expand completes. If a stored list
     * exists, it stays null after onCreate until then. isPlayingPlaylist compares it with the
     * service's list using matches, not identity.
     */
    Playlist playlist = null;                   ///< Queue of AudioItems

    /** @brief ServiceConnection used to bind the player service to this activity */
    private ServiceConnection audioConnection = new PlayerConnection(this);
    /** @brief ServiceConnection used to bind the cache service to this activity */
    private ServiceConnection audioCacheConnection = new CacheConnection(this);

    /** @brief Handles broadcasts from the player service to this activity */
    private AudioServiceReceiver audioServiceReceiver = null;

    /** @brief Handles broadcasts from the background ringtone service */
    private SetRingtoneReceiver ringtoneReceiver = null;

    /** @brief Handles broadcasts from the background playlist service */
    private PlaylistManagerReceiver playlistManagerReceiver = null;

    /** @brief Customizes the ActionBar for this activity */
    private static ActionBarHelper actionBarHelper = new ActionBarHelper();

    /** @brief Periodically runs a task while playback is paused */
    PositionUpdater progressUpdater = new PositionUpdater(new ProgressSeekListener(this));
    /**
     * Found lazily by setTimeText. The receivers check it for null before changing its visibility.
     */
    TextView timeCurrentView;
    /**
     * Looked up only by AudioServiceReceiver's Stopped branch and set to null in onStop, so a
     * fresh view is found after the activity restarts.
     */
    SeekBar seekBar;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    /**
     * Cleared in onDestroy. Every use in this class first checks it for null, either directly or
     * through isPlayingPlaylist.
     */
    AudioService audioService; ///< Reference to the audio service holding the playlist for this activity, if any
    private ImageView backgroundImage;
    /**
     * Set to null in playTrack and onStop so the next setTrackTitle looks the view up again.
     * refreshPlaybackUi treats null as the signal to refill the title from the service.
     */
    private TextView trackTitleView;

    /**
     * Filled by onRestoreInstanceState, applied once in onResume and then cleared, so later
     * resumes keep the user's own scroll position.
     */
    private Parcelable listState = null;		///< For restoring ListView scroll position, etc.

    /**
     * refreshPlaybackUi posts it on timeCurrentView one second ahead whenever the service is
     * playing this list.
     */
    Runnable positionUpdater = new PositionRunnable(this);

//------------------------------------------------------------------------------
//  Method:     describeItem
/// @brief      Returns a "listening to" description of the given item, suitable
/// for sharing
//------------------------------------------------------------------------------
    private String describeItem(AudioItem item)
    {
        String description = "";

        if (item != null) {
            String title = item.getTitle();

            // Without a title the URI stands in, and album, artist, year and the extra URI are all
            // skipped. A null URI leaves an empty description.
            if (title == null || title.length() <= 0) {
                title = item.getUri();
                if (title == null)
                    title = "";
            } else {
                String album = item.getAlbum();
                String artist = item.getArtist();
                String year = item.getYear();

                boolean albumSet = album != null && album.length() > 0;
                boolean artistSet = artist != null && artist.length() > 0;
                boolean yearSet = year != null && year.length() > 0;

                // Fields that are present go in parentheses in album, artist, year order, joined
                // by commas. Title "T" with album "A", no artist and year "Y" gives "T (A, Y)";
                // with only artist "B" it gives "T (B)".
                if (albumSet || artistSet || yearSet) {
                    title = title + " (";

                    if (albumSet) {
                        title = title + album;
                        if (artistSet)
                            title = title + ", " + artist;
                        if (yearSet)
                            title = title + ", " + year;
                    } else if (artistSet) {
                        title = title + artist;
                        if (yearSet)
                            title = title + ", " + year;
                    } else if (yearSet) {
                        title = title + year;
                    }

                    title = title + ")";
                }

                // For items that show their URI, it is appended after a space, so "T (A, Y)"
                // becomes "T (A, Y)", a space and the URI.
                if (item.isUriShown()) {
                    if (title.length() > 0)
                        title = title + " ";
                    title = title + item.getUri();
                }
            }

            description = title;
        }

        // Even a null item yields the listening_to text formatted with an empty description, so
        // callers always receive the wrapped form.
        description = getString(R.string.listening_to, description);

        return description;
    }

//------------------------------------------------------------------------------
//  Method:     setRingtone
/// @brief      Sets a copy of the track at the given index as ringtone,
/// notification sound or alarm sound
//------------------------------------------------------------------------------
    private void setRingtone(int index, int type)
    {
        // Checks run in this order: mounted external storage, a loaded playlist, a valid index, a
        // non-stream source, and a phone radio when the type is TYPE_RINGTONE. Each failure shows
        // a long Toast and sends nothing.
        String state = Environment.getExternalStorageState();

        if (!Environment.MEDIA_MOUNTED.equals(state)) {
            // getRingtoneTypeName throws for any type other than the three RingtoneManager
            // constants, so only those may be passed in.
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
        } else if (playlist != null) {
            AudioItem item = playlist.isValidIndex(index) ? playlist.getItem(index) : null;

            if (item != null) {
                if (item.getSource().isStream()) {
                    Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
                } else if (!hasPhoneRadio() && type == RingtoneManager.TYPE_RINGTONE) {
                    Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                } else {
                    // SetRingtoneService makes the copy, and its RINGTONE_SET or ERROR broadcast
                    // goes to SetRingtoneReceiver. The playlist folder travels with the item
                    // because asset URIs are relative to it.
                    Intent intent = new Intent(this, SetRingtoneService.class);

                    intent.putExtra("com.dorvarel.quranworldwide.SetRingtoneService.AUDIO_ITEM", item);
                    intent.putExtra("com.dorvarel.quranworldwide.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                    intent.putExtra("com.dorvarel.quranworldwide.SetRingtoneService.RINGTONE_TYPE", type);

                    startService(intent);
                }
            } else {
                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
    }

//------------------------------------------------------------------------------
//  Method:     loadPlaylist
/// @brief      Loads the playlist on a background thread
//------------------------------------------------------------------------------
    private void loadPlaylist(long maxAge)
    {
        // This only starts the request; the manager's PLAYLIST_LOADED or PLAYLIST_NOT_LOADED
        // broadcast is handled by PlaylistManagerReceiver. The same JSON file name is used by
        // savePlaylist and expandPlaylist. maxAge is passed in milliseconds: onCreate and
        // onRestart pass one day, or 0 while track info is being restored.
        Intent intent = new Intent("com.dorvarel.quranworldwide.Radio56617.PlaylistManager.action.LOAD", null, this, Radio56617_PlaylistManager.class);

        intent.putExtra("com.dorvarel.quranworldwide.PlaylistManager.extra.FILENAME", "Radio56617_playlist.json");
        intent.putExtra("com.dorvarel.quranworldwide.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);

        startService(intent);
    }

//------------------------------------------------------------------------------
//  Method:     updateListAdapter
/// @brief      Creates a new list adapter for the track list
//------------------------------------------------------------------------------
    void updateListAdapter(ListView listView)
    {
        // A null ListView skips everything here, including the pending selection.
        if (listView != null) {
            // The adapter is created once and afterwards only given the new playlist, so the
            // ListView keeps the same adapter object across reloads and expands.
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();

                if (adapter != null)
                    adapter.setPlaylist(playlist);
            }

            // Restores the scroll position that saveListPosition wrote to this activity's own
            // preferences. The defaults of 0 and 0 scroll to the top.
            SharedPreferences sharedPrefs = getPreferences(MODE_PRIVATE);

            if (sharedPrefs != null) {
                int index = sharedPrefs.getInt("listIndex", 0);
                int top = sharedPrefs.getInt("listTop", 0);

                getListView().setSelectionFromTop(index, top);
            }

            // When pendingSelection is set and both a playlist and the service exist, playback
            // starts at track 0 if the service is preparing, or paused on a different playlist.
            // The flag is then cleared whether or not playback started.
            if (pendingSelection && playlist != null && audioService != null) {
                boolean playingThis = playlist.matches(audioService.getPlaylist());

                if (audioService.isPreparing() || (audioService.isPaused() && !playingThis))
                    playTrack(0);

                pendingSelection = false;
            }
        }
    }

    /** @brief True if the first track should be played once the list adapter is ready */
    boolean pendingSelection;

//------------------------------------------------------------------------------
//  Method:     setShuffleMode
/// @brief      Sets the shuffle mode according to the given value, and displays
/// the indicated msg as a Toast
//------------------------------------------------------------------------------
    private void setShuffleMode(ShuffleMode mode, String msg)
    {
        // The activity's list and the service's list are each updated, because the service may
        // hold a different Playlist object from this activity.
        if (playlist != null)
            playlist.setShuffleMode(mode);

        Playlist servicePlaylist = audioService != null ? audioService.getPlaylist() : null;

        if (servicePlaylist != null)
            servicePlaylist.setShuffleMode(mode);

        // The fixed preference file "com.dorvarel.quranworldwide.AudioActivity" is used, not
        // getPreferences, so this value is not stored with the list position. The mode is stored
        // by enum name.
        SharedPreferences prefs = getSharedPreferences("com.dorvarel.quranworldwide.AudioActivity", MODE_PRIVATE);

        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();

            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }

        // The options menu passes null, so changes made from there show no message.
        if (msg != null && msg.length() > 0)
            showToast(msg);
    }

//------------------------------------------------------------------------------
//  Method:     setRepeatMode
//------------------------------------------------------------------------------
    private void setRepeatMode(RepeatMode mode, String msg)
    {
        // Unlike shuffle, the service is told through its own setter rather than through its
        // playlist. The mode is stored under REPEAT_MODE in the same fixed preference file, yet
        // PlaylistManagerReceiver and expandPlaylist still give freshly loaded lists repeat OFF.
        if (audioService != null)
            audioService.setRepeatMode(mode);
        if (playlist != null)
            playlist.setRepeatMode(mode);

        SharedPreferences prefs = getSharedPreferences("com.dorvarel.quranworldwide.AudioActivity", MODE_PRIVATE);

        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();

            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }

        if (msg != null && msg.length() > 0)
            showToast(msg);
    }

//------------------------------------------------------------------------------
//  Method:     showToast
/// @brief      Displays a modeless msg to the user for a few seconds
//------------------------------------------------------------------------------
    private void showToast(String msg)
    {
        // Null or empty text shows nothing and does not create the Toast.
        if (msg != null && msg.length() > 0) {
            if (toast == null)
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);

            if (toast != null) {
                toast.setText(msg);
                toast.show();
            }
        }
    }

//------------------------------------------------------------------------------
//  Method:     updatePlayPauseButtons
/// @brief      Shows either the play or the pause button according to current
/// state
//------------------------------------------------------------------------------
    void updatePlayPauseButtons(boolean checkService)
    {
        // Pause is shown only when the caller reports active playback and the service holds this
        // screen's list; otherwise play is shown. When both buttons are found, exactly one of them
        // is visible.
        boolean playing = checkService && isPlayingPlaylist();

        // The buttons are looked up lazily, so a layout without one of them leaves the other
        // working.
        if (playButton == null)
            playButton = (ImageButton)findViewById(R.id.play);
        if (playButton != null) {
            if (playing)
                playButton.setVisibility(View.GONE);
            else
                playButton.setVisibility(View.VISIBLE);
        }

        if (pauseButton == null)
            pauseButton = (ImageButton)findViewById(R.id.pause);
        if (pauseButton != null) {
            if (playing)
                pauseButton.setVisibility(View.VISIBLE);
            else
                pauseButton.setVisibility(View.GONE);
        }
    }

//------------------------------------------------------------------------------
//  Method:     isCached
/// @brief      Returns true if the cache service holds a file for the given uri
//------------------------------------------------------------------------------
    boolean isCached(String uri)
    {
        // True only when the cache service is bound, the URI is non-empty, and a file exists at
        // the path the cache service gives for that URI.
        return audioCacheService != null && uri != null && uri.length() > 0 && new File(audioCacheService.getFilePath(uri)).exists();
    }

//------------------------------------------------------------------------------
//  Method:     playTrack
/// @brief      Plays selected track
//------------------------------------------------------------------------------
    void playTrack(int position)
    {
        // The current index is set first, so the playlist handed to the service below already
        // points at the chosen track.
        if (playlist != null)
            playlist.setCurrentIndex(position);

        // The item is fetched through the adapter at the list position. A null item makes the
        // whole call do nothing.
        AudioItem item = (AudioItem)getListAdapter().getItem(position);

        if (item != null) {
            if (audioService != null) {
                // The service gets this playlist, a reset player and autoStart off, and then a
                // play intent naming the index. Starting the service, not only binding to it,
                // keeps it running after the activity unbinds in onStop.
                audioService.setPlaylist(playlist);
                audioService.resetPlayer();
                audioService.setAutoStart(false);

                Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());

                intent.putExtra("com.dorvarel.quranworldwide.extra.TRACK_INDEX", position);

                startService(intent);
                // Forces setTrackTitle and refreshPlaybackUi to find the title view again and
                // refill it from the service.
                trackTitleView = null;
                // If the service is not bound yet, it is bound with the same play intent; once
                // bound, the UI is refreshed right away.
                if (!serviceBound) {
                    bindingStarted = true;
                    bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
                } else {
                    refreshPlaybackUi();
                }
            }
        }
    }

//------------------------------------------------------------------------------
//  Method:     setTimeText
/// @brief      Sets the text display for number of seconds played in current song
/// to given value
//------------------------------------------------------------------------------
    void setTimeText(String timeStr)
    {
        // The view is looked up lazily. If the layout has no time view, the text is silently
        // dropped.
        if (timeCurrentView == null)
            timeCurrentView = (TextView)findViewById(R.id.time_current);
        if (timeCurrentView != null)
            timeCurrentView.setText(timeStr);
    }

//------------------------------------------------------------------------------
//  Method:     getRingtoneTypeName
/// @brief      Returns the name of the given ringtone type
//------------------------------------------------------------------------------
    private String getRingtoneTypeName(int type)
    {
        String name = "";

        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                name = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                name = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                name = getString(R.string.alarm_sound);
                break;
            default:
                // Any other value throws, even when setRingtone only needs the name for an error
                // Toast.
                throw new IllegalArgumentException("Invalid type: " + type);
        }

        return name;
    }

//------------------------------------------------------------------------------
//  Method:     setTrackTitle
/// @brief      Sets the text for the currently playing track to the given string
//------------------------------------------------------------------------------
    void setTrackTitle(String title)
    {
        // statusText is recorded even when no title view exists, so a later save and restore still
        // carry the text.
        statusText = title;

        if (trackTitleView == null)
            trackTitleView = (TextView)findViewById(R.id.track_title);
        if (trackTitleView != null)
            trackTitleView.setText(title);
    }

//------------------------------------------------------------------------------
//  Method:     expandPlaylist
/// @brief      Notifies the playlist manager service of the current settings (so
/// that it doesn't need to access the preferences) and calls it to expand the
/// playlist and save it for future use.
//------------------------------------------------------------------------------
    final void expandPlaylist()
    {
        Intent intent = new Intent("com.dorvarel.quranworldwide.Radio56617.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio56617_PlaylistManager.class);
        // A fresh list is built with the fixed folder, automatic expand mode, the current shuffle
        // mode and repeat OFF. It is placed in the manager's current-playlist slot before the
        // service starts, and PlaylistManagerReceiver later reads the result from that same slot.
        Playlist currentPlaylist = new PlaylistBuilder(this)
                .setFolder("Radio56617/radio_playlist_222568_137436_56617")
                .setExpandMode(ExpandMode.AUTOMATIC)
                .setShuffleMode(getShuffleMode())
                .setRepeatMode(RepeatMode.OFF)
                .setTag(getClass().getName())
                .build();

        if (currentPlaylist != null) {
            Radio56617_PlaylistManager.setCurrentPlaylist(currentPlaylist);
            // The four resource array ids supply file names, titles, descriptions and track types.
            // SAVE_AFTER_EXPANDING asks for the result to be written to the same JSON file that
            // loadPlaylist reads.
            intent.putExtra("com.dorvarel.quranworldwide.PlaylistManager.extra.FILES_RES_ID", R.array.Radio56617_track_files);
            intent.putExtra("com.dorvarel.quranworldwide.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio56617_track_titles);
            intent.putExtra("com.dorvarel.quranworldwide.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio56617_track_descriptions);
            intent.putExtra("com.dorvarel.quranworldwide.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio56617_track_types);
            intent.putExtra("com.dorvarel.quranworldwide.PlaylistManager.extra.FILENAME", "Radio56617_playlist.json");
            intent.putExtra("com.dorvarel.quranworldwide.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

            startService(intent);
            // Progress shows in the refresh action now, or once the options menu is created.
            // PLAYLIST_EXPANDED or an ERROR_EXPANDING status hides it.
            showRefreshProgress();
        } else {
            // If the builder returns null, no request is sent and the list is redrawn with the
            // current playlist.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            updateListAdapter(getListView());
        }
    }

//------------------------------------------------------------------------------
//  Method:     getShuffleMode
//------------------------------------------------------------------------------
    final ShuffleMode getShuffleMode()
    {
        ShuffleMode shuffleMode;

        // Precedence is the activity's playlist, then the service, then SEQUENTIAL. The receivers
        // call this before replacing playlist, so a reload keeps the previous mode.
        if (playlist != null)
            shuffleMode = playlist.getShuffleMode();
        else if (audioService != null)
            shuffleMode = audioService.getShuffleMode();
        else
            shuffleMode = ShuffleMode.SEQUENTIAL;

        return shuffleMode;
    }

//------------------------------------------------------------------------------
//  Method:     saveListPosition
//------------------------------------------------------------------------------
    private void saveListPosition()
    {
        // listTop is the pixel offset of the first visible row. For example, row 12 scrolled up by
        // 30 pixels stores listIndex 12 and listTop -30, which updateListAdapter hands back to
        // setSelectionFromTop.
        int listIndex = getListView().getFirstVisiblePosition();
        View firstChild = getListView().getChildAt(0);
        int listTop = firstChild == null ? 0 : firstChild.getTop();
        SharedPreferences sharedPrefs = getPreferences(MODE_PRIVATE);

        if (sharedPrefs != null) {
            SharedPreferences.Editor prefEditor = sharedPrefs.edit();

            if (prefEditor != null) {
                prefEditor.putInt("listIndex", listIndex);
                prefEditor.putInt("listTop", listTop);
                // With a playlist, its player state name and current index (possibly -1) are also
                // written to the activity's own preferences, separate from the shared mode file.
                if (playlist != null) {
                    prefEditor.putString("playerState", playlist.getPlayerState().name());
                    prefEditor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                prefEditor.commit();
            }
        }
    }

//------------------------------------------------------------------------------
//  Method:     isPlayingPlaylist
//------------------------------------------------------------------------------
    final boolean isPlayingPlaylist()
    {
        // True whenever the service holds a list matching this one, whether it is playing, paused
        // or stopped. Callers that need actual playback ask the service as well.
        return audioService != null && playlist != null && playlist.matches(audioService.getPlaylist());
    }

//------------------------------------------------------------------------------
//  Method:     hasPhoneRadio
/// @brief      Returns true if the device has a phone radio or the telephony
/// service is not available
//------------------------------------------------------------------------------
    private boolean hasPhoneRadio()
    {
        TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);

        // If the telephony service is unavailable, the device is treated as having a radio, so
        // setting a ringtone is allowed.
        return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

//------------------------------------------------------------------------------
//  Method:     buildShareIntent
/// @brief      Builds the contents of a share action
//------------------------------------------------------------------------------
    private Intent buildShareIntent()
    {
        String listeningMsg = "";

        // With a current service track, its title is used unless it is empty or equal to the
        // no_track string. The URI is appended when the item shows URIs.
        if (audioService != null && audioService.hasTrack()) {
            String title = audioService.getTrackTitle();

            if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track)))
                listeningMsg = getString(R.string.listening_to, title);
            AudioItem currentItem = audioService.getCurrentItem();
            if (currentItem != null && currentItem.isUriShown()) {
                if (listeningMsg.length() > 0)
                    listeningMsg = listeningMsg + " ";
                listeningMsg = listeningMsg + currentItem.getUri();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            // Without a service track, the playlist's current item is described, but only if an
            // index is selected.
            listeningMsg = describeItem(playlist.getCurrentItem());
        }

        // When neither source gave any text, the share text names the theme style instead.
        if (listeningMsg.length() == 0)
            listeningMsg = getString(R.string.listening_to, ThemeHelper.getStyleName(this, themeStyle));

        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, listeningMsg);

        return sendIntent;
    }

//------------------------------------------------------------------------------
//  Method:     showRefreshProgress
/// @brief      Shows indeterminate progress in refresh action
//------------------------------------------------------------------------------
    private void showRefreshProgress()
    {
        // If there is no menu item yet, the request is remembered in progressWhenReady and
        // replayed by onCreateOptionsMenu.
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressWhenReady = false;
        } else {
            progressWhenReady = true;
        }
    }

//------------------------------------------------------------------------------
//  Method:     hideRefreshProgress
/// @brief      Hides indeterminate progress in refresh action
//------------------------------------------------------------------------------
    final void hideRefreshProgress()
    {
        // Clearing progressWhenReady also cancels a request that is still waiting for the menu.
        if (refreshMenuItem != null)
            refreshMenuItem.setActionView(null);
        progressWhenReady = false;
    }

//------------------------------------------------------------------------------
//  Method:     refreshPlaybackUi
//------------------------------------------------------------------------------
    final void refreshPlaybackUi()
    {
        // Does nothing unless the service holds this screen's list, so playback of another list
        // leaves these controls alone.
        if (audioService != null && isPlayingPlaylist()) {
            if (audioService.hasTrack()) {
                // The title is refilled from the service only after trackTitleView has been
                // cleared, which playTrack and onStop do.
                if (trackTitleView == null)
                    setTrackTitle(audioService.getTrackTitle());
                int seconds = audioService.getPosition();

                // A position of -1 means none is known and shows 0:00. Any other value is
                // formatted by TimeFormatter.
                if (seconds != -1) {
                    setTimeText(TimeFormatter.formatTime(seconds));
                } else {
                    setTimeText("0:00");
                }
                // While the service is playing, positionUpdater is posted one second ahead on the
                // time view. It is not posted when playback is paused or the view is missing.
                if (audioService.isPlaying() && timeCurrentView != null)
                    timeCurrentView.postDelayed(positionUpdater, DateUtils.SECOND_IN_MILLIS);
            } else {
                setTimeText("0:00");
            }
            // The service's playing state decides whether play or pause is shown.
            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

//------------------------------------------------------------------------------
//  Method:     savePlaylist
//------------------------------------------------------------------------------
    final void savePlaylist()
    {
        Intent intent = new Intent("com.dorvarel.quranworldwide.Radio56617.PlaylistManager.action.SAVE", null, this, Radio56617_PlaylistManager.class);

        intent.putExtra("com.dorvarel.quranworldwide.PlaylistManager.extra.FILENAME", "Radio56617_playlist.json");
        // The list must sit in the manager's current slot before startService, because the SAVE
        // intent carries only the file name.
        Radio56617_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

//------------------------------------------------------------------------------
//  Method:     onActivityResult
/// @brief      Passes results of launched activities on to the superclass
//------------------------------------------------------------------------------
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }

//------------------------------------------------------------------------------
//  Method:     onBackPressed
/// @brief      Notifies ActivityLifecycleHelper whenever back key is pressed
//------------------------------------------------------------------------------
    @Override
    public void onBackPressed()
    {
        // The helper is notified before super, which finishes the activity by default.
        ActivityLifecycleHelper.onBackPressed(this);
        super.onBackPressed();
    }

//------------------------------------------------------------------------------
//  Method:     onClick
/// @brief      Handles clicks to individual transport buttons
//------------------------------------------------------------------------------
    @Override
    public void onClick(View view)
    {
        if (view != null) {
            int viewId = view.getId();

            // Play puts this list back into the service and resets its player before asking it to
            // play the current index, so any other list the service held is replaced.
            if (viewId == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.resetPlayer();
                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());

                    // With no playlist, index 0 is requested.
                    intent.putExtra("com.dorvarel.quranworldwide.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.dorvarel.quranworldwide.extra.PLAYER_TYPE", 3);
                    startService(intent);
                }
            } else if (viewId == R.id.pause) {
                // Pause and stop are sent to the service whatever list it holds.
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());

                    startService(intent);
                }
            } else if (viewId == R.id.stop) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());

                    startService(intent);
                }
            } else if (viewId == R.id.prev) {
                // When the service holds this list, previous and next go to the service. Otherwise
                // only the list's selection moves and the rows are redrawn, without starting
                // playback; with no playlist an error Toast is shown.
                if (isPlayingPlaylist()) {
                    Intent intent = new Intent(audioService.getPrevAction(), null, this, audioService.getClass());

                    startService(intent);
                } else if (playlist != null) {
                    playlist.selectPrevious();
                    BaseAdapter adapter = (BaseAdapter)getListAdapter();

                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (viewId == R.id.next) {
                if (isPlayingPlaylist()) {
                    Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());

                    startService(intent);
                } else if (playlist != null) {
                    playlist.advance(TrackAdvanceReason.MANUAL);
                    BaseAdapter adapter = (BaseAdapter)getListAdapter();

                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (viewId == R.id.indicator_shuffle_box) {
                // Toggle shuffle mode and show state in toast message.
                if (getShuffleMode() == ShuffleMode.SEQUENTIAL) {
                    setShuffleMode(ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setShuffleMode(ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (viewId == R.id.indicator_repeat_box) {
                // Advance the repeat mode and show the new state in a toast message.
                RepeatMode repeatMode = (playlist != null) ? playlist.getRepeatMode() : RepeatMode.OFF;

                // The mode cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF. With no playlist the
                // current mode reads as OFF, so the first tap sets ONE_TRACK on the service alone.
                switch (repeatMode) {
                    case OFF:
                        setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                        break;

                    case ONE_TRACK:
                        setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                        break;

                    case ALL_TRACKS:
                        setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                        break;
                }
            }
        }
    }

//------------------------------------------------------------------------------
//  Method:     onContextItemSelected
/// @brief      Handles selection of an item in track context menu
//------------------------------------------------------------------------------
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item)
	{
		boolean handled = false;
		// Item ids are the list positions assigned in onCreateContextMenu, and group ids name the
		// action, so both are needed.
		int itemId = item.getItemId();

		// An id of -1 carries no position, so the item is passed to the superclass.
		if (itemId != -1) {
            int playlistIndex = listOffset + itemId;
            int groupId = item.getGroupId();

			switch (groupId) {
                // Groups 1 to 3 set the track as ringtone, notification sound or alarm sound, each
                // only while its flag is on.
                case 1:
                    if (ringtoneEnabled)
                        setRingtone(playlistIndex, RingtoneManager.TYPE_RINGTONE);
					break;
				case 2:
                    if (notificationSoundEnabled)
                        setRingtone(playlistIndex, RingtoneManager.TYPE_NOTIFICATION);
					break;
				case 3:
                    if (alarmSoundEnabled)
                        setRingtone(playlistIndex, RingtoneManager.TYPE_ALARM);
					break;
				case 4:
                    // Share builds its text with describeItem, which wraps even a bare URI in the
                    // listening_to string.
                    if (shareEnabled) {
                        Intent shareIntent = null;

                        if (playlist != null) {
                            AudioItem curItem = playlist.getItem(playlistIndex);

                            if (curItem != null) {
                                String listeningMsg = describeItem(curItem);

                                if (listeningMsg.length() == 0)
                                    listeningMsg = getString(R.string.listening_to, ThemeHelper.getStyleName(this, themeStyle));

								shareIntent = new Intent(Intent.ACTION_SEND);
								shareIntent.setType("text/plain");
								shareIntent.putExtra(Intent.EXTRA_TEXT, listeningMsg);
							} else {
								Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
							}
						} else {
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						}

						if (shareIntent != null)
							startActivity(shareIntent);
					}
                    break;
                // Track info records the item and shows dialog 3, the progress dialog.
                // onPrepareDialog then starts the loader whose callbacks receive the item.
                case 6:
                    if (playlist != null) {
                        AudioItem selectedItem = playlist.getItem(playlistIndex);

                        if (selectedItem != null) {
                            trackInfoItem = selectedItem;
                            showDialog(3);
                        }
                    }
                    break;
                // Download and play covers only downloadable, non-stream items. A bound cache
                // service is called directly; otherwise it is started with a DOWNLOAD intent. The
                // only difference from group 12 is the autoplay value, sent as the AUTOPLAY extra
                // or the third downloadAudio argument.
                case 11:    // Download and Play
                    if (playlist != null) {
                        AudioItem selectedItem = playlist.getItem(playlistIndex);

                        if (selectedItem != null) {
                            if (selectedItem.isDownloadable()) {
                                if (!selectedItem.getSource().isStream()) {
                                    if (audioCacheService != null) {
                                        audioCacheService.downloadAudio(selectedItem.getUri(), false, true);
                                    } else {
                                        Intent intent = new Intent("com.dorvarel.quranworldwide.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);

                                        intent.putExtra("com.dorvarel.quranworldwide.extra.FROM_URI", selectedItem.getUri());
                                        intent.putExtra("com.dorvarel.quranworldwide.extra.AUTOPLAY", true);
                                        startService(intent);
                                    }
                                }
                            }
                        }
                    }
                    break;
                case 12:    // Download
                    if (playlist != null) {
                        AudioItem selectedItem = playlist.getItem(playlistIndex);

                        if (selectedItem != null) {
                            if (selectedItem.isDownloadable()) {
                                if (!selectedItem.getSource().isStream()) {
                                    if (audioCacheService != null) {
                                        audioCacheService.downloadAudio(selectedItem.getUri(), false, false);
                                    } else {
                                        Intent intent = new Intent("com.dorvarel.quranworldwide.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);

                                        intent.putExtra("com.dorvarel.quranworldwide.extra.FROM_URI", selectedItem.getUri());
                                        intent.putExtra("com.dorvarel.quranworldwide.extra.AUTOPLAY", false);
                                        startService(intent);
                                    }
                                }
                            }
                        }
                    }
                    break;
                // Cancelling needs the bound cache service; without it nothing happens.
                case 13:  // Cancel Download
                    if (playlist != null && audioCacheService != null) {
                        AudioItem selectedItem = playlist.getItem(playlistIndex);

                        if (selectedItem != null)
                            audioCacheService.cancelDownload(selectedItem.getUri());
                    }
                    break;
                // Groups 14 and 15 both start playback of the selected track.
                case 14:    // Play download
                    playTrack(playlistIndex);
                    break;
                case 15:    // Resume Download
                    playTrack(playlistIndex);
                    break;
                case 16:    // Pause download
                    // Pause acts only when the service holds this list and the track is playable.
                    // The player is reset and autoStart turned off before the pause intent is
                    // sent; group 17 does the same with stop.
                    if (audioService != null && playlist != null) {
                        boolean playingSelection = playlist.matches(audioService.getPlaylist()) && playlist.isPlayable(playlistIndex);

                        if (playingSelection) {
                            audioService.resetPlayer();
                            audioService.setAutoStart(false);

                            Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());

                            startService(intent);
                        }
                    }
                    break;
                case 17:   // Stop download
                    if (audioService != null && playlist != null) {
                        boolean playingSelection = playlist.matches(audioService.getPlaylist()) && playlist.isPlayable(playlistIndex);

                        if (playingSelection) {
                            audioService.resetPlayer();
                            audioService.setAutoStart(false);

                            Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());

                            startService(intent);
                        }
                    }
                    break;
                case 18:    // Reset download
                    if (audioService != null && playlist != null) {
                        boolean playingSelection = playlist.matches(audioService.getPlaylist()) && playlist.isPlayable(playlistIndex);
                        boolean changed = false;

                        // When this track is in the service, the player is also reset and rewound
                        // before the cache entry for its URI is marked uncached. Otherwise only the cache
                        // entry changes, and only if the cache service is bound.
                        if (playingSelection) {
                            audioService.resetPlayer();
                            audioService.setAutoStart(false);
                            audioService.resetPosition();
                            if (audioCacheService != null)
                                audioCacheService.setCached(playlist.getItemUri(playlistIndex), false);
                            changed = true;
                        } else if (audioCacheService != null) {
                            audioCacheService.setCached(playlist.getItemUri(playlistIndex), false);
                            changed = true;
                        }

                        // The rows are redrawn only when a cache entry or the player actually
                        // changed.
                        if (changed) {
                            BaseAdapter adapter = (BaseAdapter)getListAdapter();

                            if (adapter != null)
                                adapter.notifyDataSetChanged();
                        }
                    }
                    break;
                case 19:    // Delete download
                    if (playlist != null) {
                        AudioItem selectedItem = playlist.getItem(playlistIndex);

                        if (selectedItem != null) {
                            // Deletion goes through the bound cache service, or else through a
                            // DELETE intent that starts it.
                            if (audioCacheService != null)
                                audioCacheService.deleteAudio(selectedItem.getUri());
                            else {
                                Intent intent = new Intent("com.dorvarel.quranworldwide.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);

                                intent.putExtra("com.dorvarel.quranworldwide.extra.FROM_URI", selectedItem.getUri());
                                startService(intent);
                            }
                        }
                    }
                    break;
                default:
					// Unknown groups return the superclass result directly, skipping the handled
					// flag.
					return super.onContextItemSelected(item);
			}

			handled = true;
		} else {
			// No idea which item was selected
			handled = super.onContextItemSelected(item);
		}

		return handled;
	}

//------------------------------------------------------------------------------
//  Method:     onCreate
/// @brief      Standard Android lifecycle method
//------------------------------------------------------------------------------
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);

        ViewStub stub = (ViewStub)findViewById(R.id.music_controls);

        if (stub != null) {
            // The stub is replaced by the radio controls layout. NO_ID keeps the inflated layout's
            // own root id instead of giving it the stub's.
            stub.setLayoutResource(R.layout.radio_controls);
            stub.setInflatedId(View.NO_ID);

            View layout = stub.inflate();

            if (layout != null) {
                TextView trackTitle = (TextView)layout.findViewById(R.id.track_title);

                if (trackTitle != null) {
                    try {
                        // The fixed value has seven characters, so it passes through unexpanded. A
                        // short form such as "#abc" would become "#aabbcc".
                        String colorString = "#bebebe";
                        String expanded = colorString;

                        // Expand short forms such as #rgb or #argb by doubling each digit
                        if (colorString.charAt(0) == '#') {
                            switch (colorString.length()) {
                                case 4:
                                case 5:
                                    expanded = "#";
                                    for (int i = 1; i < colorString.length(); i++) {
                                        char digit = colorString.charAt(i);

                                        expanded = expanded + digit + digit;
                                    }
                                    break;
                            }
                        }
                        // An unparsable color throws IllegalArgumentException, which is caught, so
                        // the title keeps the color from its layout.
                        trackTitle.setTextColor(Color.parseColor(expanded));
                    } catch (final IllegalArgumentException iae) {
                    }
                }
            } else {
                // If inflation returns null, the stub is hidden.
                stub.setVisibility(View.GONE);
            }
        }

        // Only play, pause and stop are wired to onClick here.
        if (playButton == null)
            playButton = (ImageButton)findViewById(R.id.play);
        if (playButton != null)
            playButton.setOnClickListener(this);

        if (pauseButton == null)
            pauseButton = (ImageButton)findViewById(R.id.pause);
        if (pauseButton != null)
            pauseButton.setOnClickListener(this);

        if (stopButton == null)
            stopButton = (ImageButton)findViewById(R.id.stop);
        if (stopButton != null)
            stopButton.setOnClickListener(this);

        // -1 means the style has not been set yet.
        if (themeStyle == -1)
            themeStyle = ThemeHelper.getThemeStyle(this);

        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            ThemeHelper.applyActionBarStyle(actionBar, false, actionBarHelper.getActionBarStyle(this, "list"));
            ThemeHelper.applyTheme(this, actionBar, themeStyle);
        }

        ListView listView = getListView();

        // Long presses on rows open the menu built by onCreateContextMenu.
        registerForContextMenu(listView);

        backgroundImage = (ImageView)findViewById(R.id.background_image);
        if (backgroundImage != null)
            ImageHelper.loadBackground(backgroundImage, getResources(), R.drawable.radio56617_background_image);

        View frosting = findViewById(R.id.background_frosting);

        if (frosting != null)
            frosting.setBackgroundColor(0x7F333333);

        boolean gettingTrackInfo = false;

        // Restores the track info, title text and refresh-action state written by
        // onSaveInstanceState. GettingTrackInfo is present only if a track info load was in
        // progress.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
            gettingTrackInfo = trackInfoItem != null;
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null)
                setTrackTitle(statusText);
            progressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        // A newly created activity never starts with a pending selection.
        pendingSelection = false;

        // A manager request already running is not repeated; its results are awaited through the
        // receiver that onStart registers. In that case the refresh flags are recomputed only on a
        // fresh start, and after recreation the saved values stand.
        if (!Radio56617_PlaylistManager.isLoading(this)) {
            playlistExpandable = Playlist.hasStoredPlaylist(this);
            if (playlistExpandable) {
                needRefreshAction = true;
                // A stored list up to one day old is used. The max age is 0 while track info is
                // being restored.
                loadPlaylist(showingTrackInfo || gettingTrackInfo ? 0L : DateUtils.DAY_IN_MILLIS);
            } else {
                // Without a stored list, the playlist is built here with the same settings
                // expandPlaylist uses, plus this activity as context, and shown at once.
                playlist = new PlaylistBuilder(this)
                        .setFolder("Radio56617/radio_playlist_222568_137436_56617")
                        .setContext(this)
                        .setExpandMode(ExpandMode.AUTOMATIC)
                        .setShuffleMode(getShuffleMode())
                        .setRepeatMode(RepeatMode.OFF)
                        .setTag(getClass().getName())
                        .build();

                updateListAdapter(listView);
            }
        } else {
            // Background task is running
            if (savedInstanceState == null)
                needRefreshAction = playlistExpandable = Playlist.hasStoredPlaylist(this);
            // Progress is requested for an expand in flight; it appears once the menu exists.
            if (Radio56617_PlaylistManager.isExpanding(this))
                showRefreshProgress();
        }

        // Volume keys adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        ActivityLifecycleHelper.onCreate(this);
        ActivityHelper.setupActivity(this);

        // The rotation is read once, at creation.
        Display display = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();

        if (display != null)
            displayRotation = display.getRotation();
    }

//------------------------------------------------------------------------------
//  Method:     onCreateContextMenu
/// @brief      Initializes track list context menu for a chosen track
//------------------------------------------------------------------------------
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, view, menuInfo);

        // The cast assumes the menu comes from the ListView registered in onCreate.
        AdapterView.AdapterContextMenuInfo adapterInfo = (AdapterView.AdapterContextMenuInfo)menuInfo;
        int playlistIndex = adapterInfo.position + listOffset;

        // An out-of-range position or a missing playlist gives a menu with no entries from this
        // class.
        if (playlist != null && playlist.isValidIndex(playlistIndex)) {
            AudioItem item = playlist.getItem(playlistIndex);

            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
                // Each entry's item id is the list position, which onContextItemSelected turns
                // back into a playlist index; the group id selects the action.
                menu.add(6, adapterInfo.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            // The ringtone entry appears only when hasPhoneRadio() is true, the same condition
            // setRingtone requires for TYPE_RINGTONE.
            if (ringtoneEnabled && hasPhoneRadio()) {
                menu.add(1, adapterInfo.position, 0, R.string.audio_context_menu_ringtone);
            }

            if (notificationSoundEnabled)
                menu.add(2, adapterInfo.position, 0, R.string.audio_context_menu_notification_sound);

            if (alarmSoundEnabled)
                menu.add(3, adapterInfo.position, 0, R.string.audio_context_menu_alarm_sound);

            if (shareEnabled)
                menu.add(4, adapterInfo.position, 0, R.string.audio_context_menu_share);
        }
    }

//------------------------------------------------------------------------------
//  Method:     onCreateDialog
/// @brief      Creates the indicated dialog, if necessary
//------------------------------------------------------------------------------
    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog dialog = null;

        // Managed dialogs are created once per id. Track-specific content is filled in by
        // onPrepareDialog, which runs on every showDialog.
        switch (id) {
            case 0:     // About
                dialog = DialogFactory.createDialog(this);
                break;
            case 2:     // Track info
                LayoutInflater inflater = LayoutInflater.from(this);

                // The inflated view is kept in trackInfoView because onPrepareDialog and
                // onSaveInstanceState read it later.
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.track_info_dialog_title)
                    .setView(trackInfoView)
                    .setPositiveButton(android.R.string.ok, new TrackInfoOkListener(this))
                    .setOnCancelListener(new TrackInfoCancelListener(this))
                    .create();
                break;
            case 3:     // Getting track info
                // Dialog 3 is an indeterminate spinner shown while track info loads. Cancelling it
                // goes to ProgressCancelListener.
                ProgressDialog progressDialog = new ProgressDialog(this);

                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new ProgressCancelListener(this));
                dialog = progressDialog;
                break;
            default:
                dialog = super.onCreateDialog(id);
        }

        return dialog;
    }

//------------------------------------------------------------------------------
//  Method:     onCreateOptionsMenu
//------------------------------------------------------------------------------
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getSupportMenuInflater();

        inflater.inflate(R.menu.radio_list_options_menu, menu);
        // The share provider receives an intent built now, so it describes the track current when
        // the menu was created.
        if (shareMenuEnabled) {
            MenuItem item = menu.findItem(R.id.share);

            if (item != null) {
                ShareActionProvider provider = (ShareActionProvider)item.getActionProvider();

                if (provider != null) {
                    provider.setShareHistoryFileName("share_history.xml");
                    provider.setShareIntent(buildShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        inflater.inflate(R.menu.default_options_menu, menu);
        // refreshMenuItem is kept only while a refresh action is needed. Otherwise it is null, and
        // progress requests wait in progressWhenReady.
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressWhenReady)
                showRefreshProgress();
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

//------------------------------------------------------------------------------
//  Method:     onDestroy
/// @brief      Cancels pending track info work and releases the background image
//------------------------------------------------------------------------------
    @Override
    protected void onDestroy()
    {
        ActivityLifecycleHelper.onDestroy(this);
        super.onDestroy();

        // A track info load that is still running is cancelled, allowing interruption.
        if (audioLoadTask != null) {
            audioLoadTask.cancel(true);
            audioLoadTask = null;
        }

        trackInfoItem = null;

        audioService = null;
        // The drawables are detached from the background image before the reference is dropped.
        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

//------------------------------------------------------------------------------
//  Method:     onListItemClick
/// @brief      Handles clicking on a list item.
///
/// Play the track that was clicked upon.
//------------------------------------------------------------------------------
    @Override
    protected void onListItemClick(ListView listView, View view, int position, long id)
    {
        int playlistPos = listOffset + position;

        // Negative playlist positions are ignored.
        if (playlistPos >= 0)
            playTrack(playlistPos);
        super.onListItemClick(listView, view, position, id);
    }

//------------------------------------------------------------------------------
//  Method:     onOptionsItemSelected
/// @brief      Takes the appropriate actions when the user selects an Action
/// Bar item (options menu item)
//------------------------------------------------------------------------------
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean handled = false;

        switch (item.getItemId()) {
            // Stop goes to the service whatever list it holds, and counts as handled even when the
            // service is not bound.
            case R.id.stop:
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());

                    startService(intent);
                }
                handled = true;
                break;
            case R.id.refresh:
                // The scroll position is saved before the expand rebuilds the list.
                saveListPosition();
                expandPlaylist();
                handled = true;
                break;
            case R.id.share:
                startActivity(buildShareIntent());
                handled = true;
                break;
            // The shuffle items leave handled false, so ThemeHelper and the superclass also see
            // them after the mode changes.
            case R.id.shuffle_mode_on:
                setShuffleMode(ShuffleMode.SHUFFLE, null);
                break;
            case R.id.shuffle_mode_off:
                setShuffleMode(ShuffleMode.SEQUENTIAL, null);
                break;
            // The repeat items count as handled only when a playlist exists. Otherwise nothing
            // changes and the item falls through.
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;
            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
        }

        // Unhandled items go to ThemeHelper first, then to the superclass.
        if (!handled) {
            handled = ThemeHelper.handleOptionsItem(this, item);
            if (!handled)
                handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

//------------------------------------------------------------------------------
//  Method:     onPause
/// @brief      Standard Android lifecycle method
//------------------------------------------------------------------------------
    @Override
    protected void onPause()
    {
        ActivityLifecycleHelper.onPause(this);
        super.onPause();
        // The list position, player state and current track are written on every pause, so
        // updateListAdapter can restore them later.
        saveListPosition();
        retainingConfig = false;
    }

//------------------------------------------------------------------------------
//  Method:     onPrepareDialog
/// @brief      Prepares the indicated dialog
//------------------------------------------------------------------------------
    @Override
    protected void onPrepareDialog(int id, Dialog dialog)
    {
        super.onPrepareDialog(id, dialog);
        // Dialog 2 shows metadata already gathered into the trackInfo fields, and fills in nothing
        // unless showingTrackInfo is set.
        if (id == 2) {
            if (showingTrackInfo) {
                if (trackInfoView != null) {
                    TextView titleView = (TextView)trackInfoView.findViewById(R.id.title_text);

                    if (titleView != null) {
                        if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                            titleView.setText(trackInfoTitle);
                        } else {
                            titleView.setText(getString(R.string.track_has_no_title));
                        }
                    }

                    View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                    View artistLine = trackInfoView.findViewById(R.id.artist_line);
                    TextView artistView = (TextView)trackInfoView.findViewById(R.id.artist_text);

                    // Each optional field hides its heading, rule and text when empty and shows
                    // them otherwise. Both branches are needed because the same dialog view is
                    // reused for the next track.
                    if (trackInfoArtist == null || trackInfoArtist.length() <= 0) {
                        if (artistHeading != null)
                            artistHeading.setVisibility(View.GONE);
                        if (artistLine != null)
                            artistLine.setVisibility(View.GONE);
                        if (artistView != null)
                            artistView.setVisibility(View.GONE);
                    } else {
                        if (artistHeading != null)
                            artistHeading.setVisibility(View.VISIBLE);
                        if (artistLine != null)
                            artistLine.setVisibility(View.VISIBLE);
                        if (artistView != null) {
                            artistView.setText(trackInfoArtist);
                            artistView.setVisibility(View.VISIBLE);
                        }
                    }

                    View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                    View albumLine = trackInfoView.findViewById(R.id.album_line);
                    TextView albumView = (TextView)trackInfoView.findViewById(R.id.album_text);

                    if (trackInfoAlbum == null || trackInfoAlbum.length() <= 0) {
                        if (albumHeading != null)
                            albumHeading.setVisibility(View.GONE);
                        if (albumLine != null)
                            albumLine.setVisibility(View.GONE);
                        if (albumView != null)
                            albumView.setVisibility(View.GONE);
                    } else {
                        if (albumHeading != null)
                            albumHeading.setVisibility(View.VISIBLE);
                        if (albumLine != null)
                            albumLine.setVisibility(View.VISIBLE);
                        if (albumView != null) {
                            albumView.setText(trackInfoAlbum);
                            albumView.setVisibility(View.VISIBLE);
                        }
                    }

                    View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                    View yearLine = trackInfoView.findViewById(R.id.year_line);
                    TextView yearView = (TextView)trackInfoView.findViewById(R.id.year_text);

                    if (trackInfoYear == null || trackInfoYear.length() <= 0) {
                        if (yearHeading != null)
                            yearHeading.setVisibility(View.GONE);
                        if (yearLine != null)
                            yearLine.setVisibility(View.GONE);
                        if (yearView != null)
                            yearView.setVisibility(View.GONE);
                    } else {
                        if (yearHeading != null)
                            yearHeading.setVisibility(View.VISIBLE);
                        if (yearLine != null)
                            yearLine.setVisibility(View.VISIBLE);
                        if (yearView != null) {
                            yearView.setText(trackInfoYear);
                            yearView.setVisibility(View.VISIBLE);
                        }
                    }

                    View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                    View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                    TextView shoutcastView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);

                    if (trackInfoShoutcast == null || trackInfoShoutcast.length() <= 0) {
                        if (shoutcastHeading != null)
                            shoutcastHeading.setVisibility(View.GONE);
                        if (shoutcastLine != null)
                            shoutcastLine.setVisibility(View.GONE);
                        if (shoutcastView != null)
                            shoutcastView.setVisibility(View.GONE);
                    } else {
                        if (shoutcastHeading != null)
                            shoutcastHeading.setVisibility(View.VISIBLE);
                        if (shoutcastLine != null)
                            shoutcastLine.setVisibility(View.VISIBLE);
                        if (shoutcastView != null) {
                            shoutcastView.setText(trackInfoShoutcast);
                            shoutcastView.setVisibility(View.VISIBLE);
                        }
                    }

                    View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                    View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                    TextView descriptionView = (TextView)trackInfoView.findViewById(R.id.description_text);

                    if (trackInfoDescription == null || trackInfoDescription.length() <= 0) {
                        if (descriptionHeading != null)
                            descriptionHeading.setVisibility(View.GONE);
                        if (descriptionLine != null)
                            descriptionLine.setVisibility(View.GONE);
                        if (descriptionView != null)
                            descriptionView.setVisibility(View.GONE);
                    } else {
                        if (descriptionHeading != null)
                            descriptionHeading.setVisibility(View.VISIBLE);
                        if (descriptionLine != null)
                            descriptionLine.setVisibility(View.VISIBLE);
                        if (descriptionView != null) {
                            descriptionView.setText(trackInfoDescription);
                            descriptionView.setVisibility(View.VISIBLE);
                            final ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                            if (scrollView != null) {
                                // The scroll is posted so that it runs after the dialog has laid
                                // out the new text.
                                Runnable scrollToDescription = new ScrollToDescriptionRunnable(this, scrollView);
                                scrollView.post(scrollToDescription);
                            }
                        }
                    }
                }
            }
        } else if (id == 3) {
            // Dialog 3 starts the loader that fits the item: RemoteInfoTask for a stream,
            // AssetLoadTask on an asset descriptor for a local item, and StreamLoadTask for any
            // other URI. The task is kept in audioLoadTask so onDestroy can cancel it.
            AudioItem item = trackInfoItem;

            if (item != null) {
                if (item.getSource().isStream()) {
                    TrackInfoCallback callback = new TrackInfoCallback(this, item);
                    RemoteInfoTask task = new RemoteInfoTask(callback);

                    audioLoadTask = task;
                    task.execute(item.getUri());
                } else {
                    TrackLoadCallback callback = new TrackLoadCallback(this, item);
                    if (item.isLocal()) {
                        AssetLoadTask task = new AssetLoadTask(callback);
                        audioLoadTask = task;

                        try {
                            String uri = item.getUri();
                            // Asset paths are relative to the playlist folder, e.g. folder "F" and
                            // URI "a.mp3" give "F/a.mp3". Before the playlist arrives, its fixed
                            // folder is used.
                            String folder = (playlist != null) ? playlist.getFolder() : "Radio56617/radio_playlist_222568_137436_56617";

                            if (folder != null && !"".equals(folder))
                                uri = folder + "/" + uri;
                            // openFd throws IOException for a missing asset, and also for an asset
                            // that is stored compressed.
                            AssetFileDescriptor afd = getAssets().openFd(uri);
                            task.execute(afd);
                        } catch (IOException e) {
                            e.printStackTrace();
                            // On failure the task and item are cleared and the error runnable is
                            // posted, so it runs after this prepare call returns.
                            audioLoadTask = null;
                            trackInfoItem = null;
                            if (handler != null) {
                                Runnable showItemError = new ShowItemErrorRunnable(this, item);
                                handler.post(showItemError);
                            }
                        }
                    } else {
                        StreamLoadTask task = new StreamLoadTask(callback);
                        audioLoadTask = task;
                        task.execute(item.getUri());
                    }
                }
            } else {
                // With no item, a NoItemRunnable is posted instead of loading anything.
                if (handler != null) {
                    Runnable showNoItem = new NoItemRunnable(this);
                    handler.post(showNoItem);
                }
            }
        }
    }

//------------------------------------------------------------------------------
//  Method:     onPrepareOptionsMenu
//------------------------------------------------------------------------------
    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        return super.onPrepareOptionsMenu(menu);
    }

//------------------------------------------------------------------------------
//  Method:     onRestart
//------------------------------------------------------------------------------
    @Override
    protected void onRestart()
    {
        super.onRestart();
        // Only an expandable list is refreshed. An EXPANDED status leads to a new expand, SAVED to
        // a load accepting a list up to one day old, and any other status to nothing.
        if (playlistExpandable) {
            ActivityLifecycleHelper.onRestart();
            PlaylistStatus status = Radio56617_PlaylistManager.getStoredStatus(this);

            if (status == PlaylistStatus.EXPANDED)
                expandPlaylist();
            else if (status == PlaylistStatus.SAVED)
                loadPlaylist(DateUtils.DAY_IN_MILLIS);
        }
    }

//------------------------------------------------------------------------------
//  Method:     onRestoreInstanceState
//------------------------------------------------------------------------------
    @Override
    protected void onRestoreInstanceState(Bundle inState)
    {
        super.onRestoreInstanceState(inState);
        listState = inState.getParcelable("listState");
    }

//------------------------------------------------------------------------------
//  Method:     onResume
/// @brief      Standard Android lifecycle method
//------------------------------------------------------------------------------
    @Override
    protected void onResume()
    {
        super.onResume();
        // Applied after super, then cleared, so the next resume does not jump back to this saved
        // position.
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        ActivityLifecycleHelper.onResume(this);
    }

//------------------------------------------------------------------------------
//  Method:     onRetainNonConfigurationInstance
/// @brief      Notes that the activity is being destroyed for a configuration
/// change
//------------------------------------------------------------------------------
    @Override
    public Object onRetainNonConfigurationInstance()
    {
        // onPause sets the flag back to false.
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

//------------------------------------------------------------------------------
//  Method:     onSaveInstanceState
//------------------------------------------------------------------------------
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // The list state goes into the bundle and into listState, which onResume applies once if
        // the activity continues.
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        // The item is written only while set, so onCreate reads null and treats no load as
        // pending.
        if (trackInfoItem != null)
            outState.putParcelable("GettingTrackInfo", trackInfoItem);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The dialog's scroll offset is saved only while track info is showing and its view
        // exists; otherwise the older trackInfoScrollY is not written.
        if (showingTrackInfo) {
            if (trackInfoView != null) {
                View scrollView = trackInfoView.findViewById(R.id.scrollview);

                if (scrollView != null) {
                    trackInfoScrollY = scrollView.getScrollY();
                    outState.putInt("TrackInfoScrollY", trackInfoScrollY);
                }
            }
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", progressWhenReady);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

//------------------------------------------------------------------------------
//  Method:     onStart
//------------------------------------------------------------------------------
    @Override
    protected void onStart()
    {
        super.onStart();
        ActivityLifecycleHelper.onStart(this);

        ThemeHelper.applyActionBarTheme(getSupportActionBar(), themeStyle);

        // The default play mode is re-read on every start.
        playerType = PodcastPreferences.getDefaultPlayMode(this);

        // Binds with a START intent. PLAYER_TYPE gets the same value that the play button sends.
        if (!serviceBound && !bindingStarted) {
            bindingStarted = true;
            Intent bindIntent = new Intent("com.dorvarel.quranworldwide.audio.action.START", null, this, AudioService.class);

            bindIntent.putExtra("com.dorvarel.quranworldwide.extra.PLAYER_TYPE", 3);
            bindService(bindIntent, audioConnection, BIND_AUTO_CREATE);
        }

        // Each receiver is registered only after onStop has cleared it, so repeated starts never
        // register twice. They stay registered until onStop.
        if (audioServiceReceiver == null) {
            IntentFilter statusIntentFilter = new IntentFilter("com.dorvarel.quranworldwide.broadcast.STATE_CHANGED");

            statusIntentFilter.addAction("com.dorvarel.quranworldwide.broadcast.NOW_PLAYING_TEXT_CHANGED");
            statusIntentFilter.addAction("com.dorvarel.quranworldwide.broadcast.POSITION_CHANGED");
            statusIntentFilter.addAction("com.dorvarel.quranworldwide.broadcast.TRACK_CHANGED");
            statusIntentFilter.addAction("com.dorvarel.quranworldwide.broadcast.ERROR");
            // Intents with no category, or with only CATEGORY_DEFAULT, match these filters.
            statusIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            audioServiceReceiver = new AudioServiceReceiver(this);
            if (audioServiceReceiver != null)
                registerReceiver(audioServiceReceiver, statusIntentFilter);
        }

        // Create the BroadcastReceiver to receive results from the SetRingtoneService
        if (ringtoneReceiver == null) {
            IntentFilter ringtoneIntentFilter = new IntentFilter("com.dorvarel.quranworldwide.SetRingtoneService.RINGTONE_SET");

            ringtoneIntentFilter.addAction("com.dorvarel.quranworldwide.SetRingtoneService.ERROR");
            ringtoneIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            ringtoneReceiver = new SetRingtoneReceiver(this);
            if (ringtoneReceiver != null)
                registerReceiver(ringtoneReceiver, ringtoneIntentFilter);
        }

        // Create the BroadcastReceiver to receive results from the PlaylistManager
        if (playlistManagerReceiver == null) {
            IntentFilter playlistIntentFilter = new IntentFilter("com.dorvarel.quranworldwide.Radio56617.PlaylistManager.broadcast.PLAYLIST_LOADED");

            playlistIntentFilter.addAction("com.dorvarel.quranworldwide.Radio56617.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            playlistIntentFilter.addAction("com.dorvarel.quranworldwide.Radio56617.PlaylistManager.broadcast.PLAYLIST_SAVED");
            playlistIntentFilter.addAction("com.dorvarel.quranworldwide.Radio56617.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            playlistIntentFilter.addAction("com.dorvarel.quranworldwide.Radio56617.PlaylistManager.broadcast.ERROR");
            playlistIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            playlistManagerReceiver = new PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null)
                registerReceiver(playlistManagerReceiver, playlistIntentFilter);
        }

        // Brings the controls up to date at once, because broadcasts sent while the activity was
        // stopped were not received.
        refreshPlaybackUi();
    }

//------------------------------------------------------------------------------
//  Method:     onStop
//------------------------------------------------------------------------------
    @Override
    protected void onStop()
    {
        super.onStop();

        // The list is saved unless the manager is already saving.
        if (playlistExpandable && !Radio56617_PlaylistManager.isSaving(this))
            savePlaylist();

        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }

        // Unbinding depends on serviceBound. bindingStarted is reset here so the next onStart
        // binds again.
        if (serviceBound) {
            unbindService(audioConnection);
            serviceBound = false;
            bindingStarted = false;
        }

        if (audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        // Unregister BroadcastReceivers while the activity is not visible
        if (ringtoneReceiver != null) {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }

        if (playlistManagerReceiver != null) {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

        // The cached views are dropped so they are looked up again after a restart. Refresh
        // progress is hidden, together with any deferred request.
        trackTitleView = null;
        seekBar = null;
        hideRefreshProgress();

        ActivityLifecycleHelper.onStop(this);
    }

//------------------------------------------------------------------------------
//  Method:     onUserLeaveHint
/// @brief      Called when the user explicitly moves away from the activity
//------------------------------------------------------------------------------
    @Override
    protected void onUserLeaveHint()
    {
    }

}
