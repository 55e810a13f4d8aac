/*
 * Turns a GCM push into a single notification. A data bundle with no "message" entry is ignored;
 * otherwise the text becomes the notification body, the app name its title, and a tap opens
 * Invader.
 */
package org.cocos2dx.androidPush;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.gcm.GcmListenerService;
import com.mozat.invader.R;

import org.cocos2dx.invader.Invader;

/** Shows each pushed message as a notification that opens the game. */
public class MyGcmListenerService extends GcmListenerService {
	/**
	 * A fixed id, so each new push replaces the notification already shown instead of adding
	 * another.
	 */
	static final int NOTIFICATION_ID = 1;

	@Override
	public void onMessageReceived(String from, Bundle data) {
		String message = data.getString("message");
		if (message == null) {
			return;
		}
		Intent intent = new Intent(this, Invader.class);
		// CLEAR_TOP brings an Invader already in the task to the front instead of stacking a
		// second one.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// FLAG_UPDATE_CURRENT reuses the one pending intent for request code 0 and refreshes its
		// extras.
		PendingIntent open = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		Notification notification = new Notification.Builder(this)
				.setSmallIcon(android.R.drawable.stat_notify_chat)
				.setContentTitle(getString(R.string.app_name))
				.setContentText(message)
				.setAutoCancel(true)
				.setContentIntent(open)
				.build();
		NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		manager.notify(NOTIFICATION_ID, notification);
	}
}
