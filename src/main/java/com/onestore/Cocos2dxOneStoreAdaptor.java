/*
 * Exposes static entry points that forward store billing requests to the OneStoreWrapper held by
 * Cocos2dxActivity. The requests cover payment, purchasability and product info. Each entry point
 * only logs whether a request identifier came back and always returns null.
 * sendOneStorePurchaseResultCommand packs a purchase outcome into JSON and posts it through
 * LibFuns as the ONESTORE_IAP_PURCHASE_RESULT notification.
 */
package com.onestore;

import android.util.Log;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.nativelib.LibFuns;
import org.json.JSONException;
import org.json.JSONObject;

public class Cocos2dxOneStoreAdaptor {

	/**
	 * Only this request catches IllegalStateException. The catch leaves identifier null, so the
	 * failure is also logged at debug level below.
	 */
	public static JSONObject requestPayment(final String pId) {
		OneStoreWrapper oneStore = Cocos2dxActivity.getOneStore();
		String identifier = null;
        try {
            identifier = oneStore.requestPayment(pId);
        } catch(IllegalStateException ise){
            Log.e("oneStore sdk", "requestPayment fail! pId:" + pId, ise);
        }
		
		if (identifier == null) {
			Log.d("oneStore sdk", "requestPayment fail! pId:" + pId);
		} else {
			Log.d("oneStore sdk", "requestPayment() success! pId:" + pId + " requestId:" + identifier);
		}
		
        return null;
	}

	/**
	 * Unlike requestPayment, any exception from the wrapper here propagates to the caller.
	 */
	public static JSONObject requestPurchasability(final String pId) {
		OneStoreWrapper oneStore = Cocos2dxActivity.getOneStore();
		String identifier = oneStore.requestPurchasability(pId);
		if (identifier == null) {
			Log.d("oneStore sdk", "requestPurchasability fail! pId:" + pId);
		} else {
			Log.d("oneStore sdk", "requestPurchasability() success! pId:" + pId + " requestId:" + identifier);
		}
        return null;
	}

	public static JSONObject requestProductInfo() {
		OneStoreWrapper oneStore = Cocos2dxActivity.getOneStore();
		String identifier = oneStore.requestProductInfo();
		if (identifier == null) {
			Log.d("oneStore sdk", "requestProductInfo fail!");
		} else {
			Log.d("oneStore sdk", "requestProductInfo() success!");
		}
        return null;
	}

	/**
	 * appid and signdata are added only on success. For example, r false yields result -1 with
	 * only txid, additionMsg and isDev.
	 */
	public static void sendOneStorePurchaseResultCommand(boolean r, String txid, String appid, String signdata, String additionMsg)
			throws JSONException {
        // 0 = success, -1 = failure
        int result = r ? 0 : -1;
        JSONObject jsonobj = new JSONObject();
        jsonobj.put("result", result);
        jsonobj.put("txid", txid);
        jsonobj.put("additionMsg", additionMsg);
        if (r) {
    	    jsonobj.put("appid", appid);
            jsonobj.put("signdata", signdata);
        }
        jsonobj.put("isDev", OneStoreWrapper.isDev ? 1 : 0);

        LibFuns.sendNotificationSafe("ONESTORE_IAP_PURCHASE_RESULT", jsonobj.toString());
	}
}
