package com.appsflyer;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/** Stand-in for the AppsFlyer attribution SDK, which is not served here: events are logged. */
public class AppsFlyerLib {
	public static void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
		Log.i("AppsFlyer", "event " + eventName + " " + eventValues);
	}
}
