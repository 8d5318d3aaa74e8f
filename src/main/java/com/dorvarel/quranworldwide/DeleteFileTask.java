package com.dorvarel.quranworldwide;

import android.os.AsyncTask;

import java.io.File;

/**
 * Deletes a cache file off the main thread and hands the outcome to its callback.
 */
public class DeleteFileTask extends AsyncTask<String, Void, Boolean> {

	final DeleteCallback callback;

	public DeleteFileTask(DeleteCallback callback) {
		this.callback = callback;
	}

	@Override
	protected Boolean doInBackground(String... paths) {
		return new File(paths[0]).delete();
	}

	@Override
	protected void onPostExecute(Boolean deleted) {
		callback.onDeleteDone(deleted);
	}
}
