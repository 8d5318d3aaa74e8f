/*
 * Keeps an in-memory map of audio cache items keyed by source URI and coordinates three helper
 * services around it: AudioCacheLoader reads a cache file, AudioCacheSaver writes one, and
 * FileDownloader fetches audio into the cache directory. Requests go out as started-service
 * intents, and results come back as broadcasts to the three nested receivers registered in
 * onCreate. Those receivers update the store and the service's shared saving, loading and pending
 * fields, then send AudioCache broadcasts for clients. Switching cache files is ordered: the
 * loaded file is saved first, and the pending one is loaded only after the saver reports back.
 */
package com.dorvarel.quranworldwide;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;

public class AudioCacheService extends Service implements AudioCacheStore {

	/**
	 * Name of the cache file whose map is in cacheStore. Only the loader receiver sets it, on
	 * LOADED; while it is empty, switchCache loads directly without saving first.
	 */
	String loadedFileName = "";
	/**
	 * Cache file to load once the running save finishes. It is empty when no switch is waiting.
	 */
	String pendingFileName = "";
	
	/**
	 * Set while a save is outstanding. savingFileName makes saveCache ignore a repeat request for
	 * the same file, and lets the saver receiver drop results for any other file.
	 */
	boolean saving;
	String savingFileName;
	
	/**
	 * Loading counterpart of the saving pair. loadingFileName blocks a duplicate loadCache for the
	 * same name and is the only name whose loader results are accepted.
	 */
	boolean loading;
	String loadingFileName;
	
	private AudioCacheSaverReceiver saverReceiver;
	private AudioCacheLoaderReceiver loaderReceiver;
	private FileDownloaderReceiver downloaderReceiver;

	CacheListener listener;
	
	/**
	 * Starts as an empty map, is replaced by the parcelled map on LOADED, and is set to null in
	 * onDestroy. That is why each delegating method below checks it for null.
	 */
	AudioCacheStore cacheStore = new AudioCacheMap();
	
    private final Handler handler = new Handler();

	/**
	 * The store methods from here through containsItem forward to cacheStore. When it is null,
	 * setters do nothing and getters return a neutral value: an empty item, an empty string, NONE
	 * or false.
	 */
	@Override
	public final void setProgress(String fromUri, int progress) {
		if(cacheStore != null) {
			cacheStore.setProgress(fromUri, progress);
		}
	}

	@Override
	public final void setProgressStatus(String fromUri, int progress,
			CacheStatus status) {
		if(cacheStore != null) {
			cacheStore.setProgressStatus(fromUri, progress, status);
		}
	}

	@Override
	public final void setStatus(String fromUri, CacheStatus status) {
		if(cacheStore != null) {
			cacheStore.setStatus(fromUri, status);
		}
	}

	@Override
	public final void setFilePath(String fromUri, String filePath) {
		if(cacheStore != null) {
			cacheStore.setFilePath(fromUri, filePath);
		}
	}

	@Override
	public final void setCached(String fromUri, boolean isCached) {
		if(cacheStore != null) {
			cacheStore.setCached(fromUri, isCached);
		}
	}

	@Override
	public final CacheItem getItem(String fromUri) {
		CacheItem item = CacheItem.empty();
		if(cacheStore != null) {
			item = cacheStore.getItem(fromUri);
		}
		return item;
	}

	@Override
	public final String buildFilePath(String fromUri) {
		String filePath = "";
		if(cacheStore != null) {
			filePath = cacheStore.buildFilePath(fromUri);
		}
		return filePath;
	}

	@Override
	public final String getFileName(String fromUri) {
		String fileName = "";
		if(cacheStore != null) {
			fileName = cacheStore.getFileName(fromUri);
		}
		return fileName;
	}

	@Override
	public final String getCacheDirectory() {
		String cacheDir = "";
		if(cacheStore != null) {
			cacheDir = cacheStore.getCacheDirectory();
		}
		return cacheDir;
	}

	@Override
	public final String getFilePath(String fromUri) {
		String filePath = "";
		if(cacheStore != null) {
			filePath = cacheStore.getFilePath(fromUri);
		}
		return filePath;
	}

