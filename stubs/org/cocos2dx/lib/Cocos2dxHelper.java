/*
 * Tasks run on the main looper here, whereas the real engine queues them on its GL surface view's
 * render thread.
 */
package org.cocos2dx.lib;

import android.os.Handler;
import android.os.Looper;
import android.os.Process;

/**
 * Stand-in for the cocos2d-x engine's helper (the engine is not rebuilt): only the members the
 * Java side calls. There is no GL thread here, so its tasks run on the main thread.
 */
public class Cocos2dxHelper {
	private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

	public static void terminateProcess() {
		Process.killProcess(Process.myPid());
	}

	public static void runOnGLThread(Runnable task) {
		sMainHandler.post(task);
	}
}
