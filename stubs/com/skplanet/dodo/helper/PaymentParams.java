package com.skplanet.dodo.helper;

/** Stand-in for the OneStore SDK's payment parameters (see IapPlugin). */
public class PaymentParams {
	private final String mTid;

	private PaymentParams(String tid) {
		mTid = tid;
	}

	public String getTid() {
		return mTid;
	}

	public static class Builder {
		private String mTid = "";

		/**
		 * aid and pid are dropped in this stub; only the tid is kept.
		 */
		public Builder(String aid, String pid) {
		}

		public Builder addTid(String tid) {
			mTid = tid;
			return this;
		}

		public PaymentParams build() {
			return new PaymentParams(mTid);
		}
	}
}