	@Override
	public final CacheStatus getStatus(String fromUri) {
		CacheStatus status = CacheStatus.NONE;
		if(cacheStore != null) {
			status = cacheStore.getStatus(fromUri);
		}
		return status;
	}

	@Override
	public final boolean isCached(String fromUri) {
		boolean isCached = false;
		if(cacheStore != null) {
			isCached = cacheStore.isCached(fromUri);
		}
		return isCached;
	}

	@Override
	public final boolean containsItem(String fromUri) {
		boolean contains = false;
		if(cacheStore != null) {
			contains = cacheStore.containsItem(fromUri);
		}
		return contains;
	}
	
	/**
	 * Starts AudioCacheLoader for the named file and returns at once; the loaded map arrives later
	 * through AudioCacheLoaderReceiver. Null or empty names, a null store, and a name already
	 * being loaded are ignored, so repeated requests start only one load.
	 */
	final void loadCache(String fileName) {
		if(fileName == null || fileName.length() <= 0 || cacheStore == null) {
			return;
		}
		if(fileName.equals(loadingFileName)) {
    		return;
    	}
	    Intent intent = new Intent(this, AudioCacheLoader.class);
	    intent.putExtra("com.dorvarel.quranworldwide.extra.FILENAME",fileName);
	    loading = true;
	    // The loader receiver compares the returned FILENAME with this field, so it must hold the
	    // requested name or the result is discarded.
	    loadingFileName = fileName;
		startService(intent);
	    // Clearing the pending name here means a later saver result will not start the same load
	    // again.
	    if(fileName.equals(pendingFileName)) {
	    	pendingFileName = "";
	    }
	}
	
	@Override
	public final void setListener(CacheListener listener) {
		this.listener= listener;
	}

	/**
	 * Example: with a.dat loaded, switchCache("b.dat") sets pending to b.dat and saves a.dat; when
	 * the saver reports SAVED, CANCELLED or ERROR for a.dat, b.dat is loaded. Asking for the file
	 * that is already loaded only cancels any pending switch.
	 */
	public final void switchCache(String fileName) {
		if(fileName == null || fileName.length() <= 0) {
			return;
		}
		if(loadedFileName == null || loadedFileName.length() == 0) {
			loadCache(fileName);
	    } else if(!fileName.equals(loadedFileName)) {
	    	// save the current cache first, the pending one is loaded once saving ends
	    	pendingFileName = fileName;
	    	saveCache(loadedFileName);
	    } else {
	    	pendingFileName = "";
	    }
	}
	
	/**
	 * Sends the whole current map to AudioCacheSaver together with the target file name. The cast
	 * means cacheStore must be an AudioCacheMap here, or a ClassCastException is thrown. A second
	 * save of the name already being saved is ignored.
	 */
	private void saveCache(String fileName) {
		if(fileName == null || fileName.length() <=0 || cacheStore == null) {
			return;
		}
		if(fileName.equals(savingFileName)) {
    		return;
    	}
	    Intent intent = new Intent(this, AudioCacheSaver.class);
	    intent.putExtra("com.dorvarel.quranworldwide.extra.AUDIO_CACHE", (AudioCacheMap)cacheStore);
	    intent.putExtra("com.dorvarel.quranworldwide.extra.FILENAME",fileName);
	    saving = true;
	    savingFileName = fileName;
		startService(intent);
	}
	
	/**
	 * Sends a CANCEL only when the item's status is DOWNLOADING, so items in any other status,
	 * QUEUED included, get no cancel request. The downloader's CANCELLED broadcast later sets the
	 * item to CANCELLED through FileDownloaderReceiver.
	 */
	public final void cancelDownload(String fromUri) {
		if(cacheStore == null) {
			return;
		}
		
		if(fromUri == null || fromUri.length() <= 0) {
			return;
		} else {
			CacheStatus status = cacheStore.getStatus(fromUri);
			if (status == CacheStatus.DOWNLOADING) {
			      Intent intent = new Intent("com.dorvarel.quranworldwide.FileDownloader.action.CANCEL", null, getApplicationContext(),
			    		  FileDownloader.class);
			      intent.putExtra("com.dorvarel.quranworldwide.extra.FROM_URI", fromUri);
			      startService(intent);
			}
		}
		return;
	}

