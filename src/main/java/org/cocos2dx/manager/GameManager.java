/*
 * Routes a login request by type: "google" starts the Google API connection and asks JavaLibFuns
 * to check it, and any other type is answered at once.
 */
package org.cocos2dx.manager;

import android.util.Log;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.nativelib.JavaLibFuns;
import org.cocos2dx.nativelib.LibFuns;

/**
 * Signs in with the account type the game names. Google Play Games is the only sign-in in this
 * build; any other type (Facebook among them) answers r = -1.
 */
public class GameManager {
	public static final String LOGIN_GOOGLE = "google";

	private static final GameManager instance = new GameManager();

	public static GameManager getInstance() {
		return instance;
	}

	public void doLogin(String type, String needfb) {
		// equalsIgnoreCase also matches "Google" or "GOOGLE", and a null type falls to the else
		// branch. The cast requires the shared activity to be a Cocos2dxActivity that has finished
		// onCreate.
		if (LOGIN_GOOGLE.equalsIgnoreCase(type)) {
			((Cocos2dxActivity) Cocos2dxActivity.getActivity()).googleApiClientConnect();
			JavaLibFuns.isGoogleConnect(type, needfb);
		} else {
			Log.d("GameManager", "no sign-in for type " + type + ", needfb=" + needfb);
			LibFuns.sendNotificationSafe("notification_isConnectThirdAccount", "{\"r\":-1}");
		}
	}
}
