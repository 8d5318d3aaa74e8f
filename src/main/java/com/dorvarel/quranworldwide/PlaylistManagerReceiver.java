/*
 * Applies the results of the playlist manager's background load and expand work to the Radio56617
 * screen and to the player service. Radio56617_PlaylistManager's current-playlist slot is the
 * hand-off point: expandPlaylist and savePlaylist store a list there, and on PLAYLIST_LOADED or
 * PLAYLIST_EXPANDED this receiver reads the result, makes it the activity's playlist, reconciles
 * it with the service's playlist and rebuilds the list view. PLAYLIST_NOT_LOADED starts an expand,
 * whose PLAYLIST_EXPANDED broadcast comes back here. Refresh progress is hidden after an expand or
 * an ERROR_EXPANDING status.
 */
package com.dorvarel.quranworldwide;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

//##############################################################################
//  class:    PlaylistManagerReceiver
//##############################################################################
public class PlaylistManagerReceiver extends BroadcastReceiver
{
//------------------------------------------------------------------------------
//  Method:     PlaylistManagerReceiver
/// @brief      Creates a new PlaylistManagerReceiver
//------------------------------------------------------------------------------
    public PlaylistManagerReceiver(Radio56617 activity)
    {
        // Every branch of onReceive dereferences activity, so a non-null activity is required.
        this.activity = activity;
    }

//------------------------------------------------------------------------------
//  Method:     onReceive
/// @brief      Acts on intents broadcast by the PlaylistManager
//------------------------------------------------------------------------------
    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();

        if ("com.dorvarel.quranworldwide.Radio56617.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // This is computed before activity.playlist is replaced. It is true when the service
            // is bound and either has no playlist or holds one matching the old activity list. In
            // that case the new list is given to the service further down, whatever the file
            // comparison decides.
            boolean serviceShowingThisList = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().matches(activity.playlist));
            // A freshly loaded list always gets repeat OFF. Shuffle is read before the swap, so it
            // carries over from the old activity playlist, else from the service, else SEQUENTIAL.
            RepeatMode repeatMode = RepeatMode.OFF;
            ShuffleMode shuffleMode = activity.getShuffleMode();
            Playlist newPlaylist = Radio56617_PlaylistManager.getCurrentPlaylist();

            if (newPlaylist != null) {
                activity.playlist = newPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setShuffleMode(shuffleMode);

                if (activity.audioService != null && newPlaylist != null) {
                    Playlist oldPlaylist = activity.audioService.getPlaylist();
                    boolean sameFiles = true;

                    if (oldPlaylist != null) {
                        Playlist.prepareMerge();
                        // When isSameAs holds, the service already has this list: nothing is
                        // remapped and sameFiles stays true. Otherwise matches decides whether the
                        // two lists hold the same files.
                        if (!oldPlaylist.isSameAs(activity.playlist)) {
                            sameFiles = oldPlaylist.matches(newPlaylist);
                            if (sameFiles) {
                                // The old current index is kept only if it is set and still points
                                // at the item the service is playing. Otherwise that item is
                                // looked up in the new list, first by item and then by URI. For
                                // example, if the old index is -1 and the playing item is not
                                // found either way, currentIndex stays -1, isValidIndex rejects
                                // it, and newPlaylist keeps its own index.
                                int currentIndex = oldPlaylist.getCurrentIndex();

                                if (currentIndex == -1 || !AudioItem.isSameItem(oldPlaylist.getItem(currentIndex), activity.audioService.getCurrentItem())) {
                                    AudioItem currentItem = activity.audioService.getCurrentItem();

                                    currentIndex = -1;
                                    if (currentItem != null) {
                                        currentIndex = newPlaylist.indexOf(currentItem);
                                        if (currentIndex == -1)
                                            currentIndex = newPlaylist.indexOf(currentItem.getUri());
                                    }
                                }
                                if (newPlaylist.isValidIndex(currentIndex)) {
                                    newPlaylist.setCurrentIndex(currentIndex);
                                }
                            }
                        }

                        // The service keeps its old playlist unless both hold the same files
                        if (sameFiles)
                            newPlaylist.setPlaybackState(activity.audioService.getPlaybackState());
                    }

                    // sameFiles starts true, so a service that had no playlist also receives the
                    // new one and a reset player.
                    if (sameFiles) {
                        activity.audioService.setPlaylist(newPlaylist);
                        activity.audioService.resetPlayer();
                    }
                }
                // The list view is rebuilt from activity.playlist. The list is then handed back to
                // the manager through savePlaylist, which stores it in the manager's current slot
                // before requesting a save.
                activity.updateListAdapter(activity.getListView());
                activity.savePlaylist();
                // This applies the check made before the swap. A service that showed the old list
                // gets the new one and a reset player even when the file comparison came out
                // false.
                if (serviceShowingThisList) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.resetPlayer();
                }

