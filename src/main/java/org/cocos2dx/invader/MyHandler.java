/*
 * Each method only posts a Runnable and returns at once. The dialog is built when the main looper
 * runs that Runnable, using whatever Invader.act holds at that moment.
 */
package org.cocos2dx.invader;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import org.cocos2dx.nativelib.LibFuns;

/** Shows the game's dialogs on Invader.act; the game calls from its own thread. */
public class MyHandler extends Handler {
	public static final String CONFIRM_RESULT = "ConfirmDialogResult";

	public MyHandler() {
		// Binding to the main looper makes post run the dialog code on the UI thread, whatever
		// thread builds this handler.
		super(Looper.getMainLooper());
	}

	public void showAlertDialog(final String title, final String message) {
		post(new Runnable() {
			@Override
			public void run() {
				// OK has no listener, so this alert sends nothing back to the game.
				new AlertDialog.Builder(Invader.act)
						.setTitle(title)
						.setMessage(message)
						.setPositiveButton("OK", null)
						.show();
			}
		});
	}

	/** OK hands the game data1, Cancel data2. */
	public void showConfirmDialog(final String title, final String message, final String data1, final String data2) {
		post(new Runnable() {
			@Override
			public void run() {
				// Not cancelable, so back or a touch outside cannot close it; one of the two
				// answers always reaches the game under CONFIRM_RESULT.
				new AlertDialog.Builder(Invader.act)
						.setTitle(title)
						.setMessage(message)
						.setCancelable(false)
						.setPositiveButton("OK", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								LibFuns.sendNotificationSafe(CONFIRM_RESULT, data1);
							}
						})
						.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								LibFuns.sendNotificationSafe(CONFIRM_RESULT, data2);
							}
						})
						.show();
			}
		});
	}
}
