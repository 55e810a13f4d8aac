/*
 * Robolectric tests that launch Invader and check what it sets up and what reaches the game
 * through Game. They cover the pump thread and network disconnections, the cheat-list check
 * against running processes, dialogs, intents, permissions, push, crash reports and restart. Each
 * test starts a fresh Invader with Game.start. tearDown clears the record of killed processes that
 * the cheat and restart tests assert on.
 */
package org.cocos2dx.nativelib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.Manifest;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.lang.management.ThreadMXBean;
import java.net.InetAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import org.cocos2dx.Utils.MD5;
import com.google.android.gms.gcm.GcmListenerService;

import org.cocos2dx.androidPush.MyGcmListenerService;
import org.cocos2dx.invader.CrashService;
import org.cocos2dx.invader.Invader;
import org.cocos2dx.invader.MyHandler;
import org.cocos2dx.invader.RestartService;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.net.Communicator;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class InvaderTest {
	/**
	 * The name of the cheat list file, used both in the download path and as the repeating key
	 * that encode adds to each byte.
	 */
	private static final String CHEAT_FILE = "BULIDING_13";

	@After
	public void tearDown() {
		// Without this, a kill recorded in one test would make wasKilled true in the next.
		ShadowProcess.clearKilledProcesses();
	}

	@Test
	public void startJoinsTheWrappersAndStartsThePumpThread() throws Exception {
		WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = ShadowWifiInfo.newInstance();
		info.setInetAddress(InetAddress.getByName("10.0.0.7"));
		shadowOf(wifi).setConnectionInfo(info);
		wifi.setWifiEnabled(false);
		Invader act = Game.start();
		assertEquals("10.0.0.7", Invader.ip);
		assertSame(act, Invader.act);
		assertSame(act, Cocos2dxActivity.getActivity());
		assertNotNull(Cocos2dxActivity.getOneStore());
		ThreadMXBean threads = ManagementFactory.getThreadMXBean();
		// Finds the pump threads as those with Invader's run method on their stack.
		long[] pumps = Thread.getAllStackTraces().entrySet().stream()
				.filter(e -> Arrays.stream(e.getValue()).anyMatch(f -> f.getClassName().equals(Invader.class.getName()) && f.getMethodName().equals("run")))
				.mapToLong(e -> e.getKey().getId()).toArray();
		// CPU time is measured before and after a 300 ms sleep. Less than 100 ms of CPU
		// (100_000_000 ns) shows the loop sleeps between passes instead of spinning.
		long cpu = -Arrays.stream(pumps).map(threads::getThreadCpuTime).sum();
		Thread.sleep(300);
		cpu += Arrays.stream(pumps).map(threads::getThreadCpuTime).sum();
		assertTrue("the pump thread sleeps out each 30 ms pass", pumps.length > 0 && cpu < 100_000_000L);
		// The disconnection is queued directly, so nothing is ever sent to port 1. The pump must
		// deliver it to the game with the slashes escaped by JSONObject.
		Communicator.getInstance().addDisconnection("http://127.0.0.1:1/start");
		assertEquals("{\"url\":\"http:\\/\\/127.0.0.1:1\\/start\"}", Game.await(Communicator.NET_DISCONNECTED));
	}

	/**
	 * Makes ActivityManager report the given process names, with pids counting up from 1000, for
	 * the cheat check to scan.
	 */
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
			// Each byte is shifted by the CHEAT_FILE character at the same position modulo its
			// length, so byte 11 reuses the first character; the sum wraps to a byte.
			out[i] = (byte) (plain[i] + CHEAT_FILE.charAt(i % CHEAT_FILE.length()));
			// XOR-folds the encoded bytes into 16 slots, byte i into slot i mod 16; bytes 0 and 16
			// both land in slot 0.
			check[i % 16] ^= out[i];
		}
		StringBuilder hex = new StringBuilder();
		for (byte b : check) {
			// toHexString drops leading zeros, so a byte 0x0a adds "a" rather than "0a" and the
			// hex text varies in length.
			hex.append(Integer.toHexString(b & 0xff));
		}
		// The last 16 bytes are the MD5 of the hex checksum between a fixed prefix and suffix, so
		// the output is the list's length plus 16.
		System.arraycopy(new MD5().getHash("examplecorp" + hex + "invader"), 0, out, plain.length, 16);
		return out;
	}

	private static void download(byte[] content) throws Exception {
		// Writes to the external files path Invader reads a downloaded list from, replacing any
		// earlier file.
		File file = new File(Environment.getExternalStorageDirectory(),
				"Android/data/com.mozat.invader/files/com.mozat.invader/resource1/config/" + CHEAT_FILE);
		// Creates the nested config folders on first use; the result is ignored because they may
		// already exist.
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), content);
	}

	@Test
	public void shippedCheatListShowsTheAlertWhoseOkEndsTheProcess() {
		// Nothing is downloaded in this test, so this process name must match the list shipped
		// with the app.
		runningProcesses("cn.maocai.gamekiller");
		Game.start();
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(RuntimeEnvironment.getApplication().getString(com.mozat.invader.R.string.you_are_hacker),
				shadowOf(alert).getMessage().toString());
		// The alert alone does not end the process; only the OK click does.
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));
		alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs anything the click queued on the main looper before the kill is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void downloadedCheatListIsUsedAndATamperedOneRefused() throws Exception {
		// com.example.cheat appears only in the downloaded list, so the alert proves that list was
		// read.
		runningProcesses("com.example.cheat");
		byte[] list = encode("com.example.other\ncom.example.cheat\n");
		download(list);
		Game.start();
		assertNotNull(ShadowAlertDialog.getLatestAlertDialog());

		// Clears the first alert so the second launch is judged on its own.
		ShadowAlertDialog.reset();
		// Changing one list byte breaks the checksum, so the tampered list is refused and the
		// process is not flagged.
		list[3]++;
		download(list);
		Game.start();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void dialogsShowAndTheConfirmButtonReachesTheGame() throws Exception {
		Game.start();
		JavaLibFuns.showAlert("Notice", "Server busy");
		// The dialog is only posted, so nothing shows until the main looper runs.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Server busy", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		JavaLibFuns.showConfirm("Quit?", "Leave the game", "quit_yes", "quit_no");
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Quit?", shadowOf(confirm).getTitle().toString());
		// The answer goes out through sendNotificationSafe, so await runs the looper until it
		// arrives.
		confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertEquals("quit_no", Game.await(MyHandler.CONFIRM_RESULT));

		// A second dialog checks that the OK button sends data1.
		JavaLibFuns.showConfirm("Quit?", "Leave the game", "quit_yes", "quit_no");
		shadowOf(Looper.getMainLooper()).idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals("quit_yes", Game.await(MyHandler.CONFIRM_RESULT));
	}

	@Test
	public void intentsOpenTheirTargets() throws Exception {
		Invader act = Game.start();
		JavaLibFuns.openURL("http://example.com/a");
		Intent intent = shadowOf(act).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("http://example.com/a", intent.getDataString());

		// gotoUrl opens its first argument even when the second one is empty.
		JavaLibFuns.gotoUrl("http://example.com/b", "");
		assertEquals("http://example.com/b", shadowOf(act).getNextStartedActivity().getDataString());

		JavaLibFuns.gotoSetting();
		assertEquals(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS, shadowOf(act).getNextStartedActivity().getAction());

		File apk = new File(act.getFilesDir(), "update.apk");
		// Before the file exists, no install is started; once one byte is written, it is launched
		// with the package-archive type.
		JavaLibFuns.installApk(apk.getPath());
		assertNull(shadowOf(act).getNextStartedActivity());
		Files.write(apk.toPath(), new byte[] {1});
		JavaLibFuns.installApk(apk.getPath());
		assertEquals("application/vnd.android.package-archive", shadowOf(act).getNextStartedActivity().getType());
	}

	@Test
	public void permissionsAreAskedAndEachResultReachesTheGame() throws Exception {
		Invader act = Game.start();
		String sms = Manifest.permission.SEND_SMS;
		// The permission reads as denied until the shadow application grants it, and
		// isPermissionGranted follows that change.
		assertFalse(Invader.isPermissionGranted(sms));
		shadowOf(act.getApplication()).grantPermissions(sms);
		assertTrue(Invader.isPermissionGranted(sms));

		assertFalse(Invader.shouldShowPermissionRationale(sms));
		// The rationale answer follows the package manager's flag, which is false until set.
		shadowOf(act.getPackageManager()).setShouldShowRequestPermissionRationale(sms, true);
		assertTrue(Invader.shouldShowPermissionRationale(sms));

		Invader.requestPermission(Manifest.permission.READ_PHONE_STATE, 7);
		assertEquals(7, shadowOf(act).getLastRequestedPermission().requestCode);
		// A denial is delivered by hand, and the game must get the code, the permission and grant
		// result -1 (PERMISSION_DENIED) as JSON.
		act.onRequestPermissionsResult(7, new String[] {Manifest.permission.READ_PHONE_STATE}, new int[] {PackageManager.PERMISSION_DENIED});
		assertEquals("{\"requestCode\":7,\"permission\":\"android.permission.READ_PHONE_STATE\",\"grantResult\":-1}",
				Game.await("RequestPermissionsResult"));
	}

	@Test
	public void pushStartsTheListenerWhichShowsTheMessage() {
		Invader act = Game.start();
		// true starts MyGcmListenerService and false stops it.
		Invader.setupPush(true);
		assertEquals(MyGcmListenerService.class.getName(), shadowOf(act).getNextStartedService().getComponent().getClassName());
		Invader.setupPush(false);
		assertEquals(MyGcmListenerService.class.getName(), shadowOf(act).getNextStoppedService().getComponent().getClassName());

		// Built the way GCM delivers a push, with a message extra that the listener turns into the
		// notification text.
		Intent push = new Intent(GcmListenerService.ACTION_RECEIVE).putExtra("from", "1234").putExtra("message", "Your fleet is back");
		Robolectric.buildService(MyGcmListenerService.class, push).create().startCommand(0, 1);
		NotificationManager nm = (NotificationManager) act.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("Your fleet is back", shadowOf(notification).getContentText());
		// Tapping the notification opens Invader.
		assertEquals(Invader.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void crashReportStartsTheServiceWhichStopsItself() {
		Invader act = Game.start();
		// Set to true first, to show that CrashReport resets the flag so a new report can be made.
		CrashService.IsReportCrash = true;
		Invader.CrashReport();
		assertFalse(CrashService.IsReportCrash);
		Intent intent = shadowOf(act).getNextStartedService();
		assertEquals(CrashService.class.getName(), intent.getComponent().getClassName());
		CrashService service = Robolectric.buildService(CrashService.class, intent).create().startCommand(0, 1).get();
		// The service stops itself on every path, whether or not logcat could be read.
		assertTrue(shadowOf(service).isStoppedBySelf());
	}

	@Test
	public void restartEndsTheProcessAndOpensInvaderAgain() {
		Invader act = Game.start();
		Invader.ReStartGame();
		// ReStartGame ends this process and starts RestartService, which is expected to reopen
		// Invader.
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
		Intent intent = shadowOf(act).getNextStartedService();
		assertEquals(RestartService.class.getName(), intent.getComponent().getClassName());

		RestartService service = Robolectric.buildService(RestartService.class, intent).create().startCommand(0, 1).get();
		// Nothing is started until the 1 s delay has passed on the main looper.
		assertNull(shadowOf(service).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Intent restart = shadowOf(service).getNextStartedActivity();
		assertEquals(Invader.class.getName(), restart.getComponent().getClassName());
		// NEW_TASK must be set, because the activity is started from a service.
		assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		assertTrue(shadowOf(service).isStoppedBySelf());
	}
}
