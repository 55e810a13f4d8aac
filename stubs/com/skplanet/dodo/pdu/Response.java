package com.skplanet.dodo.pdu;

/** Stand-in for the OneStore SDK's response (see IapPlugin). */
public class Response {
	public final Result result = new Result();

	public static class Result {
		public String code;
		public String txid;
		public String receipt;
		public String message;
	}

	@Override
	public String toString() {
		return "code:" + result.code + " txid:" + result.txid + " message:" + result.message;
	}
}
