/*
 * Plays the playlist's tracks one at a time through a MediaPlayer that is created for each track
 * and released before the next. onStartCommand turns PLAY, PAUSE, STOP, PREV and NEXT intents into
 * calls on play and stop; play prepares asynchronously, onPrepared starts the track and
 * onCompletion advances the playlist. Every state change goes through setState, which mirrors it
 * into the playlist and broadcasts STATE_CHANGED with the player type. Screens bind for the
 * getters and setPlaylist; PLAY, PREV and NEXT do nothing until a playlist is set.
 */
package com.dorvarel.quranworldwide;

import android.app.Service;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;

import java.io.IOException;

/**
 * Plays the tracks of its playlist with a MediaPlayer. Commands arrive as intents; the state is
 * broadcast to the screens.
 */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener
{
    private Playlist playlist = null;
    private MediaPlayer player = null;
    private AudioItem playerItem = null;    ///< Item the player holds
    /**
     * Kept in step with the playlist by setState; only Paused lets PLAY resume instead of
     * restarting.
     */
    private PlaybackState state = PlaybackState.Stopped;
    private boolean autoStart = false;      ///< True if resetPlayer starts the current track again
    private int playerType = 0;             ///< Player type given with the last command

    public String getPlayAction() { return "com.dorvarel.quranworldwide.audio.action.PLAY"; }
    public String getPauseAction() { return "com.dorvarel.quranworldwide.audio.action.PAUSE"; }
    public String getStopAction() { return "com.dorvarel.quranworldwide.audio.action.STOP"; }
    public String getPrevAction() { return "com.dorvarel.quranworldwide.audio.action.PREV"; }
    public String getNextAction() { return "com.dorvarel.quranworldwide.audio.action.NEXT"; }

    @Override
    public IBinder onBind(Intent intent)
    {
        return new ServiceBinder(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        String action = intent != null ? intent.getAction() : null;

        if (action != null) {
            // A command without PLAYER_TYPE keeps the last type, which each later STATE_CHANGED
            // broadcast carries.
            playerType = intent.getIntExtra("com.dorvarel.quranworldwide.extra.PLAYER_TYPE", playerType);
            if (action.equals(getPlayAction())) {
                if (playlist != null) {
                    // Without TRACK_INDEX the current track is played.
                    int index = intent.getIntExtra("com.dorvarel.quranworldwide.extra.TRACK_INDEX", playlist.getCurrentIndex());

                    // A paused track resumes; any other is played from its start
                    if (state == PlaybackState.Paused && index == playlist.getCurrentIndex() && AudioItem.isSameItem(playerItem, getCurrentItem())) {
                        // Resuming needs the same index and the very item the player was made for,
                        // so a playlist changed while paused restarts the track instead.
                        player.start();
                        setState(PlaybackState.Playing);
                    } else {
                        play(index);
                    }
                }
            } else if (action.equals(getPauseAction())) {
                // Pausing in Preparing or Stopped is ignored, since the player has not started.
                if (state == PlaybackState.Playing) {
                    player.pause();
                    setState(PlaybackState.Paused);
                }
            } else if (action.equals(getStopAction())) {
                stop();
            } else if (action.equals(getPrevAction())) {
                if (playlist != null) {
                    // Unlike NEXT, PREV plays whatever index selectPrevious leaves, and play stops
                    // if that index is invalid.
                    playlist.selectPrevious();
                    play(playlist.getCurrentIndex());
                }
            } else if (action.equals(getNextAction())) {
                if (playlist != null && playlist.advance(TrackAdvanceReason.MANUAL))
                    play(playlist.getCurrentIndex());
            }
        }
        // Not sticky: after the process is killed the service is not restarted with a null intent,
        // though a null intent is still tolerated above.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy()
    {
        // Frees the MediaPlayer's native resources when the service ends.
        releasePlayer();
        super.onDestroy();
    }

//------------------------------------------------------------------------------
//  Method:     play
/// @brief      Prepares and then plays the track at the given index. A LOCAL
/// item plays from the asset folder/uri, any other from its uri.
//------------------------------------------------------------------------------
    private void play(int index)
    {
        // An invalid index stops playback and leaves the playlist's current index unchanged.
        if (!playlist.isValidIndex(index)) {
            stop();
            return;
        }
        // The old player is freed first, so only one MediaPlayer is alive at a time.
        releasePlayer();
        playlist.setCurrentIndex(index);

        AudioItem item = playlist.getItem(index);

        playerItem = item;
        player = new MediaPlayer();
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        try {
            if (item.isLocal()) {
                String folder = playlist.getFolder();
                // A null or empty folder opens the uri at the asset root; for example folder
                // "quran" and uri "001.mp3" open "quran/001.mp3".
                AssetFileDescriptor afd = getAssets().openFd(folder != null && folder.length() > 0 ? folder + "/" + item.getUri() : item.getUri());

                player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                // The player takes what it needs during setDataSource, so the descriptor can be
                // closed as soon as that call returns.
                afd.close();
            } else {
                player.setDataSource(item.getUri());
            }
            // Screens see Preparing first, then the new index and title; prepareAsync returns at
            // once and onPrepared starts the track later.
            setState(PlaybackState.Preparing);
            broadcast(new Intent("com.dorvarel.quranworldwide.broadcast.TRACK_CHANGED")
                    .putExtra("com.dorvarel.quranworldwide.extra.TRACK_INDEX", index));
            broadcast(new Intent("com.dorvarel.quranworldwide.broadcast.NOW_PLAYING_TEXT_CHANGED")
                    .putExtra("com.dorvarel.quranworldwide.extra.NOW_PLAYING_TEXT", getTrackTitle()));
            player.prepareAsync();
        } catch (IOException | RuntimeException e) {
            fail(e.toString());
        }
    }

    private void stop()
    {
        releasePlayer();
        setState(PlaybackState.Stopped);
    }

    private void releasePlayer()
    {
        if (player != null) {
            player.release();
            player = null;
        }
        // playerItem is cleared with the player, so the resume and resetPlayer checks never match
        // a released player.
        playerItem = null;
    }

    private void fail(String message)
    {
        // stop runs first, so the Stopped broadcast, which may blank the title, reaches screens
        // before ERROR sets the title to the message.
        stop();
        broadcast(new Intent("com.dorvarel.quranworldwide.broadcast.ERROR")
                .putExtra("com.dorvarel.quranworldwide.extra.ERROR_MESSAGE", message));
    }

    private void setState(PlaybackState newState)
    {
        state = newState;
        // The playlist can be absent, yet the broadcast is still sent.
        if (playlist != null)
            playlist.setPlaybackState(newState);
        broadcast(new Intent("com.dorvarel.quranworldwide.broadcast.STATE_CHANGED")
                .putExtra("com.dorvarel.quranworldwide.extra.STATE", newState.name())
                .putExtra("com.dorvarel.quranworldwide.extra.PLAYER_TYPE", playerType));
    }

    private void broadcast(Intent intent)
    {
        // CATEGORY_DEFAULT is added to every broadcast, so receivers' intent filters must list it.
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        sendBroadcast(intent);
    }

    @Override
    public void onPrepared(MediaPlayer mp)
    {
        mp.start();
        setState(PlaybackState.Playing);
    }

    /** @brief Plays the next track by the shuffle and repeat modes, or stops at the end */
    @Override
    public void onCompletion(MediaPlayer mp)
    {
        // With no playlist the service simply stops.
        if (playlist != null && playlist.advance(TrackAdvanceReason.TRACK_COMPLETED))
            play(playlist.getCurrentIndex());
        else
            stop();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra)
    {
        // Returning true marks the error handled, so MediaPlayer does not call onCompletion
        // afterwards.
        fail(getString(R.string.error_playing_track, what, extra));
        return true;
    }

    public Playlist getPlaylist() { return playlist; }
    public void setPlaylist(Playlist playlist) { this.playlist = playlist; }
    public PlaybackState getPlaybackState() { return state; }
    public boolean isPlaying() { return state == PlaybackState.Playing; }
    public boolean isPaused() { return state == PlaybackState.Paused; }
    public boolean isPreparing() { return state == PlaybackState.Preparing; }
    public void setAutoStart(boolean autoStart) { this.autoStart = autoStart; }

    public ShuffleMode getShuffleMode()
    {
        return playlist != null ? playlist.getShuffleMode() : ShuffleMode.SEQUENTIAL;
    }

    public void setRepeatMode(RepeatMode mode)
    {
        if (playlist != null)
            playlist.setRepeatMode(mode);
    }

    public AudioItem getCurrentItem()
    {
        return playlist != null ? playlist.getCurrentItem() : null;
    }

    public boolean hasTrack()
    {
        return getCurrentItem() != null;
    }

    /** @brief The current track's title, its uri when untitled, or no_track */
    public String getTrackTitle()
    {
        AudioItem item = getCurrentItem();

        if (item == null)
            return getString(R.string.no_track);
        // A null or empty title falls back to the uri, so a stream with no title shows its
        // address.
        return item.getTitle() != null && item.getTitle().length() > 0 ? item.getTitle() : item.getUri();
    }

    /** @brief Position of the playing track in seconds, -1 with none */
    public int getPosition()
    {
        // Milliseconds are floored to whole seconds: 65999 ms gives 65, while Preparing and
        // Stopped give -1.
        return player != null && (state == PlaybackState.Playing || state == PlaybackState.Paused) ? player.getCurrentPosition() / 1000 : -1;
    }

//------------------------------------------------------------------------------
//  Method:     resetPlayer
/// @brief      Releases the player unless it holds the playlist's current track,
/// and then starts that track when auto-start is set
//------------------------------------------------------------------------------
    public void resetPlayer()
    {
        // A player for the same uri and source is kept, even while it is still preparing.
        if (player != null && AudioItem.isSameItem(playerItem, getCurrentItem()))
            return;
        stop();
        // autoStart matters only here; play commands ignore it.
        if (autoStart && playlist != null)
            play(playlist.getCurrentIndex());
    }

    public void resetPosition()
    {
        // Seeking happens only in Playing or Paused, yet POSITION_CHANGED with 0 is broadcast in
        // every state, so screens show 0:00 even while preparing.
        if (player != null && (state == PlaybackState.Playing || state == PlaybackState.Paused))
            player.seekTo(0);
        broadcast(new Intent("com.dorvarel.quranworldwide.broadcast.POSITION_CHANGED")
                .putExtra("com.dorvarel.quranworldwide.extra.SEEK_POSITION", 0));
    }
}
