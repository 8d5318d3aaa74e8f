/*
 * Turns the player service's broadcasts into changes on the Radio56617 screen: the play and pause
 * buttons, seek bar, elapsed-time text, track title and list rows. It reads and writes the
 * activity's package-level fields directly, chiefly audioService, progressUpdater, seekBar,
 * timeCurrentView and statusText. It is registered without a Handler, so onReceive runs on the
 * main thread alongside the activity's own UI code. Radio56617.onStart creates and registers one
 * instance and onStop unregisters it, so broadcasts are seen only between those two calls.
 */
package com.dorvarel.quranworldwide;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

//##############################################################################
//  class:    AudioServiceReceiver
//##############################################################################
public class AudioServiceReceiver extends BroadcastReceiver
{
//------------------------------------------------------------------------------
//  Method:     AudioServiceReceiver
/// @brief      Creates a new AudioServiceReceiver
//------------------------------------------------------------------------------
    public AudioServiceReceiver(Radio56617 activity)
    {
        // Every branch of onReceive dereferences activity without a null check, so a non-null
        // activity is a precondition of this constructor.
        this.activity = activity;
    }

//------------------------------------------------------------------------------
//  Method:     onReceive
/// @brief      Acts on intents broadcast by the AudioService
//------------------------------------------------------------------------------
    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();

        // isPlayingPlaylist is true only when the service is bound and holds a playlist matching
        // the activity's. Broadcasts about another playlist, or ones arriving before binding
        // completes, are therefore dropped whole, including position and error messages.
        if (activity.isPlayingPlaylist()) {
            if ("com.dorvarel.quranworldwide.broadcast.STATE_CHANGED".equals(action)) {
                String stateName = intent.getStringExtra("com.dorvarel.quranworldwide.extra.STATE");

                // The STATE extra must hold the exact name of a PlaybackState constant, because
                // Enum.valueOf throws on a null or unknown name. A state with no case below still
                // reaches the adapter refresh.
                PlaybackState state = PlaybackState.valueOf(stateName);
                switch (state) {
                    // A new track is starting. The title is taken from the service, the pause
                    // button is shown, any queued paused-position task is removed, and the seek
                    // bar and time text go back to 0:00.
                    case Preparing:
                        if (activity.audioService != null)
                            activity.setTrackTitle(activity.audioService.getTrackTitle());
                        activity.updatePlayPauseButtons(true);
                        if (activity.progressUpdater != null) {
                            if (activity.timeCurrentView != null) {
                                PositionUpdater updater = activity.progressUpdater;

                                // Removing the queued runnable and clearing running go together,
                                // keeping the flag in step with the handler queue. The Paused
                                // branch posts again only when running is false.
                                updater.handler.removeCallbacks(updater.updateRunnable);
                                updater.running = false;
                                activity.timeCurrentView.setVisibility(View.VISIBLE);
                            }
                        }
                        if (activity.seekBar != null)
                            activity.seekBar.setProgress(0);
                        activity.setTimeText("0:00");
                        break;
                    case Playing:
                        // refreshPlaybackUi reposts the per-second position runnable while the
                        // service is playing, so the paused-time updater is stopped right after
                        // it.
                        activity.refreshPlaybackUi();
                        activity.updatePlayPauseButtons(true);
                        if (activity.progressUpdater != null && activity.timeCurrentView != null) {
                            PositionUpdater updater = activity.progressUpdater;

                            updater.handler.removeCallbacks(updater.updateRunnable);
                            updater.running = false;
                            activity.timeCurrentView.setVisibility(View.VISIBLE);
                        }
                        break;
                    // The paused updater is posted interval milliseconds ahead. The running check
                    // stops a second post while one is already queued, which would otherwise
                    // double the update rate.
                    case Paused:
                        activity.updatePlayPauseButtons(false);
                        if (activity.progressUpdater != null) {
                            PositionUpdater updater = activity.progressUpdater;

                            if (!updater.running) {
                                updater.handler.postDelayed(updater.updateRunnable, updater.interval);
                                updater.running = true;
                            }
                        }
                        break;
                    case Stopped:
                        // onStop sets seekBar to null, so it is looked up again here before being
                        // reset to 0.
                        if (activity.seekBar == null)
                            activity.seekBar = (SeekBar)activity.findViewById(R.id.seekbar);
                        if (activity.seekBar != null)
                            activity.seekBar.setProgress(0);
                        activity.setTimeText("0:00");
                        activity.updatePlayPauseButtons(false);
                        if (activity.progressUpdater != null && activity.timeCurrentView != null) {
                            PositionUpdater updater = activity.progressUpdater;

                            updater.handler.removeCallbacks(updater.updateRunnable);
                            updater.running = false;
                            activity.timeCurrentView.setVisibility(View.VISIBLE);
                        }
                        // The title is blanked only when it shows something other than the
                        // no_track string, so a "no track" message stays visible after a stop.
                        if (activity.statusText  != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
                            activity.setTrackTitle("");
                        break;
                }

                // After any state change the adapter is told to redraw, so the rows it builds can
                // pick up the new state.
                BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();

                if (adapter != null)
                    adapter.notifyDataSetChanged();
            } else if ("com.dorvarel.quranworldwide.broadcast.POSITION_CHANGED".equals(action)) {
                // SEEK_POSITION sets the seek bar's progress, and the same number is formatted by
                // TimeFormatter as the elapsed time. A missing extra reads as 0, which resets
                // both. Without a seek bar only the text is updated.
                if (activity.seekBar != null) {
                    int seekPosition = intent.getIntExtra("com.dorvarel.quranworldwide.extra.SEEK_POSITION", 0);

                    activity.seekBar.setProgress(seekPosition);
                    activity.setTimeText(TimeFormatter.formatTime(seekPosition));
                } else {
                    int seekPosition = intent.getIntExtra("com.dorvarel.quranworldwide.extra.SEEK_POSITION", 0);

                    activity.setTimeText(TimeFormatter.formatTime(seekPosition));
                }
            } else if ("com.dorvarel.quranworldwide.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String displayText = intent.getStringExtra("com.dorvarel.quranworldwide.extra.NOW_PLAYING_TEXT");

                // Missing or empty text shows the no_track string. Non-empty text is blanked while
                // the service is stopped and the title shows something other than no_track,
                // matching the title clearing in the Stopped branch.
                if (displayText == null || displayText.length() == 0)
                    displayText = activity.getString(R.string.no_track);
                else if (activity.audioService != null
                        && activity.audioService.getPlaybackState() == PlaybackState.Stopped
                        && activity.statusText != null
                        && !activity.statusText.equals(activity.getString(R.string.no_track)))
                    displayText = "";
                activity.setTrackTitle(displayText);
            } else if ("com.dorvarel.quranworldwide.broadcast.TRACK_CHANGED".equals(action)) {
            } else if ("com.dorvarel.quranworldwide.broadcast.ERROR".equals(action)) {
                // An ERROR broadcast replaces the title with its message. A missing message leaves
                // the current title in place.
                String statusMessage = intent.getStringExtra("com.dorvarel.quranworldwide.extra.ERROR_MESSAGE");

                if (statusMessage != null)
                    activity.setTrackTitle(statusMessage);
            }
        }
    }

    final Radio56617 activity;
}
