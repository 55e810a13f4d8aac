package com.skplanet.dodo;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.skplanet.dodo.helper.PaymentParams;
import com.skplanet.dodo.pdu.Response;

import java.util.UUID;

/**
 * Stand-in for the OneStore in-app purchase SDK, which is not served here (the store is not
 * rebuilt). Each request returns a request id and answers on the main thread, unpaid (code
 * NOT_PAID), unless a test's own call to setTestResultCode sets "0000". After exit() it takes no
 * request.
 */
public class IapPlugin {
	public static final String PAID = "0000";
	public static final String NOT_PAID = "9100";

	private static String sTestResultCode = NOT_PAID;

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final String mMode;
	private boolean mExited = false;
	private int mRequestCount = 0;

	private IapPlugin(String mode) {
		mMode = mode;
	}

	/**
	 * The context is ignored in this stub, and no connection to the OneStore app is made.
	 */
	public static IapPlugin getPlugin(Context context, String mode) {
		return new IapPlugin(mode);
	}

	/** For tests only. */
	public static void setTestResultCode(String code) {
		sTestResultCode = code;
	}

	public void exit() {
		mExited = true;
	}

	public String sendPaymentRequest(AbsRequestCallback callback, PaymentParams params) {
		return request(callback, params.getTid(), "payment");
	}

	/**
	 * In this stub aid, pid and type are ignored, unlike OneStore, which sends them to the store;
	 * pid only goes into the message.
	 */
	public String sendCommandCheckPurchasability(AbsRequestCallback callback, ProcessType type, String aid, String pid) {
		return request(callback, "", "purchasability of " + pid);
	}

	public String sendCommandProductInfo(AbsRequestCallback callback, ProcessType type, String aid) {
		return request(callback, "", "product info of " + aid);
	}

	private String request(final AbsRequestCallback callback, final String txid, final String what) {
		if (mExited) {
			throw new IllegalStateException("IapPlugin has exited");
		}
		final String code = sTestResultCode;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				Response response = new Response();
				response.result.code = code;
				response.result.txid = txid;
				response.result.receipt = PAID.equals(code) ? UUID.randomUUID().toString() : "";
				response.result.message = what + (PAID.equals(code) ? ": paid" : ": not paid");
				callback.onResponse(response);
			}
		});
		return mMode + "-" + (++mRequestCount);
	}

	public abstract static class AbsRequestCallback {
		protected abstract void onResponse(Response response);

		public abstract void onError(String reqid, String errcode, String errmsg);
	}
}
