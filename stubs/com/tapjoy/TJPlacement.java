package com.tapjoy;

import android.util.Log;

/** Stand-in for a Tapjoy placement (see Tapjoy): a request succeeds with no content. */
public class TJPlacement {
	private final String mName;
	private final TJPlacementListener mListener;

	TJPlacement(String name, TJPlacementListener listener) {
		mName = name;
		mListener = listener;
	}

	public String getName() {
		return mName;
	}

	public void requestContent() {
		// In this stub this calls back at once, unlike Tapjoy, whose request goes over the network
		// and answers later.
		mListener.onRequestSuccess(this);
	}

	public boolean isContentAvailable() {
		return false;
	}

	public void showContent() {
		Log.d(Tapjoy.TAG, "no content to show for placement " + mName);
	}
}
