package com.dorvarel.quranworldwide;

import android.os.AsyncTask;

/**
 * Type of Radio56617's trackInfoTask, which onStop cancels and nothing assigns
 */
public abstract class InfoFetchTask extends AsyncTask<Object, Void, Object>
{
}
