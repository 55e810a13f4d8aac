/*
 * Static entry points that take strings and hand them to Android services and to other modules:
 * logging, device identity, dialogs, login, SMS, store billing, carrier codes, purchase analytics,
 * Google Play connection, settings screens and URLs. doCommand dispatches on an event key with a
 * JSON payload and returns a JSON string. Other methods return nothing, or post their result as a
 * notification. Shared static state is the SmsManager, the timestamp that throttles purchase
 * events, and MONETIDSTR written by googlePlayLogin. Most calls reach the activity through
 * Invader.act or Cocos2dxActivity.getActivity(), so an activity must exist before they run.
 */
package org.cocos2dx.nativelib;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.telephony.SmsManager;
import android.util.Log;

import com.naver.glink.CafeSdkWrapper;
import com.onestore.Cocos2dxOneStoreAdaptor;
import com.appsflyer.AppsFlyerLib;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.cocos2dx.invader.Invader;
import org.cocos2dx.invader.MyServiceReceiver;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGoogleBillingAdaptor;
import org.cocos2dx.manager.GameManager;
import org.cocos2dx.manager.NetManager;
import org.json.JSONException;
import org.json.JSONObject;

public class JavaLibFuns
{
	static String tag = JavaLibFuns.class.getSimpleName();
	
	public static SmsManager sms;

	/**
	 * Time of the last accepted purchase event. It is set at class load, so a purchase event
	 * within 500 ms of loading is dropped too.
	 */
	public static Date purchaseTime;
	public static List<String> achievementList;
	
	static
	{
		sms = SmsManager.getDefault();
		purchaseTime = new Date();
		achievementList = new ArrayList<String>();
	}
	
	static void log()
	{
		Log.i(tag, "log C++");
	}
	
	static void log(String str)
	{
		Log.i(tag, str);
	}

	static void showWebViewDialog(String strurl)
	{

    }
	
	static void sendDataToJs(String eventKey)
    {

    }
	
	/**
	 * Prefers the IMEI and falls back to the MAC address when the IMEI is null or empty. The log
	 * line records which source was used.
	 */
	static String getMACAddress()
	{
        String ret = Invader.getIMEI();
        if (ret == null || ret.length() == 0) {
            ret = Invader.getMACAddress();
            Log.i(tag, "mac " + ret);
        } else {
            Log.i(tag, "imei " + ret);
        }

		return ret;
	}
	
	static void sendData(String url, String data) {
		NetManager.getInstance().sendData(url,data);
	}
	
	static void showAlert(String title,String message)
	{
	     log("showAlert");
	     Invader.act.handler.showAlertDialog(title, message);
	}
	
	static void showConfirm(String title,String message,String data1,String data2)
	{
	     Invader.act.handler.showConfirmDialog(title, message, data1, data2);
	}
	
	static void doLogin(String type,String needfb)
	{
	     GameManager.getInstance().doLogin(type, needfb);
	}
	
	static void installApk(String str)
	{
	     Invader.act.installApk(str);
	}
	
	static void openURL(String str)
	{
	     Invader.openURL(str);
	}

