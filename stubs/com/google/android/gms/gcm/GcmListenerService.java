package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

/**
 * Stand-in for GCM's listener service (play-services-gcm is not served, and the push server is not
 * rebuilt): a RECEIVE intent's extras are handed to onMessageReceived, with its "from" apart.
 */
public abstract class GcmListenerService extends Service {
	public static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && ACTION_RECEIVE.equals(intent.getAction()) && intent.getExtras() != null) {
			Bundle data = new Bundle(intent.getExtras());
			String from = data.getString("from");
			data.remove("from");
			// This is called on the thread running onStartCommand, the main thread, unlike GCM,
			// which calls onMessageReceived on a background thread.
			onMessageReceived(from, data);
		}
		return START_STICKY;
	}

	public void onMessageReceived(String from, Bundle data) {
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
