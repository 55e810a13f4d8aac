package com.skplanet.dodo;

/** Stand-in for the OneStore SDK's process type (see IapPlugin). */
public enum ProcessType {
	FOREGROUND_IF_NEEDED
}