    /**
     * Returns true when the file is already cached or a download was started. It returns false for
     * a null store, an empty URI, or no network. When overWrite is false and the file is cached
     * and present, the status becomes READY, ALREADY_IN_CACHE is broadcast with the autoplay flag,
     * and nothing is downloaded.
     */
    public final boolean downloadAudio(String fromUri, boolean overWrite, boolean playAfterDownload) {
    	if(cacheStore == null) {
    		return false;
    	}
    	
 		if(fromUri == null || fromUri.length() <= 0) {
 			return false;
 		}

 		if(!overWrite && cacheStore.isCached(fromUri)) {
			String filePath = cacheStore.getFilePath(fromUri);
			// An item marked cached whose file no longer exists falls through to a fresh download.
			File file = new File(filePath);
			if(file.exists()) {
				cacheStore.setStatus(fromUri,CacheStatus.READY);
		    	Intent intent = new Intent();
		    	intent.setAction("com.dorvarel.quranworldwide.AudioCache.broadcast.ALREADY_IN_CACHE");
		    	intent.addCategory(Intent.CATEGORY_DEFAULT);
		    	intent.putExtra("com.dorvarel.quranworldwide.extra.FROM_URI", fromUri);
		    	intent.putExtra("com.dorvarel.quranworldwide.extra.TO_PATH", filePath);
		    	intent.putExtra("com.dorvarel.quranworldwide.extra.AUTOPLAY", playAfterDownload);
		    	sendBroadcast(intent);
		    	return true;
			}
 		}
		
		boolean networkAvailable = NetworkChecker.isNetworkAvailable();
		// attempt to download 
		if(networkAvailable) {
			// QUEUED holds only until FileDownloader broadcasts DOWNLOADING, which moves the item
			// to DOWNLOADING.
			cacheStore.setStatus(fromUri,CacheStatus.QUEUED);
	    	File dir = new File(cacheStore.getCacheDirectory());
	    	// Creates the cache directory so the downloader can write into it. An existing
	    	// directory is left as it is, and the result is not checked.
	    	dir.mkdirs();
			String filePath = cacheStore.buildFilePath(fromUri);
			// The built path is stored on the item first, and TO_PATH is then read back from the
			// store, so the item and the download target hold the same path.
			cacheStore.setFilePath(fromUri,filePath);
		    Intent intent = new Intent(this, FileDownloader.class);
		    intent.putExtra("com.dorvarel.quranworldwide.extra.FROM_URI",fromUri);
		    intent.putExtra("com.dorvarel.quranworldwide.extra.TO_PATH",cacheStore.getFilePath(fromUri));
		    intent.putExtra("com.dorvarel.quranworldwide.extra.ACCEPT_HEADER","audio/*");
		    intent.putExtra("com.dorvarel.quranworldwide.extra.AUTOPLAY", playAfterDownload);
		    intent.putExtra("com.dorvarel.quranworldwide.extra.OVERWRITE", false);
			ArrayList<String> mimeTypes = new ArrayList<String>();
			mimeTypes.add("text/html");
			intent.putStringArrayListExtra("com.dorvarel.quranworldwide.extra.UNACCEPTABLE_MIME_TYPES", mimeTypes);
			
			startService(intent);
			
			return true;
		} else {
			// No internet connection
			return false;
		}
    }

	/**
	 * Returns false for a null store, an empty URI, no network, or an item not marked cached;
	 * otherwise true. If the file exists, it is deleted on DeleteFileTask, and DeleteCallback
	 * receives the service, URI and path. If the file is missing, the item is reset right away to
	 * not cached and READY.
	 */
	public final boolean deleteAudio(String fromUri) {
		// attempt to delete 
		if(cacheStore == null) {
			return false;
		}
			
		if(fromUri == null || fromUri.length() <= 0) {
			return false;
		}
    
		boolean networkAvailable = NetworkChecker.isNetworkAvailable();
		if(!networkAvailable) {
			return false;
		}

		// No file to delete
		if(cacheStore.isCached(fromUri) == false) {
			return false;
		}
			
		String filePath = cacheStore.getFilePath(fromUri);
		if(filePath == null || filePath.length() <= 0) {
			// A cached item with no stored path is reported as handled, and nothing is changed.
			return true;
		}
			
		File file = new File(filePath);
		if(file.exists()) {
		    DeleteCallback callback = new DeleteCallback(this,fromUri,filePath);
		    DeleteFileTask task = new DeleteFileTask(callback);
		    task.execute(filePath);
		} else {
			cacheStore.setCached(fromUri, false);
			cacheStore.setStatus(fromUri, CacheStatus.READY);
		}
		return true;
	}

