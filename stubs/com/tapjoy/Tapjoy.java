package com.tapjoy;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.Hashtable;

/**
 * Stand-in for the Tapjoy SDK, which is not served here (there is no ad server): connecting
 * succeeds, placements have no content, and activity start and stop are logged.
 */
public class Tapjoy {
	static final String TAG = "Tapjoy";

	public static void setGcmSender(String senderId) {
		Log.d(TAG, "GCM sender " + senderId);
	}

	public static void connect(Context context, String sdkKey, Hashtable<String, Object> flags, TJConnectListener listener) {
		Log.d(TAG, "connected with key " + sdkKey);
		// In this stub success comes at once, on the caller's thread, unlike Tapjoy, which
		// connects over the network and calls back later.
		listener.onConnectSuccess();
	}

	public static void setDebugEnabled(boolean enabled) {
		Log.d(TAG, "debug " + enabled);
	}

	public static void onActivityStart(Activity activity) {
		Log.d(TAG, "activity start " + activity.getClass().getSimpleName());
	}

	public static void onActivityStop(Activity activity) {
		Log.d(TAG, "activity stop " + activity.getClass().getSimpleName());
	}

	public static TJPlacement getPlacement(String name, TJPlacementListener listener) {
		return new TJPlacement(name, listener);
	}
}
