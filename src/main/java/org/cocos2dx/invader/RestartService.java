/*
 * Waits RESTART_DELAY_MS on the main looper, then starts Invader in a new task and stops itself.
 */
package org.cocos2dx.invader;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

/** Runs in a process of its own: opens Invader again a moment after the game's process ends. */
public class RestartService extends Service {
	static final long RESTART_DELAY_MS = 1000;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				Intent start = new Intent(RestartService.this, Invader.class);
				// NEW_TASK is needed because the start comes from a service, not from an activity.
				start.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(start);
				stopSelf();
			}
		}, RESTART_DELAY_MS);
		// Not sticky, so if this service's process dies before the delay ends, the restart is
		// dropped.
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