	/**
	 * Each broadcast helper sends an implicit broadcast in the DEFAULT category under an
	 * AudioCache action, so listeners tell events apart only by action and extras. Three helpers
	 * share the ERROR action with different extras: broadcastErrorMessage adds ERROR_MESSAGE and
	 * FILE, broadcastErrorFile adds FILE only, and broadcastError sends an empty FILE.
	 */
	final void broadcastDownloaded(String fromUri, String toPath, boolean playAfterDownload) {
		Intent intent = new Intent();
		intent.setAction("com.dorvarel.quranworldwide.AudioCache.broadcast.DOWNLOADED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.dorvarel.quranworldwide.extra.FROM_URI", fromUri);
		intent.putExtra("com.dorvarel.quranworldwide.extra.TO_PATH",  toPath);
		intent.putExtra("com.dorvarel.quranworldwide.extra.AUTOPLAY", playAfterDownload);
    	sendBroadcast(intent);
	}

	final void broadcastErrorMessage(String fromUri, String errorMessage) {
		Intent intent = new Intent();
		intent.setAction("com.dorvarel.quranworldwide.AudioCache.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.dorvarel.quranworldwide.extra.ERROR_MESSAGE", errorMessage);
    	intent.putExtra("com.dorvarel.quranworldwide.extra.FILE", fromUri);
    	sendBroadcast(intent);
	}

	final void broadcastDeleted(String fromUri, String filePath) {
		Intent intent = new Intent();
		intent.setAction("com.dorvarel.quranworldwide.AudioCache.broadcast.DELETED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.dorvarel.quranworldwide.extra.FROM_URI", fromUri);
		intent.putExtra("com.dorvarel.quranworldwide.extra.TO_PATH",  filePath);
    	sendBroadcast(intent);
	}
	
	/**
	 * The URI travels under the FILENAME key, the same key the loader and saver receivers use for
	 * cache file names.
	 */
	final void broadcastCancelled(String fromUri) {
    	Intent intent = new Intent();
    	intent.setAction("com.dorvarel.quranworldwide.AudioCache.broadcast.CANCELLED");
    	intent.addCategory(Intent.CATEGORY_DEFAULT);
    	intent.putExtra("com.dorvarel.quranworldwide.extra.FILENAME", fromUri);
    	sendBroadcast(intent);
	}

	/**
	 * The status is sent as its enum name string and can be turned back with CacheStatus.valueOf.
	 * A null status throws NullPointerException here.
	 */
	final void broadcastStatusChange(String fromUri, CacheStatus status) {
		Intent intent = new Intent();
		intent.setAction("com.dorvarel.quranworldwide.AudioCache.broadcast.STATUS_CHANGE");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.dorvarel.quranworldwide.extra.STATUS", status.name());
		intent.putExtra("com.dorvarel.quranworldwide.extra.FILE", fromUri);
    	sendBroadcast(intent);
	}

	final void broadcastDownloading(String fromUri, String toPath) {
    	Intent intent = new Intent();
    	intent.setAction("com.dorvarel.quranworldwide.AudioCache.broadcast.DOWNLOADING");
    	intent.addCategory(Intent.CATEGORY_DEFAULT);
    	intent.putExtra("com.dorvarel.quranworldwide.extra.FROM_URI", fromUri);
    	intent.putExtra("com.dorvarel.quranworldwide.extra.TO_PATH",  toPath);
    	sendBroadcast(intent);
		
	}

