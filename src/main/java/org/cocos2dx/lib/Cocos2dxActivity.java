/*
 * onCreate records this instance as the shared activity and then builds the wrappers in order:
 * voice, OneStore, Tapjoy, the community SDK and the Google API client. The static getters return
 * null until onCreate has run. Tapjoy follows onStart and onStop, and the OneStore plugin is
 * released in onDestroy. LiveOps shows only when both the static logo flag and the per-instance
 * switch allow it.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.naver.glink.CafeSdkWrapper;
import com.onestore.OneStoreWrapper;
import com.tapjoy.TapjoyWrapper;

import org.cocos2dx.voice.PlayVoiceManager;

/**
 * The game's engine activity. The cocos2d-x GL view and renderer are not rebuilt here, so it shows
 * no game surface: it keeps the running activity and starts, stops and hands on to the wrappers of
 * the store, LiveOps, community, voice and Google Play Games.
 */
public abstract class Cocos2dxActivity extends Activity implements View.OnClickListener {
	private static final String LIVEOPS_PLACEMENT = "LiveOps";

	/**
	 * Overwritten by each new instance's onCreate and never cleared, so it names the most recently
	 * created activity.
	 */
	private static Cocos2dxActivity sActivity;
	private static OneStoreWrapper sOneStore;
	/**
	 * Static, so once set it stays true for the life of the process, across activity instances.
	 */
	private static boolean sLiveOpsCanShow = false;

	private TapjoyWrapper mTapjoy;
	private boolean mLiveOpsEnabled = true;
	private GoogleApiClient mGoogleApiClient;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sActivity = this;
		PlayVoiceManager.getInstance().onInitApp();

		sOneStore = new OneStoreWrapper();
		sOneStore.init(this);

		// connectToTapjoy reads getContext, so sActivity must already be assigned above.
		mTapjoy = new TapjoyWrapper();
		mTapjoy.connectToTapjoy();

		CafeSdkWrapper.sdkInitialize();

		mGoogleApiClient = new GoogleApiClient.Builder(this).build();
	}

	@Override
	protected void onStart() {
		super.onStart();
		mTapjoy.onActivityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		mTapjoy.onActivityStop(this);
	}

	@Override
	protected void onDestroy() {
		// The plugin is exited before the superclass's onDestroy runs.
		sOneStore.onActivityStop(this);
		super.onDestroy();
	}

	public static Context getContext() {
		return sActivity;
	}

	public static Activity getActivity() {
		return sActivity;
	}

	public static OneStoreWrapper getOneStore() {
		return sOneStore;
	}

	/** The logo has been shown: LiveOps may now be shown. */
	public static void setLiveOpsCanShow() {
		sLiveOpsCanShow = true;
	}

	public void enableLiveOps(boolean isOpen) {
		mLiveOpsEnabled = isOpen;
	}

	/**
	 * Does nothing when either flag is off; the result of requestPlacement is not checked.
	 */
	public void showLiveOps() {
		if (sLiveOpsCanShow && mLiveOpsEnabled) {
			mTapjoy.requestPlacement(LIVEOPS_PLACEMENT);
		}
	}

	public void googleApiClientConnect() {
		mGoogleApiClient.connect();
	}

	public void googleApiClientUnConnect() {
		mGoogleApiClient.disconnect();
	}

	public boolean isGoogleConnected() {
		return mGoogleApiClient.isConnected();
	}

	/**
	 * Needs a connected client; googleApiClientConnect only starts an asynchronous connection.
	 */
	public String getGoogleAccount() {
		return Games.getCurrentAccountName(mGoogleApiClient);
	}

	public void unlockAchievement(String id) {
		Games.Achievements.unlock(mGoogleApiClient, id);
	}
}