	public static void sendSms(String address, String content) {
		boolean ok = false;
		try {
			String numbers = address;
			if(!address.startsWith("sms://")){
				numbers = "sms://" + address;
			}
			System.out.println("send sms **************");
			System.out.println("address:" + numbers);
			System.out.println("content:" + content);
			System.out.println("**********************");

			Intent itSend = new Intent(MyServiceReceiver.SMS_SEND_ACTION);
			itSend.putExtra("test", "test");

			// The request code is the current millisecond count cast to int. Sends in different
			// milliseconds therefore get separate PendingIntents rather than FLAG_UPDATE_CURRENT
			// overwriting one.
			PendingIntent sendPI = PendingIntent.getBroadcast(Cocos2dxActivity.getContext(), (int) System.currentTimeMillis(), itSend, PendingIntent.FLAG_UPDATE_CURRENT);

			// The sent-intent broadcasts MyServiceReceiver.SMS_SEND_ACTION when the message
			// leaves; no delivery intent is requested.
			sms.sendTextMessage(numbers, null, content, sendPI, null);
			ok = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		System.out.println("send sms success = " + ok);
	}
    
    /**
     * Returns "" for unparsable JSON, a null or empty key, or a missing productId. Known keys that
     * add nothing, and unknown keys, return "{}". A missing "isOpen" in setupPush, with an activity
     * attached, throws out of this method.
     */
    public static String doCommand(String eventKey, String jsonStr) throws JSONException {
		JSONObject retJson = new JSONObject();
		JSONObject jsonObj = null;
		
        // An empty jsonStr skips parsing and leaves jsonObj null.
        if(!"".equalsIgnoreCase(jsonStr)) {
        	try {
        		jsonObj = new JSONObject(jsonStr);
			} catch (JSONException e) {
				log("cannot pass to json, data=" + jsonStr);
				return "";
			}
        }
        
        // The key is checked after parsing, so malformed JSON returns "" even when the key is
        // null.
        if(eventKey == null || "".equals(eventKey)) {
        	return "";
        }
        
		// Branches that assign retJson from an adaptor return that adaptor's JSON. If an adaptor
		// returns null, the final line yields "".
		if (eventKey.equals("isSupportGoogleBilling")) {
			retJson = Cocos2dxGoogleBillingAdaptor.queryGooglePlayInappSupport();
			log("java isSupportGoogleBilling=" + retJson);
		}
		else if(eventKey.equals("googleplay_productlist")) {
    		// nothing to do
		}
		else if (eventKey.equals("googleBuyItem")) {
			String productId = "";
			try {
				productId = jsonObj.getString("productId");
			} catch (JSONException e) {
				log("cannot get productId, json=" + jsonObj.toString());
				return "";
			}
			
			retJson = Cocos2dxGoogleBillingAdaptor.purchaseForGooglePlay(productId);
		}
		else if (eventKey.equals("getMcc")) {
			retJson.put("mcc", getMCC());
		}
		else if (eventKey.equals("getMnc")) {
			retJson.put("mnc", getMNC());
		}
		else if (eventKey.equals("isLoginFacebook")) {
			// nothing to do
		}
		else if (eventKey.equals("OneStoreBuyItem")) {
			String productId = "";
			try {
				productId = jsonObj.getString("productId");
			} catch (JSONException e) {
				log("cannot get productId, json=" + jsonObj.toString());
				return "";
			}
			
			retJson = Cocos2dxOneStoreAdaptor.requestPayment(productId);
		}
		else if (eventKey.equals("LogoShowFinish")) {
			// The live-ops flag is set before the null check, so it stays set even when no
			// activity is attached.
			Cocos2dxActivity.setLiveOpsCanShow();
			Cocos2dxActivity act = (Cocos2dxActivity) Cocos2dxActivity.getActivity();
			if(act == null) {
				log("fuck Cocos2dxActivity is null");
			}else{
				act.showLiveOps();
			}
		}
		else if (eventKey.equals("setupPush")) {
			Cocos2dxActivity act = (Cocos2dxActivity) Cocos2dxActivity.getActivity();
			if(act == null) {
				log("fuck Cocos2dxActivity is null");
			}else{
				boolean isOpen = jsonObj.getBoolean("isOpen");
				act.enableLiveOps(isOpen);
			}
		}else if (eventKey.equals("showCafeHome")) {
			Activity act = Cocos2dxActivity.getActivity();
			if(act == null) {
				log("fuck Cocos2dxActivity is null");
			}else{
				CafeSdkWrapper.showCafeHome(act);
			}
		}
				
        //transfer json -> string
        return retJson != null? retJson.toString() : "";
    }

	/**
	 * Uses the SIM's country code and asks the network only when the SIM value is null or empty. A
	 * SIM "" with network "450" returns "450".
	 */
	public static String getMCC() {
		String _mcc = CellProxy.getInstance().GetSIMMCC();
		if(_mcc == null || _mcc.length() == 0) {
			_mcc = CellProxy.getInstance().getNetworkMCC();
		}

		log("getMCC=" + _mcc);

		return _mcc;
	}

	public static String getMNC() {
		String _mnc = CellProxy.getInstance().GetSIMMNC();
		if(_mnc == null || _mnc.length() == 0) {
			_mnc = CellProxy.getInstance().getNetworkMNC();
		}

		log("getMNC=" + _mnc);

		return _mnc;
	}
	
	public static String MONETIDSTR = "";
	public static String GoogleData = "";
	public static void sendMatEvent(String monetid, String gameservid)
	{
	}

	/**
	 * Throttles to one event per 500 ms, measured from the last accepted call. With calls at 0,
	 * 300 and 600 ms, the 300 ms call is dropped and the 600 ms call is accepted. The timestamp is
	 * updated before parsing, so a call with bad JSON still uses up the window.
	 */
	public static void sendPurchaseEvent(String userId, String data) {
		log("sendPurchaseEvent , userId=" + userId +",data="+data);

		Date nowTime = new Date();
		long timeSpan = nowTime.getTime() - purchaseTime.getTime();
		if (timeSpan >= 500) {
			purchaseTime = new Date();
		}
		else {
			return;
		}

		try {
			JSONObject jsonObject = new JSONObject(data);
			// Only payloads with a price are reported. "num" defaults to 0, and without
			// "productId" the id is built from it: num 50 gives "50diamond", and no num gives
			// "0diamond".
			if (jsonObject.has("price")) {
				double price = jsonObject.getDouble("price");
				int num = 0;
				if (jsonObject.has("num")) {
					num = jsonObject.getInt("num");
				}

                String productId = "";
                if (jsonObject.has("productId")) {
                    productId = jsonObject.getString("productId");
                }
                else {
                    productId = "" + num + "diamond";
                }

				Map<String, Object> eventValue = new HashMap<String, Object>();
				eventValue.put("af_revenue", price);
				eventValue.put("af_content_type", "warTime-google");
				eventValue.put("af_content_id", productId);
				eventValue.put("af_currency", "USD");
				// Any exception here, including a missing activity, falls into the catch below and
				// is logged as a parse failure.
				AppsFlyerLib.trackEvent(Cocos2dxActivity.getActivity().getApplicationContext(), "af_purchase", eventValue);
			}
		}
		catch (Exception e) {
			log("sendMatPurchaseEvent, parse json failed : " + data);
 		}
	}
	
	/**
	 * The monetid argument is not read. The activity must be non-null.
	 */
	public static void unlockAchievement(String monetid, String id) {
		Cocos2dxActivity act = (Cocos2dxActivity) Cocos2dxActivity.getActivity();
		act.unlockAchievement(id);
	}

	/**
	 * Only scores 5, 7, 9, 10 and 11 unlock an achievement, each its own id. Any other score does
	 * nothing.
	 */
	private static void unlockGovLvAchievement(int score) {
		Cocos2dxActivity act = (Cocos2dxActivity) Cocos2dxActivity.getActivity();
		switch (score) {
			case 5: {
				act.unlockAchievement("CgkI5aHgr8EEEAIQAQ");
				break;
			}
			case 7: {
				act.unlockAchievement("CgkI5aHgr8EEEAIQAg");
				break;
			}
			case 9: {
				act.unlockAchievement("CgkI5aHgr8EEEAIQAw");
				break;
			}
			case 10: {
				act.unlockAchievement("CgkI5aHgr8EEEAIQBA");
				break;
			}
			case 11: {
				act.unlockAchievement("CgkI5aHgr8EEEAIQBQ");
				break;
			}
		}
	}
	
	/**
	 * Stores monetIdStr in MONETIDSTR before connecting; data is not read.
	 */
	public static void googlePlayLogin(String monetIdStr, String data) {
		MONETIDSTR = monetIdStr;
		Cocos2dxActivity act = (Cocos2dxActivity) Cocos2dxActivity.getActivity();
		act.googleApiClientConnect();
	}
	
	public static void googlePlayLogOut(String eventKey,String data) {
		Cocos2dxActivity act = (Cocos2dxActivity) Cocos2dxActivity.getActivity();
		act.googleApiClientUnConnect();
	}
	
	/**
	 * The result goes out as a notification instead of a return value. Connected gives r=1 plus
	 * accountName; otherwise r=-1. A JSONException is swallowed, and whatever was built so far is
	 * still sent.
	 */
	public static void isGoogleConnect(String eventKey, String json) {
		
		Cocos2dxActivity act = (Cocos2dxActivity) Cocos2dxActivity.getActivity();
		JSONObject jsonobj = new JSONObject();
		try {
			int r = -1;
			if( act.isGoogleConnected() ) {
				r = 1;
				jsonobj.put("accountName", act.getGoogleAccount());
			}
			jsonobj.put("r", r);
		} catch (JSONException e) {
			
		}
		LibFuns.sendNotificationSafe("notification_isConnectThirdAccount", jsonobj.toString());
	}

	/**
	 * Opens the system screen for managing applications through Invader.act.
	 */
	public static void gotoSetting() {
		Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
		Invader.act.startActivity(intent);
	}

	/**
	 * Fires a VIEW intent for the parsed URL, so the system picks the handler.
	 */
	public static void gotoUrl(String url, String data) {
		Intent intent = new Intent();
	    intent.setAction("android.intent.action.VIEW");
	    intent.setData(Uri.parse(url));
	    Invader.act.startActivity(intent);
	}
}