	final void broadcastErrorFile(String fromUri) {
		Intent intent = new Intent();
		intent.setAction("com.dorvarel.quranworldwide.AudioCache.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.dorvarel.quranworldwide.extra.FILE", fromUri);
    	sendBroadcast(intent);
	}

	final void broadcastError() {
		Intent intent = new Intent();
		intent.setAction("com.dorvarel.quranworldwide.AudioCache.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.dorvarel.quranworldwide.extra.FILE", "");
    	sendBroadcast(intent);
	}

	final void broadcastSaved(String fileName) {
		Intent intent = new Intent();
		intent.setAction("com.dorvarel.quranworldwide.AudioCache.broadcast.SAVED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.dorvarel.quranworldwide.extra.FILENAME",fileName);
    	sendBroadcast(intent);
	}

	final void broadcastLoaded(String fileName) {
		Intent intent = new Intent();
		intent.setAction("com.dorvarel.quranworldwide.AudioCache.broadcast.LOADED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.dorvarel.quranworldwide.extra.FILENAME",fileName);
    	sendBroadcast(intent);
	}

	// service connection
	@Override
	public boolean onUnbind(Intent intent) {
		// All clients have unbound with unbindService()
		return true;
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Each bind returns a new ServiceBinder wrapping this service.
		return new ServiceBinder(this);
	}

	/**
	 * Replaces a null store or the shared EMPTY map with a fresh map before attaching the
	 * service's store listener. Each receiver is registered only if its field is still null, and
	 * the saving and loading state is reset along with it, so stale names from before a restart
	 * cannot block new requests.
	 */
	@Override
	public void onCreate() {
		if(cacheStore == null || cacheStore == AudioCacheMap.EMPTY) {
			cacheStore = new AudioCacheMap();
		}
		cacheStore.setListener(new ServiceStoreListener(this));

	    if(downloaderReceiver == null) {
	        // Forwards the downloader's four result broadcasts to FileDownloaderReceiver.
	        IntentFilter filter = new IntentFilter("com.dorvarel.quranworldwide.FileDownloader.broadcast.DOWNLOADED");
	        filter.addAction("com.dorvarel.quranworldwide.FileDownloader.broadcast.DOWNLOADING");
	        filter.addAction("com.dorvarel.quranworldwide.FileDownloader.broadcast.CANCELLED");
	        filter.addAction("com.dorvarel.quranworldwide.FileDownloader.broadcast.ERROR");
	        filter.addCategory(Intent.CATEGORY_DEFAULT);
	        downloaderReceiver = new FileDownloaderReceiver(this);
	        if(downloaderReceiver != null) {
	        	registerAppReceiver(downloaderReceiver, filter);
	        }
	    }

	    if(saverReceiver == null) {
	        IntentFilter filter = new IntentFilter("com.dorvarel.quranworldwide.AudioCacheSaver.broadcast.SAVED");
	        filter.addAction("com.dorvarel.quranworldwide.AudioCacheSaver.broadcast.CANCELLED");
	        filter.addAction("com.dorvarel.quranworldwide.AudioCacheSaver.broadcast.ERROR");
	        filter.addCategory(Intent.CATEGORY_DEFAULT);
	        saverReceiver = new AudioCacheSaverReceiver(this);
	        if(saverReceiver != null) {
	        	registerAppReceiver(saverReceiver, filter);
	        	saving = false;
	        	savingFileName = "";
	        }
	    }

	    if(loaderReceiver == null) {
	        IntentFilter filter = new IntentFilter("com.dorvarel.quranworldwide.AudioCacheLoader.broadcast.LOADED");
	        filter.addAction("com.dorvarel.quranworldwide.AudioCacheLoader.broadcast.CANCELLED");
	        filter.addAction("com.dorvarel.quranworldwide.AudioCacheLoader.broadcast.ERROR");
	        filter.addCategory(Intent.CATEGORY_DEFAULT);
	        loaderReceiver = new AudioCacheLoaderReceiver(this);
	        if(loaderReceiver != null) {
	        	registerAppReceiver(loaderReceiver, filter);
	        	loading = false;
	        	loadingFileName = "";
	        }
	    }
	}