                // Reset playback UI
                activity.refreshPlaybackUi();
                // If this list's playback is paused, the paused-position updater is restarted. The
                // running guard keeps the number of queued posts at one.
                if (activity.audioService != null && activity.isPlayingPlaylist() && activity.audioService.getPlaybackState() == PlaybackState.Paused) {
                    if (activity.progressUpdater != null) {
                        PositionUpdater updater = activity.progressUpdater;

                        if (!updater.running) {
                            updater.handler.postDelayed(updater.updateRunnable, updater.interval);
                            updater.running = true;
                        }
                    }
                }
            }
        } else if ("com.dorvarel.quranworldwide.Radio56617.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // When the manager reports that no list was loaded, the list is built afresh through
            // expandPlaylist, which shows refresh progress until an expand result or error
            // arrives.
            activity.expandPlaylist();
        } else if ("com.dorvarel.quranworldwide.Radio56617.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            // This is the same reconciliation as PLAYLIST_LOADED, with three differences. The list
            // is not saved here, because the expand request already asks for a save. There is no
            // UI or updater restart. Refresh progress is hidden at the end even when no playlist
            // came back.
            boolean serviceShowingThisList = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().matches(activity.playlist));
            RepeatMode repeatMode = RepeatMode.OFF;
            ShuffleMode shuffleMode = activity.getShuffleMode();
            Playlist newPlaylist = Radio56617_PlaylistManager.getCurrentPlaylist();

            if (newPlaylist != null) {
                activity.playlist = newPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setShuffleMode(shuffleMode);

                if (activity.audioService != null && newPlaylist != null) {
                    Playlist oldPlaylist = activity.audioService.getPlaylist();
                    boolean sameFiles = true;

                    if (oldPlaylist != null) {
                        Playlist.prepareMerge();
                        if (!oldPlaylist.isSameAs(activity.playlist)) {
                            sameFiles = oldPlaylist.matches(newPlaylist);
                            if (sameFiles) {
                                int currentIndex = oldPlaylist.getCurrentIndex();

                                if (currentIndex == -1 || !AudioItem.isSameItem(oldPlaylist.getItem(currentIndex), activity.audioService.getCurrentItem())) {
                                    AudioItem currentItem = activity.audioService.getCurrentItem();

                                    currentIndex = -1;
                                    if (currentItem != null) {
                                        currentIndex = newPlaylist.indexOf(currentItem);
                                        if (currentIndex == -1)
                                            currentIndex = newPlaylist.indexOf(currentItem.getUri());
                                    }
                                }
                                if (newPlaylist.isValidIndex(currentIndex)) {
                                    newPlaylist.setCurrentIndex(currentIndex);
                                }
                            }
                        }

                        // The service keeps its old playlist unless both hold the same files
                        if (sameFiles)
                            newPlaylist.setPlaybackState(activity.audioService.getPlaybackState());
                    }

                    if (sameFiles) {
                        activity.audioService.setPlaylist(newPlaylist);
                        activity.audioService.resetPlayer();
                    }
                }
                activity.updateListAdapter(activity.getListView());
                if (serviceShowingThisList) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.resetPlayer();
                }
            }
            activity.hideRefreshProgress();
        } else if ("com.dorvarel.quranworldwide.Radio56617.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
        } else if ("com.dorvarel.quranworldwide.Radio56617.PlaylistManager.broadcast.ERROR".equals(action)) {
            // STATUS must name a PlaylistStatus constant, because valueOf throws on any other
            // non-null string. Only ERROR_EXPANDING is acted on: it clears the progress shown
            // since expandPlaylist. Other statuses are ignored.
            String statusCode = intent.getStringExtra("com.dorvarel.quranworldwide.PlaylistManager.extra.STATUS");

            if (statusCode != null) {
                PlaylistStatus status = PlaylistStatus.valueOf(statusCode);

                switch (status) {
                    case ERROR_EXPANDING:
                        activity.hideRefreshProgress();
                        break;
                }
            }
        }
    }

    final Radio56617 activity;
}
