/*
 * Reads the SIM and network operator codes from the shared activity's TelephonyManager and splits
 * each one into MCC and MNC.
 */
package org.cocos2dx.nativelib;

import android.content.Context;
import android.telephony.TelephonyManager;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The mobile country and network codes of the SIM and of the network: an operator is the MCC's
 * three digits then the MNC's two or three. An empty or short operator gives "".
 */
public class CellProxy {
	private static final CellProxy instance = new CellProxy();

	public static CellProxy getInstance() {
		return instance;
	}

	public String GetSIMMCC() {
		return mcc(telephony().getSimOperator());
	}

	public String GetSIMMNC() {
		return mnc(telephony().getSimOperator());
	}

	public String getNetworkMCC() {
		return mcc(telephony().getNetworkOperator());
	}

	public String getNetworkMNC() {
		return mnc(telephony().getNetworkOperator());
	}

	private static TelephonyManager telephony() {
		// Looked up on every call through Cocos2dxActivity's context, so that activity must
		// already be created.
		return (TelephonyManager) Cocos2dxActivity.getContext().getSystemService(Context.TELEPHONY_SERVICE);
	}

	private static boolean isOperator(String operator) {
		// Needs at least five characters: three for the MCC and two for the shortest MNC.
		return operator != null && operator.length() >= 5;
	}

	private static String mcc(String operator) {
		// For "45005", the MCC is "450".
		return isOperator(operator) ? operator.substring(0, 3) : "";
	}

	private static String mnc(String operator) {
		// Everything after the MCC, so "45005" gives "05" and "310260" gives "260".
		return isOperator(operator) ? operator.substring(3) : "";
	}
}
