/*
 * Wraps the OneStore in-app payment plugin for the game. init picks the plugin's development or
 * release mode from isDev, and the three request methods send payment, purchasability and
 * product-info commands under the one app id. Every reply from any of those requests arrives at
 * the shared mAbsRequestCallback, which forwards a success flag and the receipt fields to
 * Cocos2dxOneStoreAdaptor. init must run before any request or onActivityStop, since all of them
 * use mPlugin.
 */
package com.onestore;

import android.app.Activity;
import android.util.Log;

import com.skplanet.dodo.IapPlugin;
import com.skplanet.dodo.ProcessType;
import com.skplanet.dodo.ReceiptVerificationTask;
import com.skplanet.dodo.helper.PaymentParams;
import com.skplanet.dodo.pdu.Response;

import java.util.Date;

import org.json.JSONException;

public final class OneStoreWrapper {

	/**
	 * Read only by init, so a change takes effect only for a plugin obtained after it.
	 */
	public static boolean isDev = false;
	
	private static final String mAid = "YOUR_ONESTORE_AID";
	
	private IapPlugin mPlugin;
	
	/**
	 * Shared by all three requests, so a purchasability or product-info reply is reported through
	 * the same purchase-result command as a payment.
	 */
	private IapPlugin.AbsRequestCallback mAbsRequestCallback = new IapPlugin.AbsRequestCallback() {
		
        @Override
        protected void onResponse(Response response) {
            StringBuffer sb = new StringBuffer("onResponse() \n");
            sb.append("To:" + response.toString());

        	Log.d("oneStore sdk", sb.toString());

        	// result code "0000" means success
        	boolean r;
        	// Any code other than "0000" gives r = false, but the txid, receipt and message from
        	// the response are still passed along.
        	if (response.result.code.compareTo("0000") == 0) {
        		r = true;
        	} else {
        		r = false;
        	}

        	try {
				Cocos2dxOneStoreAdaptor.sendOneStorePurchaseResultCommand(r, response.result.txid, mAid, response.result.receipt, response.result.message);
			} catch (JSONException e) {
				e.printStackTrace();
			}
        }

        @Override
        public void onError(String reqid, String errcode, String errmsg) {
        	Log.d("oneStore sdk", "onError() identifier:"+ reqid + " code:"+errcode+" msg:"+errmsg);

        	try {
				// Errors report empty txid, aid and receipt and pass on only the plugin's message.
				Cocos2dxOneStoreAdaptor.sendOneStorePurchaseResultCommand(
						/*result false */false,
						/*txid */"",
						/*aid */"",
						/*receipt */"",
						errmsg);
			} catch (JSONException e) {
				e.printStackTrace();
			}
        }

    };
    
    private ReceiptVerificationTask.RequestCallback mRvRequestCallback = new ReceiptVerificationTask.RequestCallback() {

		@Override
		public void onError(int code) {
		}
		
		@Override
		public void onResponse(String result) {
		}
	};

	public void init(Activity activity) {
		if (isDev) {
			mPlugin = IapPlugin.getPlugin(activity, "development");
		} else {
			mPlugin = IapPlugin.getPlugin(activity, "release");
		}
	}
	
	public void onActivityStop(Activity activity){
		mPlugin.exit();
	}
	
	public String requestPayment(final String pId) {
		Log.d("oneStore sdk", "requestPayment() pId:" + pId);

		// The tid is the current time in milliseconds as text, so two requests made in the same
		// millisecond get the same tid.
		PaymentParams params = new PaymentParams.Builder(mAid, pId)
				.addTid(String.valueOf(new Date().getTime()))
				.build();
		Log.d("oneStore sdk", "requestPayment() params tid:" + params.getTid());
		
		// Returns whatever the plugin returns for the request; the outcome arrives later through
		// mAbsRequestCallback.
		return mPlugin.sendPaymentRequest( mAbsRequestCallback, params );
	}

	public String requestPurchasability(final String pId) {
		Log.d("oneStore sdk", "requestPurchasability() pId:" + pId);
		return mPlugin.sendCommandCheckPurchasability(
				mAbsRequestCallback,
				ProcessType.FOREGROUND_IF_NEEDED,
				mAid,	//aid
				pId		//pid
		);
	}

	public String requestProductInfo() {
		Log.d("oneStore sdk", "requestProductInfo()");
		return mPlugin.sendCommandProductInfo(
			mAbsRequestCallback,
			ProcessType.FOREGROUND_IF_NEEDED,
			mAid
		);
	}
	
}
