/*
 * Declares the native callback for playback results and the result codes: 0 for success and 1 for
 * failure.
 */
package org.cocos2dx.voice;

/** Voice results handed to the game. */
public class VoiceJNIHelp {
	public enum RECORDERROR {
		RECORD_SUCESS(0), RECORD_FAIL(1);

		private final int index;

		RECORDERROR(int index) {
			this.index = index;
		}

		public int getIndex() {
			return index;
		}
	}

	public static native void finishedPlayVoice(int result);
}
