package com.dorvarel.quranworldwide;

import android.app.IntentService;
import android.content.Intent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

/**
 * Downloads FROM_URI to TO_PATH on its worker thread, one request at a time, asking with
 * ACCEPT_HEADER as the Accept header and refusing an answer of one of UNACCEPTABLE_MIME_TYPES.
 * Broadcasts DOWNLOADING, then DOWNLOADED with AUTOPLAY, CANCELLED or ERROR with ERROR_MESSAGE.
 * A file left unfinished by a cancel or an error is deleted.
 */
public class FileDownloader extends IntentService {

	/**
	 * Volatile because onStartCommand sets cancelled on the main thread while onHandleIntent
	 * downloads downloadingUri on the worker thread.
	 */
	private volatile String downloadingUri;
	private volatile boolean cancelled;

	public FileDownloader() {
		super("FileDownloader");
	}

	/**
	 * A CANCEL is handled here, on the main thread, because queued intents only reach
	 * onHandleIntent after the running download ends. It is still queued, where it does nothing,
	 * so the service stops after it as after any other request.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if(intent != null && "com.dorvarel.quranworldwide.FileDownloader.action.CANCEL".equals(intent.getAction())) {
			String fromUri = intent.getStringExtra("com.dorvarel.quranworldwide.extra.FROM_URI");
			if(fromUri != null && fromUri.equals(downloadingUri)) {
				cancelled = true;
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if("com.dorvarel.quranworldwide.FileDownloader.action.CANCEL".equals(intent.getAction())) {
			return;
		}
		String fromUri = intent.getStringExtra("com.dorvarel.quranworldwide.extra.FROM_URI");
		String toPath = intent.getStringExtra("com.dorvarel.quranworldwide.extra.TO_PATH");
		ArrayList<String> unacceptable = intent.getStringArrayListExtra("com.dorvarel.quranworldwide.extra.UNACCEPTABLE_MIME_TYPES");
		cancelled = false;
		downloadingUri = fromUri;

		Intent result = new Intent("com.dorvarel.quranworldwide.FileDownloader.broadcast.CANCELLED");
		result.addCategory(Intent.CATEGORY_DEFAULT);
		result.putExtra("com.dorvarel.quranworldwide.extra.FROM_URI", fromUri);
		result.putExtra("com.dorvarel.quranworldwide.extra.TO_PATH", toPath);
		try {
			URLConnection connection = new URL(fromUri).openConnection();
			connection.setRequestProperty("Accept", intent.getStringExtra("com.dorvarel.quranworldwide.extra.ACCEPT_HEADER"));
			InputStream in = connection.getInputStream();
			try {
				String mimeType = connection.getContentType();
				if(mimeType != null && unacceptable != null && unacceptable.contains(mimeType.split(";")[0].trim())) {
					throw new IOException("Unacceptable MIME type: " + mimeType);
				}
				Intent downloading = new Intent(result).setAction("com.dorvarel.quranworldwide.FileDownloader.broadcast.DOWNLOADING");
				sendBroadcast(downloading);
				if(write(in, new File(toPath))) {
					result.setAction("com.dorvarel.quranworldwide.FileDownloader.broadcast.DOWNLOADED");
					result.putExtra("com.dorvarel.quranworldwide.extra.AUTOPLAY", intent.getBooleanExtra("com.dorvarel.quranworldwide.extra.AUTOPLAY", false));
				}
			} finally {
				in.close();
			}
		} catch(IOException e) {
			result.setAction("com.dorvarel.quranworldwide.FileDownloader.broadcast.ERROR");
			result.putExtra("com.dorvarel.quranworldwide.extra.ERROR_MESSAGE", e.getMessage());
		}
		downloadingUri = null;
		sendBroadcast(result);
	}

	/**
	 * Copies the answer to the file until it ends or the download is cancelled. Returns true when
	 * the whole answer was written; otherwise the file is deleted.
	 */
	private boolean write(InputStream in, File file) throws IOException {
		boolean written = false;
		OutputStream out = new FileOutputStream(file);
		try {
			byte[] buffer = new byte[8192];
			for(int n; !cancelled && (n = in.read(buffer)) > 0; ) {
				out.write(buffer, 0, n);
			}
			written = !cancelled;
		} finally {
			out.close();
			if(!written) {
				file.delete();
			}
		}
		return written;
	}
}
