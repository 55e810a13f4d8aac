package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for Google Play Billing, which is not served here (the store is not rebuilt). Billing is
 * there when the Play Store app is installed. A purchase answers on the main thread with
 * USER_CANCELED, unpaid, unless a test's own call to setTestResponseCode says otherwise.
 */
public class BillingClient {
	public static final int OK = 0;
	public static final int USER_CANCELED = 1;
	public static final int BILLING_UNAVAILABLE = 3;

	private static final String PLAY_STORE = "com.android.vending";
	private static int sTestResponseCode = USER_CANCELED;

	private final Context mContext;
	private final PurchasesUpdatedListener mListener;

	public BillingClient(Context context, PurchasesUpdatedListener listener) {
		mContext = context;
		mListener = listener;
	}

	/** For tests only. */
	public static void setTestResponseCode(int responseCode) {
		sTestResponseCode = responseCode;
	}

	/**
	 * In this stub this only checks that the Play Store package is installed, unlike Play Billing,
	 * where isReady tells whether startConnection has connected the client.
	 */
	public boolean isReady() {
		try {
			mContext.getPackageManager().getPackageInfo(PLAY_STORE, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public int launchBillingFlow(Activity activity, final String productId) {
		if (!isReady()) {
			return BILLING_UNAVAILABLE;
		}
		final int responseCode = sTestResponseCode;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				mListener.onPurchasesUpdated(responseCode, productId, responseCode == OK ? new Purchase() : null);
			}
		});
		return OK;
	}
}
