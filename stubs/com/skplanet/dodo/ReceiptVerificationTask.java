package com.skplanet.dodo;

/** Stand-in for the OneStore SDK's receipt verification (see IapPlugin): only its callback type. */
public class ReceiptVerificationTask {
	public interface RequestCallback {
		void onError(int code);

		void onResponse(String result);
	}
}