	/**
	 * From API 33 (TIRAMISU), RECEIVER_NOT_EXPORTED keeps these receivers from getting broadcasts
	 * sent by other apps. Older versions have no such flag, so they use the plain call.
	 */
	private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}
	}

	// Unregisters all receivers and saves the loaded cache
	@Override
	public void onDestroy() {
		// The receivers are unregistered, and the saving and loading names cleared, before the
		// final save. With the names cleared, the same-name guard in saveCache cannot skip that
		// save.
		if(downloaderReceiver != null) {
			unregisterReceiver(downloaderReceiver);
			downloaderReceiver = null;
		}
		if(saverReceiver != null) {
			unregisterReceiver(saverReceiver);
			saverReceiver = null;
			saving = false;
			savingFileName = "";
		}
		if(loaderReceiver != null) {
			unregisterReceiver(loaderReceiver);
			loaderReceiver = null;
			loading = false;
			loadingFileName = "";
		}
		// Must run before cacheStore is set to null, because saveCache returns early on a null
		// store. Nothing is saved when no file has been loaded, since saveCache ignores an empty
		// name.
		saveCache(loadedFileName);
		if(cacheStore != null) {
			cacheStore.setListener(null);
		}
		cacheStore = null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The action is compared with equals, so an intent without an action throws
		// NullPointerException.
		String action = intent.getAction();
	    if(action.equals("com.dorvarel.quranworldwide.AudioCache.action.START")) {
	    	// no work for this action
	    } else if(action.equals("com.dorvarel.quranworldwide.AudioCache.action.SAVE_CACHE")) {
	    	String fileName = intent.getStringExtra("com.dorvarel.quranworldwide.extra.FILENAME");
	    	if(fileName == null || fileName.length() == 0) {
	    		// A missing or empty FILENAME falls back to the default cache file, both here and
	    		// for LOAD_CACHE.
	    		fileName = "com.dorvarel.quranworldwide_cache.dat";
	    	}
	    	this.saveCache(fileName);
	    } else if(action.equals("com.dorvarel.quranworldwide.AudioCache.action.LOAD_CACHE")) {
	    	String fileName = intent.getStringExtra("com.dorvarel.quranworldwide.extra.FILENAME");
	    	if(fileName == null || fileName.length() == 0) {
	    		fileName = "com.dorvarel.quranworldwide_cache.dat";
	    	}
	    	this.loadCache(fileName);
	    } else if(action.equals("com.dorvarel.quranworldwide.AudioCache.action.SET_ITEM")) {
	    	// no work for this action
	    } else if(action.equals("com.dorvarel.quranworldwide.AudioCache.action.DOWNLOAD")) {
	    	String fromUri = intent.getStringExtra("com.dorvarel.quranworldwide.extra.FROM_URI");
	    	boolean overWrite = intent.getBooleanExtra("com.dorvarel.quranworldwide.extra.OVERWRITE", false);
	    	boolean playAfterDownload = intent.getBooleanExtra("com.dorvarel.quranworldwide.extra.AUTOPLAY",false);
	    	this.downloadAudio(fromUri, overWrite, playAfterDownload);
	    } else if(action.equals("com.dorvarel.quranworldwide.AudioCache.action.DELETE")) {
	    	String fromUri = intent.getStringExtra("com.dorvarel.quranworldwide.extra.FROM_URI");
	    	this.deleteAudio(fromUri);
	    }
	    
		// START_NOT_STICKY: if the process is killed, the system does not recreate the service
		// unless new start requests are pending.
		return Service.START_NOT_STICKY;
	}

	/**
	 * Applies loader results only when FILENAME equals the service's loadingFileName, so results
	 * for stale or other loads are ignored. CANCELLED and ERROR leave the previous map and
	 * loadedFileName in place; each outcome clears the loading state.
	 */
	public static class AudioCacheLoaderReceiver extends BroadcastReceiver {

		final AudioCacheService service;
	
		public AudioCacheLoaderReceiver(
				AudioCacheService service) {
			super();
			this.service = service;
		}
	
	    @Override
	    public void onReceive(Context context, Intent intent) {
	    	String action = intent.getAction();
    	
	  		if("com.dorvarel.quranworldwide.AudioCacheLoader.broadcast.LOADED".equals(action)) {
	  		   	String fileName = intent.getStringExtra("com.dorvarel.quranworldwide.extra.FILENAME");
	  			if(fileName != null && fileName.equals(service.loadingFileName)) {
	  				service.loadedFileName = fileName;
	  				// The whole store is swapped for the parcelled map, so items downloaded into
	  				// the previous map since it was last saved are not carried over.
	  				service.cacheStore = (AudioCacheMap)intent.getParcelableExtra("com.dorvarel.quranworldwide.extra.AUDIO_CACHE");
	  				if(fileName.equals(service.pendingFileName)) {
	  					service.pendingFileName = "";
	  				}
	  		  	   	// The new map gets a listener before LOADED is broadcast, so clients that
	  		  	   	// react to LOADED read a store that already reports changes.
	  		  	   	service.cacheStore.setListener(new LoaderStoreListener(this));
	  				service.broadcastLoaded(fileName);
	  				service.loading = false;
	  				service.loadingFileName = "";
	  			}
	  		} else if("com.dorvarel.quranworldwide.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
	  		   	String fileName = intent.getStringExtra("com.dorvarel.quranworldwide.extra.FILENAME");
	  			if(fileName != null && fileName.equals(service.loadingFileName)) {
	  				service.broadcastCancelled(fileName);
	  				service.loading = false;
	  				service.loadingFileName = "";
	  			}
	  		} else if("com.dorvarel.quranworldwide.AudioCacheLoader.broadcast.ERROR".equals(action)) {
	  		   	String fileName = intent.getStringExtra("com.dorvarel.quranworldwide.extra.FILENAME");
	  			if(fileName != null && fileName.equals(service.loadingFileName)) {
	  				service.broadcastError();
	  				service.loading = false;
	  				service.loadingFileName = "";
	  			}
	  		}
	    }
	}

	/**
	 * Handles SAVED, CANCELLED and ERROR the same way apart from the broadcast it sends. Each
	 * outcome clears the saving state and then loads the pending file, so a cache switch still
	 * goes ahead when the save fails.
	 */
	public static class AudioCacheSaverReceiver extends BroadcastReceiver {

		final AudioCacheService service;
	
		public AudioCacheSaverReceiver(
				AudioCacheService service) {
			super();
			this.service = service;
		}

		@Override
	    public void onReceive(Context context, Intent intent) {
	    	String action = intent.getAction();
    	
	  		if("com.dorvarel.quranworldwide.AudioCacheSaver.broadcast.SAVED".equals(action)) {
	  		   	String fileName = intent.getStringExtra("com.dorvarel.quranworldwide.extra.FILENAME");
	  			if(fileName != null && fileName.equals(service.savingFileName)) {
	  				service.broadcastSaved(fileName);
	  				service.saving = false;
	  				service.savingFileName = "";
	  		    	if(service.pendingFileName != null && service.pendingFileName.length() > 0) {
	  		    		// loadCache already clears pendingFileName when it matches; the line after
	  		    		// it also covers a pending name that loadCache rejected as already
	  		    		// loading.
	  		    		service.loadCache(service.pendingFileName);
	  		    		service.pendingFileName = "";
	  		    	}
	  			}
  			
	  		} else if("com.dorvarel.quranworldwide.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
	  		   	String fileName = intent.getStringExtra("com.dorvarel.quranworldwide.extra.FILENAME");
	  			if(fileName != null && fileName.equals(service.savingFileName)) {
	  				service.broadcastCancelled(fileName);
	  				service.saving = false;
	  				service.savingFileName = "";
	  		    	if(service.pendingFileName != null && service.pendingFileName.length() > 0) {
	  		    		service.loadCache(service.pendingFileName);
	  		    		service.pendingFileName = "";
	  		    	}
	  			}
  			
	  		} else if("com.dorvarel.quranworldwide.AudioCacheSaver.broadcast.ERROR".equals(action)) {
	  		   	String fileName = intent.getStringExtra("com.dorvarel.quranworldwide.extra.FILENAME");
	  			if(fileName != null && fileName.equals(service.savingFileName)) {
	  				service.broadcastError();
	  				service.saving = false;
	  				service.savingFileName = "";
	  		    	if(service.pendingFileName != null && service.pendingFileName.length() > 0) {
	  		    		service.loadCache(service.pendingFileName);
	  		    		service.pendingFileName = "";
	  		    	}
	  			}
	  		}
	    }

	}

	/**
	 * Maps downloader events onto store items, for URIs the store already contains; unknown URIs
	 * are ignored. This receiver reads service.cacheStore without a null check, which depends on
	 * it being unregistered in onDestroy before the store is set to null.
	 */
	public static class FileDownloaderReceiver extends BroadcastReceiver {

		final AudioCacheService service;
	
		public FileDownloaderReceiver(
				AudioCacheService service) {
			super();
			this.service = service;
		}
	
		@Override
	    public void onReceive(Context context, Intent intent){
	    	String action = intent.getAction();
    	
			   // This check is separate from the else-if chain below, but a DOWNLOADING action
			   // matches none of the later actions, so exactly one branch runs per broadcast.
			   if("com.dorvarel.quranworldwide.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
				   String fromUri = intent.getStringExtra("com.dorvarel.quranworldwide.extra.FROM_URI");
				   if(fromUri != null && fromUri.length() > 0) {
					   if(service.cacheStore.containsItem(fromUri)) {
						   // path the file is downloaded to
						   String filePath = intent.getStringExtra("com.dorvarel.quranworldwide.extra.TO_PATH");
			
						   // set audiofile status downloading
						   service.cacheStore.setStatus(fromUri, CacheStatus.DOWNLOADING);
			   
						   // broadcast audiofile status change
						   service.broadcastDownloading(fromUri, filePath);
					   }
				   }
			   }
		   
			   if("com.dorvarel.quranworldwide.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
				   String fromUri = intent.getStringExtra("com.dorvarel.quranworldwide.extra.FROM_URI");
				   if(fromUri != null && fromUri.length() > 0) {
					   if(service.cacheStore.containsItem(fromUri)) {
						   // cached file
						   String filePath = intent.getStringExtra("com.dorvarel.quranworldwide.extra.TO_PATH");
						   // The cached flag is set before the DOWNLOADED status, so a listener
						   // reacting to the status change already sees the item as cached.
						   service.cacheStore.setCached(fromUri, true);
						   service.cacheStore.setStatus(fromUri,CacheStatus.DOWNLOADED);
						   boolean playAfterDownload = intent.getBooleanExtra("com.dorvarel.quranworldwide.extra.AUTOPLAY", false);
							// broadcast change
							service.broadcastDownloaded(fromUri, filePath,playAfterDownload);
					   }
				   }
			   } else if("com.dorvarel.quranworldwide.FileDownloader.broadcast.CANCELLED".equals(action)) {
				   // A cancelled download only changes the item's status to CANCELLED; this
				   // receiver sends no CANCELLED broadcast of its own.
				   String fromUri = intent.getStringExtra("com.dorvarel.quranworldwide.extra.FROM_URI");
				   if(fromUri != null && fromUri.length() > 0) {
				   if(service.cacheStore.containsItem(fromUri)) {
						   service.cacheStore.setStatus(fromUri,CacheStatus.CANCELLED);
					   }
				   }
			   } else if("com.dorvarel.quranworldwide.FileDownloader.broadcast.ERROR".equals(action)) {
				   // The item is marked ERROR first. An error broadcast follows in either case,
				   // and which helper sends it depends on whether the downloader supplied a
				   // non-empty message.
				   String fromUri = intent.getStringExtra("com.dorvarel.quranworldwide.extra.FROM_URI");
				   if(fromUri != null && fromUri.length() > 0) {
					   if(service.cacheStore.containsItem(fromUri)) {
							   service.cacheStore.setStatus(fromUri,CacheStatus.ERROR);
							   String errorMessage = intent.getStringExtra("com.dorvarel.quranworldwide.extra.ERROR_MESSAGE");
							   if(errorMessage != null && errorMessage.length() > 0) {
								   service.broadcastErrorFile(errorMessage);
							   } else {
								   service.broadcastError();
							   }
					   }
				   }
			   }
		}
	}
}
