package com.android.billingclient.api;

/** Stand-in for Google Play Billing's purchase listener (see BillingClient). */
public interface PurchasesUpdatedListener {
	/**
	 * Play Billing passes a list of purchases, not a product id and one purchase.
	 */
	void onPurchasesUpdated(int responseCode, String productId, Purchase purchase);
}
