/*
 * Turns the broadcast result code of an SMS send into a small JSON result for the game.
 */
package org.cocos2dx.invader;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.cocos2dx.nativelib.LibFuns;

/** Hands the game the result of an SMS that JavaLibFuns.sendSms sent: 0 sent, -1 failed. */
public class MyServiceReceiver extends BroadcastReceiver {
	public static final String SMS_SEND_ACTION = "org.cocos2dx.invader.SMS_SEND_ACTION";
	public static final String SMS_SEND_RESULT = "SmsSendResult";

	@Override
	public void onReceive(Context context, Intent intent) {
		// Any code other than RESULT_OK counts as failed, giving {"result":-1}.
		boolean sent = getResultCode() == Activity.RESULT_OK;
		LibFuns.sendNotificationSafe(SMS_SEND_RESULT, "{\"result\":" + (sent ? 0 : -1) + "}");
	}
}
