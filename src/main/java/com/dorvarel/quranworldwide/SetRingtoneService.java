package com.dorvarel.quranworldwide;

import android.app.IntentService;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Copies an audio item into the shared storage folder of its sound type and sets the copy as the
 * default ringtone, notification sound or alarm sound, one request at a time on a worker thread.
 * Broadcasts RINGTONE_SET when done, or ERROR when the copy or the setting fails.
 */
public class SetRingtoneService extends IntentService {

	public SetRingtoneService() {
		super("SetRingtoneService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {

		final AudioItem item = intent.getParcelableExtra("com.dorvarel.quranworldwide.SetRingtoneService.AUDIO_ITEM");
		final String folder = intent.getStringExtra("com.dorvarel.quranworldwide.SetRingtoneService.AUDIO_FOLDER");
		final int type = intent.getIntExtra("com.dorvarel.quranworldwide.SetRingtoneService.RINGTONE_TYPE",
			RingtoneManager.TYPE_RINGTONE);
		String action = "com.dorvarel.quranworldwide.SetRingtoneService.ERROR";

		try {
			final File dir = Environment.getExternalStoragePublicDirectory(
				(type == RingtoneManager.TYPE_NOTIFICATION) ? Environment.DIRECTORY_NOTIFICATIONS :
				(type == RingtoneManager.TYPE_ALARM) ? Environment.DIRECTORY_ALARMS :
				Environment.DIRECTORY_RINGTONES);
			final File file = new File(dir, Uri.parse(item.getUri()).getLastPathSegment());

			// A LOCAL item is an asset under the playlist folder, any other is read from its uri.
			try (InputStream in = item.isLocal() ?
					getAssets().open(folder + "/" + item.getUri()) : new URL(item.getUri()).openStream()) {

				dir.mkdirs();
				try (OutputStream out = new FileOutputStream(file)) {
					final byte[] buffer = new byte[8192];
					int count;

					while ((count = in.read(buffer)) > 0)
						out.write(buffer, 0, count);
				}
			}

			RingtoneManager.setActualDefaultRingtoneUri(this, type, Uri.fromFile(file));
			action = "com.dorvarel.quranworldwide.SetRingtoneService.RINGTONE_SET";
		}
		catch (IOException | RuntimeException ex) {
			// A RuntimeException is how the setting fails, e.g. a SecurityException when the app
			// may not write the system settings.
			ex.printStackTrace();
		}

		final Intent result = new Intent(action);
		result.addCategory(Intent.CATEGORY_DEFAULT);
		sendBroadcast(result);
	}
}
