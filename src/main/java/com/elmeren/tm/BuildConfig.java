package com.elmeren.tm;

public final class BuildConfig {
	public final static boolean DEBUG = false;
}
