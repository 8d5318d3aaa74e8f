package com.dorvarel.quranworldwide;

import android.os.AsyncTask;

/** Stub: issue 3 is open. */
public abstract class AudioLoadTask<P> extends AsyncTask<P, Void, Object> {
}
