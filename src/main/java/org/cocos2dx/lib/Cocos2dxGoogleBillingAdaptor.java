/*
 * Bridges Google Play billing to the game through one lazily built BillingClient per process. Both
 * the client's purchase listener and any failure to start a purchase end in
 * sendGooglePurchaseResultCommand, which posts a JSON result under GOOGLE_IAP_PURCHASE_RESULT.
 */
package org.cocos2dx.lib;

import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;

import org.cocos2dx.nativelib.LibFuns;
import org.json.JSONException;
import org.json.JSONObject;

public class Cocos2dxGoogleBillingAdaptor {

	private static BillingClient sBillingClient;

	/**
	 * Built on first use with the application context, so Cocos2dxActivity's onCreate must have
	 * run first.
	 */
	private static BillingClient billingClient() {
		if (sBillingClient == null) {
			sBillingClient = new BillingClient(Cocos2dxActivity.getContext().getApplicationContext(),
					new PurchasesUpdatedListener() {
				@Override
				public void onPurchasesUpdated(int responseCode, String productId, Purchase purchase) {
					try {
						sendGooglePurchaseResultCommand(responseCode, productId, purchase);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		}
		return sBillingClient;
	}

	public static JSONObject queryGooglePlayInappSupport() throws JSONException {
		JSONObject jsonobj = new JSONObject();
		// Reports the client's readiness at the moment of the call.
		jsonobj.put("isSupport", billingClient().isReady());
		return jsonobj;
	}

	public static JSONObject purchaseForGooglePlay(final String productId) throws JSONException {
		// When the flow starts, the outcome arrives later through the listener; any other code is
		// reported to the game at once.
		int responseCode = billingClient().launchBillingFlow(Cocos2dxActivity.getActivity(), productId);
		if (responseCode == BillingClient.OK) {
			Log.d("google billing", "purchaseForGooglePlay() started! productId:" + productId);
		} else {
			Log.d("google billing", "purchaseForGooglePlay fail! productId:" + productId + " code:" + responseCode);
			sendGooglePurchaseResultCommand(responseCode, productId, null);
		}
		// Always null; the result reaches the game only as a notification.
		return null;
	}

	public static void sendGooglePurchaseResultCommand(int responseCode, String productId, Purchase purchase)
			throws JSONException {
		// 0 = success, -1 = failure
		boolean r = responseCode == BillingClient.OK && purchase != null;
		JSONObject jsonobj = new JSONObject();
		jsonobj.put("result", r ? 0 : -1);
		jsonobj.put("responseCode", responseCode);
		jsonobj.put("productId", productId);
		// Order id and token are added only on success. A code of OK with a null purchase gives
		// result -1 with just responseCode and productId.
		if (r) {
			jsonobj.put("orderId", purchase.getOrderId());
			jsonobj.put("purchaseToken", purchase.getPurchaseToken());
		}

		LibFuns.sendNotificationSafe("GOOGLE_IAP_PURCHASE_RESULT", jsonobj.toString());
	}
}
