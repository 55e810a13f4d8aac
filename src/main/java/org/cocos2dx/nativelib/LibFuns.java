/*
 * Native entry points into the game, with a wrapper that queues the notification call onto the GL
 * thread.
 */
package org.cocos2dx.nativelib;

import org.cocos2dx.lib.Cocos2dxHelper;

/** What the Java side hands to the game. */
public class LibFuns {
	public static native void sendNotification(String key, String data);

	/** Hands the notification to the game on the game's own thread. */
	public static void sendNotificationSafe(final String key, final String data) {
		// Returns at once; the native call happens later, when the GL thread runs the queued task.
		Cocos2dxHelper.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				sendNotification(key, data);
			}
		});
	}
}
