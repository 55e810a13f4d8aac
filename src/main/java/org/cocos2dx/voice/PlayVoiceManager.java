/*
 * Plays one voice clip at a time through MediaPlayer on the music stream, from an absolute file
 * path or an app asset. It reports the outcome through VoiceJNIHelp.finishedPlayVoice. The lazily
 * created singleton needs onInitApp first, because it sets mAudioManager, which start, stop and
 * the focus methods all use. start requests transient audio focus, releases any previous player,
 * then builds and starts a new one. Completion, error and stop each release the player, unmute the
 * music stream and abandon focus. mAudioFocus tracks whether focus is held; requests, abandons and
 * the focus-change listener keep it current.
 */
package org.cocos2dx.voice;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.util.Log;

import java.io.FileInputStream;

import org.cocos2dx.lib.Cocos2dxActivity;

public class PlayVoiceManager implements MediaPlayer.OnCompletionListener,MediaPlayer.OnErrorListener {

	private MediaPlayer mPlayer;

	private AudioManager mAudioManager;
	private int mMaxMusicVolume;
	private int mMaxCallVolume;
	private final String TAG = "PlayVoiceManager";
	private static PlayVoiceManager instance;
	/**
	 * Starts as STREAM_RING, but createAndStartPlayer overwrites it with STREAM_MUSIC before each
	 * playback.
	 */
	private int mCurrentAudioStream = AudioManager.STREAM_RING;
	private String filePath;
	private boolean isPlaying = false;
	private int mCachedMusicVolume = -1;
	private int mCachedCallVolume = -1;

	// About audio focus
	private boolean mAudioFocus = false;

	/**
	 * Synchronized so that concurrent first calls create only one instance.
	 */
	public static synchronized PlayVoiceManager getInstance() {
		if (instance == null) {
			instance = new PlayVoiceManager();
		}

		return instance;
	}

	/**
	 * True when Bluetooth A2DP or a wired headset is active.
	 */
	private boolean isHeadsetOn() {
		return mAudioManager.isBluetoothA2dpOn()
				|| mAudioManager.isWiredHeadsetOn();
	}

	/**
	 * A player already in progress is released without a callback, so its finishedPlayVoice never
	 * fires. Playback goes ahead even when focus is not granted. On failure, focus is abandoned,
	 * RECORD_FAIL is reported and false is returned.
	 */
	public boolean start(String path) {
		Log.i(TAG, "start play voice + path" + path);
		requestAudioFocus();
		boolean ret = false;
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}

