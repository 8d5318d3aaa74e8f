/*
 * Shows the podcast settings screen built from the podcast_prefs XML and keeps the
 * default-play-mode list's summary showing its chosen entry. getDefaultPlayMode lets other code
 * read that same DEFAULT_PLAY_MODE value from the default shared preferences as a PlayerType.
 * While the screen is in the foreground, from onResume to onPause, the activity listens for
 * preference changes and copies any changed list preference's entry into its summary.
 */
package com.dorvarel.quranworldwide;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockPreferenceActivity;

public class PodcastPreferences extends SherlockPreferenceActivity 
	implements SharedPreferences.OnSharedPreferenceChangeListener {
	
	private ListPreference playModePreference;

	/**
	 * Falls back to STREAM when there are no preferences or the key was never written. A stored
	 * string must be a PlayerType constant name, because valueOf throws for anything else.
	 */
	public static PlayerType getDefaultPlayMode(Context context) {

		PlayerType playMode = PlayerType.STREAM;
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

		if (prefs != null) {

			String prefName = "DEFAULT_PLAY_MODE";

			String defaultPlayModeStr = PlayerType.STREAM.name();
			if (prefs.contains(prefName)) {

				String playModeStr = prefs.getString(prefName, defaultPlayModeStr);
				if (playModeStr != null) {
					playMode = PlayerType.valueOf(playModeStr);
				}
			}
		}
		
		return playMode;
	}

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.podcast_prefs);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {

        	ThemeHelper.setupActionBar(actionBar, true, false);
        	ThemeHelper.setTitle(actionBar, getString(R.string.app_name));        	
            actionBar.setHomeButtonEnabled(false);
        }
        
        // findPreference only finds this entry after addPreferencesFromResource has built the
        // screen, so this lookup must stay below that call.
        playModePreference = (ListPreference) getPreferenceScreen().findPreference(
        	"DEFAULT_PLAY_MODE");
    }

    @Override
    protected void onResume() {
    	super.onResume();

    	// The summary is set again on each resume because changes made while the activity was
    	// paused happen while no listener is registered.
    	playModePreference.setSummary(playModePreference.getEntry().toString());

    	final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

    	if (prefs != null) {
    		prefs.registerOnSharedPreferenceChangeListener(this);
    	}
    }
    
    @Override
    protected void onPause() {
    	super.onPause();

    	final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

    	if (prefs != null) {
    		prefs.unregisterOnSharedPreferenceChangeListener(this);
    	}
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        ActivityLifecycleHelper.onActivityStop(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {

        Preference pref = findPreference(key);

        if (pref instanceof ListPreference) {
            ListPreference listPref = (ListPreference ) pref;
            pref.setSummary(listPref.getEntry());
        }
    }
}
