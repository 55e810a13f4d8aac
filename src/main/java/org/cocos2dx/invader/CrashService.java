/*
 * Dumps the logcat buffer and hands it to the game under CRASH_REPORT. IsReportCrash is set after
 * a successful send, so later starts skip the dump until something resets the flag, which
 * Invader.CrashReport does before starting the service.
 */
package org.cocos2dx.invader;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.cocos2dx.nativelib.LibFuns;

/** Hands this run's log (cleared in Invader.onCreate) to the game once, then stops. */
public class CrashService extends Service {
	public static final String CRASH_REPORT = "CrashReport";
	public static boolean IsReportCrash = false;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (!IsReportCrash) {
			try {
				// -d dumps the current buffer and exits, so the read loop below ends at end of
				// stream.
				Process logcat = Runtime.getRuntime().exec(new String[] {"logcat", "-d"});
				InputStream in = logcat.getInputStream();
				ByteArrayOutputStream log = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				int len;
				while ((len = in.read(buf)) != -1) {
					log.write(buf, 0, len);
				}
				in.close();
				LibFuns.sendNotificationSafe(CRASH_REPORT, log.toString());
				// Set only after a successful read, so an IOException leaves the report to be
				// tried on a later start.
				IsReportCrash = true;
			} catch (IOException e) {
				Log.e("CrashService", "logcat can't run, no crash report", e);
			}
		}
		// Stops on every path, whether or not a report was sent.
		stopSelf();
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
