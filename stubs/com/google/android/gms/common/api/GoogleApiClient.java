package com.google.android.gms.common.api;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

/**
 * Stand-in for Google Play services' client (not served here; sign-in is not rebuilt): connecting
 * signs in with the device's first Google account, and stays disconnected where there is none.
 */
public class GoogleApiClient {
	private final Context mContext;
	private String mAccountName;

	private GoogleApiClient(Context context) {
		mContext = context;
	}

	public void connect() {
		// In this stub this connects synchronously, unlike Play services, whose connect() returns
		// at once and reports the result later through callbacks.
		Account[] accounts = AccountManager.get(mContext).getAccountsByType("com.google");
		mAccountName = accounts.length > 0 ? accounts[0].name : null;
	}

	public void disconnect() {
		mAccountName = null;
	}

	public boolean isConnected() {
		return mAccountName != null;
	}

	/** The signed-in account's name, or null. */
	public String getAccountName() {
		return mAccountName;
	}

	public static class Builder {
		private final Context mContext;

		public Builder(Context context) {
			mContext = context;
		}

		public GoogleApiClient build() {
			return new GoogleApiClient(mContext);
		}
	}
}