		try {
			mPlayer = createAndStartPlayer(true, path);
			isPlaying = true;
			ret = true;
		} catch (Exception ex) {
			Log.e(TAG, "PlayVoiceManager start exception " + ex.toString());
			Log.e(TAG, "prepare() failed");
			abandonAudioFocus();
			VoiceJNIHelp
					.finishedPlayVoice(VoiceJNIHelp.RECORDERROR.RECORD_FAIL.getIndex());
		}
		return ret;
	}

	/**
	 * Unmutes the music stream and abandons focus even when no player exists. Unlike completion or
	 * error, it does not call finishedPlayVoice.
	 */
	public void stop() {
		Log.i(TAG, "stop play voice");
		mAudioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
		if (mPlayer != null) {
			if (mPlayer.isPlaying()) {
				mPlayer.stop();
				Log.i(TAG, "Stop sucess");
			}
			mPlayer.release();
			mPlayer = null;
			isPlaying = false;
		}
		abandonAudioFocus();
	}
	
	/**
	 * On any failure the half-built player is released before the exception is rethrown to start,
	 * so nothing leaks.
	 */
	private MediaPlayer createAndStartPlayer(final boolean isLoudSpeaker,
			String dataSourcePath) throws Exception {
		MediaPlayer mp = new MediaPlayer();
		try {
			mCurrentAudioStream = AudioManager.STREAM_MUSIC;
			mp.setAudioStreamType(mCurrentAudioStream);
		
			// absolute paths are files on disk, anything else is an asset
			if (dataSourcePath.startsWith("/")) {
				FileInputStream fis = new FileInputStream(dataSourcePath);
				try {
					mp.setDataSource(fis.getFD());
				} finally {
					// MediaPlayer lets the caller close the descriptor once setDataSource returns,
					// so closing here is fine.
					fis.close();
				}
			} else {
				// openFd works only for assets stored uncompressed in the APK; otherwise it throws
				// and start reports RECORD_FAIL.
				AssetFileDescriptor assetFileDescriptor = Cocos2dxActivity
						.getContext().getAssets().openFd(dataSourcePath);
				try {
					mp.setDataSource(assetFileDescriptor.getFileDescriptor(),
							assetFileDescriptor.getStartOffset(),
							assetFileDescriptor.getLength());
				} finally {
					assetFileDescriptor.close();
				}
			}
			Log.i(TAG, "Build:"
					+ " Brand: " + Build.BRAND + " Device: " + Build.DEVICE
					+ " Hardware: " + Build.HARDWARE + " Host: " + Build.HOST
					+ " ID: " + Build.ID + " Manufacturer: "
					+ Build.MANUFACTURER + " Model: " + Build.MODEL
					+ " Product: " + Build.PRODUCT);

			mp.setOnCompletionListener(this);
			mp.setOnErrorListener(this);

			mp.setVolume(1.0f, 1.0f);
			mp.setLooping(false);
			// prepare is synchronous, so playback begins on this thread as soon as it returns.
			mp.prepare();

			mp.start();
			return mp;
		} catch (Exception e) {
			mp.release();
			throw e;
		}
	}

	public void onInitApp() {
		Log.i(TAG, "onInitApp");
		mAudioManager = (AudioManager) Cocos2dxActivity.getActivity()
				.getSystemService(Context.AUDIO_SERVICE);
		mMaxMusicVolume = mAudioManager
				.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		mMaxCallVolume = mAudioManager
				.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
	}

	public void requestAudioFocus() {
		Log.v(TAG, "requestAudioFocus mAudioFocus = " + mAudioFocus);
		if (!mAudioFocus) {
			// Focus is requested for STREAM_RING while playback uses STREAM_MUSIC. If the request
			// is refused, mAudioFocus stays false.
			int result = mAudioManager
					.requestAudioFocus(afChangeListener,
							AudioManager.STREAM_RING,
							AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
			if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
				mAudioFocus = true;
			} else {
				Log.e(TAG,
						"AudioManager request Audio Focus result = "
								+ result);
			}
		}
	}

	public void abandonAudioFocus() {
		Log.v(TAG, "abandonAudioFocus mAudioFocus = " + mAudioFocus);
		if (mAudioFocus) {
			mAudioManager.abandonAudioFocus(afChangeListener);
			mAudioFocus = false;
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		mAudioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
		Log.i(TAG, "onCompletion");
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
		isPlaying = false;
		abandonAudioFocus();
		// Normal completion is the only path that reports RECORD_SUCESS.
		VoiceJNIHelp.finishedPlayVoice(VoiceJNIHelp.RECORDERROR.RECORD_SUCESS
				.getIndex());
	}
	
	/**
	 * Every loss type clears the flag and every gain type sets it. After a loss, abandonAudioFocus
	 * therefore skips calling the manager.
	 */
	AudioManager.OnAudioFocusChangeListener afChangeListener = new AudioManager.OnAudioFocusChangeListener() {
		public void onAudioFocusChange(int focusChange) {
			switch (focusChange) {
			case AudioManager.AUDIOFOCUS_LOSS:
				mAudioFocus = false;
				break;
			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
				mAudioFocus = false;
				break;
			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
				mAudioFocus = false;
				break;
			case AudioManager.AUDIOFOCUS_GAIN:
				Log.i(TAG, "AudioFocusChange AUDIOFOCUS_GAIN");
				mAudioFocus = true;
				break;
			case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
				Log.i(TAG, "AudioFocusChange AUDIOFOCUS_GAIN_TRANSIENT");
				mAudioFocus = true;
				break;
			case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK:
				Log.i(TAG,
						"AudioFocusChange AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK");
				mAudioFocus = true;
				break;
			default:
				Log.i(TAG, "AudioFocusChange focus = " + focusChange);
				break;
			}
		}
	};

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		Log.i(TAG, "onError + what :" + what + " extra : " + extra);

		 mAudioManager.setStreamMute(AudioManager.STREAM_MUSIC,
		 false);
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
		isPlaying = false;
		abandonAudioFocus();
		VoiceJNIHelp
				.finishedPlayVoice(VoiceJNIHelp.RECORDERROR.RECORD_FAIL.getIndex());
		// Returning false makes MediaPlayer call onCompletion next. That finds mPlayer already
		// null, and then also reports RECORD_SUCESS.
		return false;
	}
}
