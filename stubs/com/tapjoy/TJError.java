package com.tapjoy;

/** Stand-in for a Tapjoy error (see Tapjoy). */
public class TJError {
	public String message;
}
