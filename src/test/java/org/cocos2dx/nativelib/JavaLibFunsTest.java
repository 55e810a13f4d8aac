package org.cocos2dx.nativelib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Looper;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import com.android.billingclient.api.BillingClient;
import com.onestore.Cocos2dxOneStoreAdaptor;
import com.naver.glink.android.sdk.Glink;
import com.skplanet.dodo.IapPlugin;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Date;

import org.cocos2dx.invader.Invader;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.net.Communicator;
import org.cocos2dx.voice.PlayVoiceManager;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSmsManager;

@RunWith(RobolectricTestRunner.class)
public class JavaLibFunsTest {
	/**
	 * The Invader activity from Game.start, used as the Context for system services and their
	 * shadows.
	 */
	private Invader act;

	@Before
	public void setUp() {
		act = Game.start();
		// Drops earlier log lines so that logged(...) only matches lines written during this test.
		ShadowLog.clear();
	}

	@After
	public void tearDown() {
		BillingClient.setTestResponseCode(BillingClient.USER_CANCELED);
		IapPlugin.setTestResultCode(IapPlugin.NOT_PAID);
	}

	/**
	 * True if any log line under the tag contains the text as a substring; e.g. logged("Games",
	 * "refused") matches the stub's "achievement x refused: not connected".
	 */
	private static boolean logged(String tag, String text) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			if (item.msg.contains(text)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void serverReplyAndLostConnectionReachTheGameThroughThePump() throws Exception {
		// Port 0 lets the system pick a free port, and the real port is read back to build the
		// url.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/game", exchange -> {
			InputStream in = exchange.getRequestBody();
			// Echoes the request body with "got " in front, so {"cmd":1} comes back as got
			// {"cmd":1}.
			byte[] reply = ("got " + new String(in.readAllBytes(), StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, reply.length);
			exchange.getResponseBody().write(reply);
			exchange.close();
		});
		server.start();
		String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/game";
		try {
			JavaLibFuns.sendData(url, "{\"cmd\":1}");
			// In the expected message each / of the url is written as \/ and the quotes of the
			// echoed body are escaped, so both arrive as JSON string values.
			assertEquals("{\"url\":\"" + url.replace("/", "\\/") + "\",\"data\":\"got {\\\"cmd\\\":1}\"}",
					Game.await(Communicator.NET_DATA));
		} finally {
			// Stopped in finally so the port is freed even when the assertion fails; the stopped
			// server is also what the next send needs.
			server.stop(0);
		}
		// With the server gone the second send cannot connect, and it must arrive as
		// NET_DISCONNECTED carrying only the url.
		JavaLibFuns.sendData(url, "{\"cmd\":2}");
		assertEquals("{\"url\":\"" + url.replace("/", "\\/") + "\"}", Game.await(Communicator.NET_DISCONNECTED));
		// The failure is reported once: Game.has finds no further NET_DISCONNECTED message.
		assertFalse(Game.has(Communicator.NET_DISCONNECTED));
	}

