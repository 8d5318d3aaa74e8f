/*
 * Runs LOAD, EXPAND and SAVE requests for the playlist one at a time on the IntentService worker
 * thread, while CANCEL is acted on at once from onStartCommand on the main thread. Each step
 * records its PlaylistStatus in a volatile field and in a private SharedPreferences file under
 * "STATUS", so other components can query progress through getStoredStatus and the is* helpers. A
 * loaded or expanded playlist is kept in the static currentPlaylist. EXPAND and SAVE work on that
 * static playlist, so they need an earlier LOAD or EXPAND to have set it. Results go out as
 * broadcasts: loaded, not loaded, expanded, saved, or a generic error carrying the status name.
 */
package com.dorvarel.quranworldwide;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.format.DateUtils;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class Radio56617_PlaylistManager extends IntentService {

	/**
	 * Static, so it outlives each service instance and is shared with callers of
	 * getCurrentPlaylist. It is set only after a successful load or expand.
	 */
	private static Playlist currentPlaylist = null;

	/**
	 * These three fields are volatile because CANCEL writes them from the main thread in
	 * onStartCommand while onHandleIntent reads them on the worker thread.
	 */
	private volatile PlaylistFile playlistFile = null;
	private volatile PlaylistBuilder playlistExpander = null;
	private volatile boolean cancelled = false;

	public Radio56617_PlaylistManager() {
		super("Radio56617_PlaylistManager");
	}

	/**
	 * Return previously loaded Playlist.
	 */
	static Playlist getCurrentPlaylist() {		
		return currentPlaylist;
	}
	
	/**
	 * Reads the value persisted by setStatus. It returns UNKNOWN when nothing was ever stored, and
	 * valueOf throws if the stored text is not a PlaylistStatus name.
	 */
	static PlaylistStatus getStoredStatus(ContextWrapper context) {

		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		
		final SharedPreferences prefs = context.getSharedPreferences(
			"com.dorvarel.quranworldwide.Radio56617.PlaylistManager",
			MODE_PRIVATE);

		if (prefs != null) {

			final String prefName = "STATUS";

			final String defaultStatus = PlaylistStatus.UNKNOWN.name();
			if (prefs.contains(prefName)) {

				final String statusStr = prefs.getString(
					prefName, defaultStatus);

				if (statusStr != null)
					status = PlaylistStatus.valueOf(statusStr);
			}
		}
		
		return status;
	}

	/**
	 * Set previously loaded Playlist.
	 */
	static void setCurrentPlaylist(Playlist playlist) {		
		Radio56617_PlaylistManager.currentPlaylist = playlist;
	}
	
	static boolean isLoading(ContextWrapper context) {
		PlaylistStatus status = getStoredStatus(context);
		// EXPANDING counts as loading here and also as saving in isSaving, so both checks report
		// true during an expand.
		return ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));
	}
	
	static boolean isSaving(ContextWrapper context) {
		PlaylistStatus status = getStoredStatus(context);
		return ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING));
	}
	
	static boolean isExpanding(ContextWrapper context) {
		final PlaylistStatus status = getStoredStatus(context);
		return (status == PlaylistStatus.EXPANDING);
	}
	
	/**
	 * Returns null when loading fails, is cancelled or finds the file too old. Each case except
	 * cancellation sets its own status.
	 */
	private Playlist loadPlaylist(String dataFileName, long maxAgeMillisecs) {

		Playlist playlist = null;
		
		playlistFile = new PlaylistFile();
		if (playlistFile != null) {

			try {
				// The clock is read before loading, so the file's age is measured from the moment
				// the load began.
				long timestamp = System.currentTimeMillis();

				playlistFile.load(this, dataFileName);

				if (playlistFile.isCancelled() || (playlistFile.state == TaskState.ERROR)) {
					playlist = null;
					if (playlistFile.state == TaskState.ERROR)
						setStatus(PlaylistStatus.ERROR_LOADING);
				}
				else {
		
					// With maxAge of one day (86,400,000 ms) and a file stamped two hours earlier,
					// diff is 7,200,000 and the playlist is FRESH. A maxAge of zero or less skips
					// the age test. A file stamped in the future gives a negative diff and is
					// STALE.
					final long diff = (timestamp - playlistFile.timestamp);
					if ((maxAgeMillisecs <= 0) || ((diff >= 0) && (diff <= maxAgeMillisecs))) {
					playlist = new Playlist(playlistFile, this);
						setStatus(PlaylistStatus.FRESH);
					}
					else {
						playlist = null;
						setStatus(PlaylistStatus.STALE);
					}
				}
			}
			catch (FileNotFoundException ex) {
				playlist = null;
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException ex) {
				playlist = null;
				ex.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}

		return playlist;
	}

	@Override
	public void onCreate() {
	
		super.onCreate();
	}

	@Override
	public void onDestroy() {

		// While a save is running, the file task is not marked cancelled, so a write in progress
		// is left to finish. Otherwise a pending or running load is flagged CANCELLED.
		if (status != PlaylistStatus.SAVING) {

			if ((playlistFile != null) && (
				(playlistFile.state == TaskState.PENDING) || 
				(playlistFile.state == TaskState.RUNNING)))
			{
				playlistFile.state = TaskState.CANCELLED;
			}
		}

		if ( (playlistExpander != null) && 
			(playlistExpander.isPending() || playlistExpander.isRunning()))	{

			playlistExpander.cancel();
		}

		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		if (intent != null) {

			final String action = intent.getAction();
			// CANCEL is handled here because onStartCommand runs on the main thread right away,
			// while onHandleIntent would only see this intent after the current request finished.
			// The super call still queues it, and onHandleIntent then ignores it.
			if ("com.dorvarel.quranworldwide.Radio56617.PlaylistManager.action.CANCEL".equals(action)) {

				cancelled = true;
				if (playlistFile != null) {

					playlistFile.state = TaskState.CANCELLED;
				}
				
				if (playlistExpander != null)
					playlistExpander.cancel();

				stopSelf();
			}
		}

		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent(Intent intent) {

		if (intent != null) {

			final String action = intent.getAction();

			if ("com.dorvarel.quranworldwide.Radio56617.PlaylistManager.action.LOAD".equals(action)) {

				setStatus(PlaylistStatus.LOADING);

				String filename = intent.getStringExtra("com.dorvarel.quranworldwide.PlaylistManager.extra.FILENAME");
				// When the extra is absent, the maximum age defaults to one day.
				long maxAgeMillisecs = intent.getLongExtra(
					"com.dorvarel.quranworldwide.PlaylistManager.extra.MAX_AGE_MILLISECS", 
					DateUtils.DAY_IN_MILLIS);
								
				Playlist playlist = null;

				if ((filename == null) || "".equals(filename)) {

					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
				else {

					playlist = loadPlaylist(filename, maxAgeMillisecs);

					// Cancellation is tested before the null result, so a cancelled load reports
					// CANCELLED_LOADING rather than PLAYLIST_NOT_LOADED.
					if (cancelled ||
						((playlistFile != null) && playlistFile.isCancelled()) ||
						((playlistExpander != null) && playlistExpander.isCancelled())) {

						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}						
					else if (playlist == null) {
	
						final Intent notLoadedIntent = new Intent();
						notLoadedIntent.setAction("com.dorvarel.quranworldwide.Radio56617.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
						notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// The status carried here is NOT_FOUND, STALE or ERROR_LOADING, whichever
						// loadPlaylist set.
						notLoadedIntent.putExtra("com.dorvarel.quranworldwide.PlaylistManager.extra.STATUS",
							status.name());
						notLoadedIntent.putExtra("com.dorvarel.quranworldwide.PlaylistManager.extra.FILENAME",
							filename);

						sendBroadcast(notLoadedIntent);
					}
					else if (playlist != null) {

						final Intent loadedIntent = new Intent();
						loadedIntent.setAction("com.dorvarel.quranworldwide.Radio56617.PlaylistManager.broadcast.PLAYLIST_LOADED");
						loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);

						// The playlist is stored before the broadcast is sent, so receivers that
						// call getCurrentPlaylist already see it.
						setCurrentPlaylist(playlist);

						loadedIntent.putExtra("com.dorvarel.quranworldwide.PlaylistManager.extra.FILENAME",
							filename);

						sendBroadcast(loadedIntent);
					}
				}
			}
			else if ("com.dorvarel.quranworldwide.Radio56617.PlaylistManager.action.EXPAND".equals(action)) {

				setStatus(PlaylistStatus.EXPANDING);

				final Playlist builtInPlaylist = Radio56617_PlaylistManager.getCurrentPlaylist();
				if (builtInPlaylist != null) {

					String playlistId = builtInPlaylist.getId();
					int availableFilesArrayId = 0; 
					int availableFileTitlesArrayId = 0; 
					int availableFileDescriptionsArrayId = 0; 
					int availableTrackTypesArrayId = 0; 
					String filename = null;
					boolean save = false;
		
					// Each resource id defaults to 0 when its extra is missing.
					// Resources.getStringArray throws for an id that does not resolve, and 0 never
					// does, so callers must supply all four ids.
					availableFilesArrayId = intent.getIntExtra("com.dorvarel.quranworldwide.PlaylistManager.extra.FILES_RES_ID", 0);
					availableFileTitlesArrayId = intent.getIntExtra("com.dorvarel.quranworldwide.PlaylistManager.extra.TITLES_RES_ID", 0);
					availableFileDescriptionsArrayId = intent.getIntExtra("com.dorvarel.quranworldwide.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					availableTrackTypesArrayId = intent.getIntExtra("com.dorvarel.quranworldwide.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					filename = intent.getStringExtra("com.dorvarel.quranworldwide.PlaylistManager.extra.FILENAME");
					// Saving happens only when the flag is true and the filename is not empty. A
					// null filename still passes this check, and savePlaylist then rejects it with
					// ERROR_SAVING.
					save = !"".equals(filename) && 
						intent.getBooleanExtra("com.dorvarel.quranworldwide.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

					Playlist playlist = null;
					
					if (cancelled) {

						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, builtInPlaylist.getId());						
					}	
					else if (builtInPlaylist != null) {

						final Resources resources = getResources();
						if (resources != null) {

							playlistExpander = new PlaylistBuilder(
								builtInPlaylist.getId(), builtInPlaylist.getName());

							if (playlistExpander != null) {

								String[] files = resources.getStringArray(availableFilesArrayId);
								String[] fileTitles = resources.getStringArray(availableFileTitlesArrayId);
								String[] fileDescriptions = resources.getStringArray(availableFileDescriptionsArrayId);
								String[] trackTypes = resources.getStringArray(availableTrackTypesArrayId);

								// The new playlist copies the tracks, groups, categories and
								// properties of the current one and adds the available files from
								// resources. A null result becomes ERROR_EXPANDING below.
								playlist = playlistExpander
									.withTracks(builtInPlaylist.getTracks())
									.withGroups(builtInPlaylist.getGroups())
									.withCategories(builtInPlaylist.getCategories())
									.withProperties(builtInPlaylist.getProperties())
									.withAvailableFiles(files, fileTitles, fileDescriptions, trackTypes)
									.build();
							}
						}
					}

					// A cancelled expander takes precedence over whatever build returned.
					if ((playlistExpander != null) && playlistExpander.isCancelled()) {

						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);						
					} 
					else {

						boolean expanded = (playlist != null);
						if (!expanded) {
		
							setStatus(PlaylistStatus.ERROR_EXPANDING);
							broadcastError(null, playlistId);						
						}
						else {

							setStatus(PlaylistStatus.EXPANDED);

							if (playlist != null) {

								final Intent expandedIntent = new Intent();
								expandedIntent.setAction("com.dorvarel.quranworldwide.Radio56617.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
								expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);

								setCurrentPlaylist(playlist);

								expandedIntent.putExtra("com.dorvarel.quranworldwide.PlaylistManager.extra.PLAYLIST_ID",
									playlist.getId());

								sendBroadcast(expandedIntent);
							}

							// The save runs after the expanded broadcast. savePlaylist moves the
							// status on to SAVING and then SAVED or ERROR_SAVING, so the stored
							// status ends up reflecting the save.
							if (save) {

								savePlaylist(playlist, filename);
							}
						}
					}
				}
				else {

					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			}
			else if ("com.dorvarel.quranworldwide.Radio56617.PlaylistManager.action.SAVE".equals(action)) {

				// The playlist saved is the static current one. If no load or expand has set it,
				// savePlaylist reports ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);

				final Playlist playlist = Radio56617_PlaylistManager.getCurrentPlaylist();
				String filename = intent.getStringExtra("com.dorvarel.quranworldwide.PlaylistManager.extra.FILENAME");

				savePlaylist(playlist, filename);
			} 
			else if ("com.dorvarel.quranworldwide.Radio56617.PlaylistManager.action.CANCEL".equals(action)) {
				// cancelling is handled in onStartCommand
			}
		}
	}

	private void savePlaylist(Playlist playlist, String filename) {

		if ( playlist != null && !(
			 (filename == null) || "".equals(filename))) {

			setStatus(PlaylistStatus.SAVING);

			playlistFile = new PlaylistFile(playlist);
	
			if (playlistFile != null) {

				try {

					// From here the status is SAVING, so onDestroy leaves this task's state alone
					// during the write.
					playlistFile.state = TaskState.RUNNING;
					DataOutputStream dos = null;

					try {

						// MODE_PRIVATE writes an app-private file, replacing any existing file of
						// that name.
						dos = new DataOutputStream(
							new BufferedOutputStream(
								openFileOutput(filename, MODE_PRIVATE)));
	
						playlistFile.write(dos);
						playlistFile.state = TaskState.DONE;
					}
					catch (IOException ex) {
						
						playlistFile.state = TaskState.ERROR;
						// The exception is rethrown after the task is marked ERROR, so the outer
						// catch sets ERROR_SAVING and broadcasts. SAVED is reached only when the
						// write, flush and close all succeed.
						throw ex;
					}
					finally {
						// Flushing before close pushes buffered bytes to the file. A failure here
						// also reaches the outer catch, and the file is closed all the same.
						if (dos != null) {
							try {
								dos.flush();
							}
							finally {
								dos.close();
							}
						}
					}

					// send broadcast
					setStatus(PlaylistStatus.SAVED);
	
					final Intent intent = new Intent();
					intent.setAction("com.dorvarel.quranworldwide.Radio56617.PlaylistManager.broadcast.PLAYLIST_SAVED");
					intent.addCategory(Intent.CATEGORY_DEFAULT);
	
					intent.putExtra("com.dorvarel.quranworldwide.PlaylistManager.extra.FILENAME", filename);
				
					sendBroadcast(intent);
				}
				catch (IOException ex) {

					ex.printStackTrace();
					setStatus(PlaylistStatus.ERROR_SAVING);
					broadcastError(filename, null);
				}
			}
		}
		else {

			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}
	
	/**
	 * The field is read on the main thread by onDestroy and reset to UNKNOWN for each new
	 * instance, while the persisted copy survives across instances.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private void setStatus(PlaylistStatus status) {

		this.status = status;
		
		final SharedPreferences prefs = getSharedPreferences(
			"com.dorvarel.quranworldwide.Radio56617.PlaylistManager",
			MODE_PRIVATE);

		if (prefs != null) {

			final SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {

				final String prefName = "STATUS";
				
				editor.putString(prefName, status.name());
				// commit writes synchronously, so a getStoredStatus call made right after this
				// returns already sees the new value.
				editor.commit();
			}
		}
	}

	private void broadcastError(String filename, String playlistId) {

		final Intent intent = new Intent();
		intent.setAction("com.dorvarel.quranworldwide.Radio56617.PlaylistManager.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);

		// The status comes from the field, so every caller sets the status before calling this
		// method.
		intent.putExtra("com.dorvarel.quranworldwide.PlaylistManager.extra.STATUS", status.name());

		if (filename != null)
			intent.putExtra("com.dorvarel.quranworldwide.PlaylistManager.extra.FILENAME", filename);

		if (playlistId != null)
			intent.putExtra("com.dorvarel.quranworldwide.PlaylistManager.extra.PLAYLIST_ID", playlistId);

		sendBroadcast(intent);
	}
}
