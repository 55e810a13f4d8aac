package org.cocos2dx.nativelib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.cocos2dx.Utils.MD5;
import org.cocos2dx.invader.Invader;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.net.Communicator;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class InvaderTest {
	private static final String CHEAT_FILE = "BULIDING_13";

	@After
	public void tearDown() {
		ShadowProcess.clearKilledProcesses();
	}

	@Test
	public void startJoinsTheWrappersAndStartsThePumpThread() throws Exception {
		Invader act = Game.start();
		assertSame(act, Invader.act);
		assertSame(act, Cocos2dxActivity.getActivity());
		assertNotNull(Cocos2dxActivity.getBrisaRel());
		Communicator.getInstance().addDisconnection("http://127.0.0.1:1/start");
		assertEquals("{\"url\":\"http:\\/\\/127.0.0.1:1\\/start\"}", Game.await(Communicator.NET_DISCONNECTED));
	}

	private static void runningProcesses(String... names) {
		ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.RunningAppProcessInfo[] infos = new ActivityManager.RunningAppProcessInfo[names.length];
		for (int i = 0; i < names.length; i++) {
			infos[i] = new ActivityManager.RunningAppProcessInfo(names[i], 1000 + i, null);
		}
		shadowOf(am).setProcesses(Arrays.asList(infos));
	}

	/** The cheat list format that decryptConfig reads. */
	private static byte[] encode(String list) {
		byte[] plain = list.getBytes();
		byte[] out = Arrays.copyOf(plain, plain.length + 16);
		byte[] check = new byte[16];
		for (int i = 0; i < plain.length; i++) {
			out[i] = (byte) (plain[i] + CHEAT_FILE.charAt(i % CHEAT_FILE.length()));
			check[i % 16] ^= out[i];
		}
		StringBuilder hex = new StringBuilder();
		for (byte b : check) {
			hex.append(Integer.toHexString(b & 0xff));
		}
		System.arraycopy(new MD5().getHash("examplecorp" + hex + "invader"), 0, out, plain.length, 16);
		return out;
	}

	private static void download(byte[] content) throws Exception {
		File file = new File(Environment.getExternalStorageDirectory(),
				"Android/data/com.mozat.invader/files/com.mozat.invader/resource1/config/" + CHEAT_FILE);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), content);
	}

	@Test
	public void shippedCheatListShowsTheAlertWhoseOkEndsTheProcess() {
		runningProcesses("cn.maocai.gamekiller");
		Game.start();
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(RuntimeEnvironment.getApplication().getString(com.mozat.invader.R.string.you_are_hacker),
				shadowOf(alert).getMessage().toString());
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));
		alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void downloadedCheatListIsUsedAndATamperedOneRefused() throws Exception {
		runningProcesses("com.example.cheat");
		byte[] list = encode("com.example.other\ncom.example.cheat\n");
		download(list);
		Game.start();
		assertNotNull(ShadowAlertDialog.getLatestAlertDialog());

		ShadowAlertDialog.reset();
		list[3]++;
		download(list);
		Game.start();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
