/*
 * Robolectric shadows replace the two native methods, so every call the Java side makes to the
 * game lands in received as "key data". start, await and has let tests launch Invader and then
 * look for those entries.
 */
package org.cocos2dx.nativelib;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.cocos2dx.invader.Invader;
import org.cocos2dx.voice.VoiceJNIHelp;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Plays the native game's part: records what the Java side hands to it (robolectric.properties). */
public class Game {
	/**
	 * Synchronized because entries may be added from other threads while tests read; iterating
	 * still takes the explicit lock below.
	 */
	static final List<String> received = Collections.synchronizedList(new ArrayList<String>());

	@Implements(LibFuns.class)
	public static class ShadowLibFuns {
		@Implementation
		protected static void sendNotification(String key, String data) {
			received.add(key + " " + data);
		}
	}

	@Implements(VoiceJNIHelp.class)
	public static class ShadowVoiceJNIHelp {
		@Implementation
		protected static void finishedPlayVoice(int result) {
			received.add("finishedPlayVoice " + result);
		}
	}

	/** Launches Invader as Android does: create, start, resume, and its window shown. */
	static Invader start() {
		// Clears entries from earlier launches so later lookups see only this one.
		received.clear();
		return Robolectric.buildActivity(Invader.class).create().start().resume().visible().get();
	}

	/** Runs the main looper until the game has been handed a notification whose key is given. */
	static String await(String key) throws InterruptedException {
		// Up to 500 passes of idling and a 10 ms sleep, about 5 seconds in all, before the test
		// fails.
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			synchronized (received) {
				for (String s : received) {
					if (s.startsWith(key + " ")) {
						// Removed once matched, so a second await for the same key waits for a
						// second notification.
						received.remove(s);
						// Strips the key and the space: "CR x" with key "CR" gives "x".
						return s.substring(key.length() + 1);
					}
				}
			}
			Thread.sleep(10);
		}
		throw new AssertionError("the game was not handed " + key + "; it has " + received);
	}

	/** Whether the game has been handed a notification whose key is given, with the main looper run. */
	static boolean has(String key) {
		// Unlike await, checks once and leaves any matching entry in place.
		shadowOf(Looper.getMainLooper()).idle();
		synchronized (received) {
			for (String s : received) {
				if (s.startsWith(key + " ")) {
					return true;
				}
			}
		}
		return false;
	}
}