	@Test
	public void deviceInfoComesFromThePhone() throws Exception {
		// Grants the permission that the telephony reads below ask for.
		shadowOf(act.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		TelephonyManager tm = (TelephonyManager) act.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf((WifiManager) act.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(
				org.robolectric.shadows.ShadowWifiInfo.newInstance());
		// With only a blank Wi-Fi connection info and no device id yet, getMACAddress must match
		// Invader's own value.
		assertEquals(Invader.getMACAddress(), JavaLibFuns.getMACAddress());
		shadowOf(tm).setDeviceId("356938035643809");
		// Once the phone reports a device id, getMACAddress returns that id instead.
		assertEquals("356938035643809", JavaLibFuns.getMACAddress());
		shadowOf(tm).setSubscriberId("310260000000000");
		assertEquals("310260000000000", Invader.getIMSI());

		shadowOf(tm).setSimCountryIso("kr");
		// The status starts with the model, "android " plus the release, then the SIM country,
		// separated by commas; later fields are not checked.
		assertTrue(Invader.getPhoneStatus().startsWith(Build.MODEL + ",android " + Build.VERSION.RELEASE + ",kr,"));

		shadowOf(tm).setSimOperator("45005");
		shadowOf(tm).setNetworkOperator("310260");
		// SIM operator 45005 splits into MCC 450 (the first three digits) and MNC 05 (the rest),
		// and it wins over the network operator.
		assertEquals("450", JavaLibFuns.getMCC());
		assertEquals("05", JavaLibFuns.getMNC());
		shadowOf(tm).setSimOperator("");
		// An empty SIM operator falls back to the network operator, so 310260 gives 310 and 260.
		assertEquals("310", JavaLibFuns.getMCC());
		assertEquals("260", JavaLibFuns.getMNC());
		shadowOf(tm).setNetworkOperator("31");
		// A network operator shorter than three digits, like 31, with no SIM operator gives an
		// empty MCC.
		assertEquals("", JavaLibFuns.getMCC());
	}

	@Test
	public void smsIsSentAndItsResultReachesTheGame() throws Exception {
		JavaLibFuns.sendSms("5554", "hello");
		ShadowSmsManager.TextSmsParams sent = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals("sms://5554", sent.getDestinationAddress());
		assertEquals("hello", sent.getText());
		// Replays the broadcast of the sent PendingIntent with a chosen result code, as Android
		// does once a text has been sent.
		act.sendOrderedBroadcast(shadowOf(sent.getSentIntent()).getSavedIntent(), null, null, null, Activity.RESULT_OK, null, null);
		assertEquals("{\"result\":0}", Game.await("SmsSendResult"));
		act.sendOrderedBroadcast(shadowOf(sent.getSentIntent()).getSavedIntent(), null, null, null, SmsManager.RESULT_ERROR_NO_SERVICE, null, null);
		// RESULT_OK maps to result 0, and an error code such as RESULT_ERROR_NO_SERVICE maps to
		// -1.
		assertEquals("{\"result\":-1}", Game.await("SmsSendResult"));
	}

	@Test
	public void googleBillingNeedsTheStoreAndAnswersUnpaidUnlessATestSaysPaid() throws Exception {
		assertEquals("{\"isSupport\":false}", JavaLibFuns.doCommand("isSupportGoogleBilling", ""));
		assertEquals("", JavaLibFuns.doCommand("googleBuyItem", "{\"productId\":\"gem_100\"}"));
		// Without the Play Store package the stub's launchBillingFlow returns BILLING_UNAVAILABLE,
		// so the buy returns "" at once and reports result -1 with responseCode 3.
		assertEquals("{\"result\":-1,\"responseCode\":3,\"productId\":\"gem_100\"}", Game.await("GOOGLE_IAP_PURCHASE_RESULT"));

		PackageInfo store = new PackageInfo();
		store.packageName = "com.android.vending";
		shadowOf(act.getPackageManager()).installPackage(store);
		assertEquals("{\"isSupport\":true}", JavaLibFuns.doCommand("isSupportGoogleBilling", ""));
		JavaLibFuns.doCommand("googleBuyItem", "{\"productId\":\"gem_100\"}");
		// Once com.android.vending is installed the stub's isReady is true, and the purchase
		// answers with the default USER_CANCELED: code 1 and still result -1.
		assertEquals("{\"result\":-1,\"responseCode\":1,\"productId\":\"gem_100\"}", Game.await("GOOGLE_IAP_PURCHASE_RESULT"));

		BillingClient.setTestResponseCode(BillingClient.OK);
		JavaLibFuns.doCommand("googleBuyItem", "{\"productId\":\"gem_100\"}");
		// With OK the stub attaches a Purchase, so result 0 carries an order id shaped GPA. plus
		// the first eight characters of a UUID, and a token.
		assertTrue(Game.await("GOOGLE_IAP_PURCHASE_RESULT").matches("\\{\"result\":0,.*\"orderId\":\"GPA\\..*\"purchaseToken\":.*"));
	}

	@Test
	public void oneStoreAnswersEachRequestAndTakesNoneAfterExit() throws Exception {
		assertEquals("", JavaLibFuns.doCommand("OneStoreBuyItem", "{\"productId\":\"p1\"}"));
		// Under the default NOT_PAID the answer is result -1, while the call itself has already
		// returned "".
		assertTrue(Game.await("ONESTORE_IAP_PURCHASE_RESULT").startsWith("{\"result\":-1,"));
		IapPlugin.setTestResultCode(IapPlugin.PAID);
		Cocos2dxOneStoreAdaptor.requestPurchasability("p1");
		// With PAID ("0000") the stub fills in a random receipt only for paid codes, and the
		// result must carry a non-empty signdata.
		assertTrue(Game.await("ONESTORE_IAP_PURCHASE_RESULT").matches("\\{\"result\":0,.*\"signdata\":\".+\".*"));
		Cocos2dxOneStoreAdaptor.requestProductInfo();
		assertTrue(Game.await("ONESTORE_IAP_PURCHASE_RESULT").startsWith("{\"result\":0,"));

		// Creating and destroying another Invader is expected to end the plugin, and the stub's
		// IapPlugin takes no request after exit(); no purchase result may follow.
		Robolectric.buildActivity(Invader.class).create().destroy();
		JavaLibFuns.doCommand("OneStoreBuyItem", "{\"productId\":\"p1\"}");
		assertFalse(Game.has("ONESTORE_IAP_PURCHASE_RESULT"));
	}

	@Test
	public void purchaseEventsAreThrottledAndNamedByProduct() {
		// The epoch as the last purchase time puts it far in the past, so the next event passes
		// the throttle.
		JavaLibFuns.purchaseTime = new Date(0);
		JavaLibFuns.sendPurchaseEvent("u1", "{\"price\":0.99,\"num\":100}");
		// Without a productId the content id is built from num, so num 100 gives 100diamond.
		assertTrue(logged("AppsFlyer", "af_content_id=100diamond"));
		JavaLibFuns.sendPurchaseEvent("u1", "{\"price\":4.99,\"productId\":\"gem_500\"}");
		// A second event right after the first is dropped.
		assertFalse(logged("AppsFlyer", "gem_500"));

		JavaLibFuns.purchaseTime = new Date(0);
		JavaLibFuns.sendPurchaseEvent("u1", "{\"price\":4.99,\"productId\":\"gem_500\"}");
		// After purchaseTime is reset the event passes and is named by its productId, gem_500.
		assertTrue(logged("AppsFlyer", "af_content_id=gem_500"));
	}

	@Test
	public void googlePlayGamesSignsInWithTheDevicesAccount() throws Exception {
		JavaLibFuns.googlePlayLogin("m1", "");
		JavaLibFuns.isGoogleConnect("", "");
		// No com.google account exists yet, so the stub client stays disconnected: r is -1 and the
		// unlock is refused in the log.
		assertEquals("{\"r\":-1}", Game.await("notification_isConnectThirdAccount"));
		JavaLibFuns.unlockAchievement("m1", "CgkI5aHgr8EEEAIQAQ");
		assertTrue(logged("Games", "refused"));

		shadowOf(AccountManager.get(act)).addAccount(new Account("pilot@example.com", "com.google"));
		JavaLibFuns.doLogin("google", "0");
		// With one Google account, doLogin("google", ...) signs in as that account and reports r 1
		// with its name; the unlock is then logged as done.
		assertEquals("{\"accountName\":\"pilot@example.com\",\"r\":1}", Game.await("notification_isConnectThirdAccount"));
		JavaLibFuns.unlockAchievement("m1", "CgkI5aHgr8EEEAIQAQ");
		assertTrue(logged("Games", "unlocked CgkI5aHgr8EEEAIQAQ"));

		JavaLibFuns.googlePlayLogOut("", "");
		JavaLibFuns.isGoogleConnect("", "");
		// After logout the connection check reports r -1 again, and a facebook login also leaves r
		// at -1.
		assertEquals("{\"r\":-1}", Game.await("notification_isConnectThirdAccount"));
		JavaLibFuns.doLogin("facebook", "1");
		assertEquals("{\"r\":-1}", Game.await("notification_isConnectThirdAccount"));
	}

	@Test
	public void liveOpsConnectsFollowsTheActivityAndShowsAfterTheLogo() throws Exception {
		ActivityController<Invader> controller = Robolectric.buildActivity(Invader.class).create().start();
		// Creating and starting another Invader connects Tapjoy, and its start and stop reach
		// Tapjoy's activity hooks.
		assertTrue(logged("tapjoy sdk", "Tapjoy connect success"));
		assertTrue(logged("Tapjoy", "activity start Invader"));
		controller.stop();
		assertTrue(logged("Tapjoy", "activity stop Invader"));

		JavaLibFuns.doCommand("setupPush", "{\"isOpen\":false}");
		JavaLibFuns.doCommand("LogoShowFinish", "");
		// With push closed, LogoShowFinish requests no placement.
		assertFalse(logged("tapjoy sdk", "requestPlacement"));
		JavaLibFuns.doCommand("setupPush", "{\"isOpen\":true}");
		JavaLibFuns.doCommand("LogoShowFinish", "");
		// With push open it requests the LiveOps placement; the expected line comes under the
		// game's tag "tapjoy sdk", not the stub's "Tapjoy".
		assertTrue(logged("tapjoy sdk", "No content available for placement LiveOps"));

		// Clearing Cocos2dxActivity's private static sActivity by reflection leaves no activity,
		// and both commands must then answer "{}" without throwing.
		java.lang.reflect.Field activity = Cocos2dxActivity.class.getDeclaredField("sActivity");
		activity.setAccessible(true);
		activity.set(null, null);
		assertEquals("{}", JavaLibFuns.doCommand("LogoShowFinish", ""));
		assertEquals("{}", JavaLibFuns.doCommand("setupPush", "{\"isOpen\":true}"));
	}

	@Test
	public void communityOpensHomeAndPostsScreenshotsAndVideos() throws Exception {
		JavaLibFuns.doCommand("showCafeHome", "");
		// showCafeHome reaches Glink.startHome, which can only be seen through its "open home" log
		// line.
		assertTrue(logged("Glink", "open home"));

		// The stub never calls its listeners, so the test takes the screenshot listener the game
		// registered from Glink's static field and fires it itself.
		java.lang.reflect.Field field = Glink.class.getDeclaredField("widgetScreenshotClickListener");
		field.setAccessible(true);
		((Glink.OnWidgetScreenshotClickListener) field.get(null)).onScreenshotClick();
		// The click must write exactly one non-empty screenshot*.png into the app's files dir and
		// open an image post with that file's URI.
		File[] shots = act.getFilesDir().listFiles((dir, name) -> name.startsWith("screenshot") && name.endsWith(".png"));
		assertEquals(1, shots.length);
		assertTrue(shots[0].length() > 0);
		assertTrue(logged("Glink", "open image post " + shots[0].toURI()));

		// The record-finished listener passes the video path straight through to a video post.
		field = Glink.class.getDeclaredField("recordFinishListener");
		field.setAccessible(true);
		((Glink.OnRecordFinishListener) field.get(null)).onRecordFinished("/sdcard/play.mp4");
		assertTrue(logged("Glink", "open video post /sdcard/play.mp4"));
	}

	@Test
	public void voicePlaysToTheEndOrReportsItsFailure() throws Exception {
		// Every source reports a 500 ms duration, so idling the main looper for one second plays
		// it to the end.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
		File voice = new File(act.getFilesDir(), "voice.amr");
		// The contents do not matter to the shadow player, whose duration comes from the provider
		// above.
		Files.write(voice.toPath(), new byte[] {1, 2, 3});
		assertTrue(PlayVoiceManager.getInstance().start(voice.getPath()));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// Playing to completion is reported as "0".
		assertEquals("0", Game.await("finishedPlayVoice"));

		// A missing absolute path and a relative path both fail to start and report "1" at once.
		assertFalse(PlayVoiceManager.getInstance().start(voice.getPath() + ".missing"));
		assertEquals("1", Game.await("finishedPlayVoice"));
		assertFalse(PlayVoiceManager.getInstance().start("voice/missing.amr"));
		assertEquals("1", Game.await("finishedPlayVoice"));

		// Stopping before the end reports nothing, even once the 500 ms would have run out.
		assertTrue(PlayVoiceManager.getInstance().start(voice.getPath()));
		PlayVoiceManager.getInstance().stop();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertFalse(Game.has("finishedPlayVoice"));
	}

	@Test
	public void doCommandRules() throws Exception {
		// Params that are not valid JSON give "" even for a known key, while empty params are
		// accepted (see getMcc below).
		assertEquals("", JavaLibFuns.doCommand("getMcc", "{bad"));
		// An empty key gives "" but an unknown key gives "{}".
		assertEquals("", JavaLibFuns.doCommand("", "{}"));
		assertEquals("{}", JavaLibFuns.doCommand("noSuchKey", "{}"));
		// Buy commands without a productId return "".
		assertEquals("", JavaLibFuns.doCommand("googleBuyItem", "{}"));
		assertEquals("", JavaLibFuns.doCommand("OneStoreBuyItem", "{\"num\":1}"));
		shadowOf((TelephonyManager) act.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperator("45008");
		// SIM operator 45008 splits into 450 and 08, each returned wrapped as a JSON field.
		assertEquals("{\"mcc\":\"450\"}", JavaLibFuns.doCommand("getMcc", ""));
		assertEquals("{\"mnc\":\"08\"}", JavaLibFuns.doCommand("getMnc", ""));
	}
}
