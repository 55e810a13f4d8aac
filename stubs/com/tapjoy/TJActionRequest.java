package com.tapjoy;

/** Stand-in for a Tapjoy action request (see Tapjoy). */
public interface TJActionRequest {
	void completed();
}
