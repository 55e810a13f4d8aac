package com.android.billingclient.api;

import java.util.UUID;

/** Stand-in for Google Play Billing's purchase (see BillingClient): a new order id and token. */
public class Purchase {
	/**
	 * In this stub this is a random UUID, not a token issued by Google Play.
	 */
	private final String mPurchaseToken = UUID.randomUUID().toString();

	public String getOrderId() {
		return "GPA." + mPurchaseToken.substring(0, 8);
	}

	public String getPurchaseToken() {
		return mPurchaseToken;
	}
}
