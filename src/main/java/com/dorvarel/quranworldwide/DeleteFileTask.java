package com.dorvarel.quranworldwide;

import android.os.AsyncTask;

/** Stub: issue 5 is open. */
public class DeleteFileTask extends AsyncTask<String, Void, Boolean> {
	public DeleteFileTask(DeleteCallback callback) { throw new UnsupportedOperationException("issue open"); }
	@Override
	protected Boolean doInBackground(String... paths) { throw new UnsupportedOperationException("issue open"); }
}
