package com.telnenor.mobile.sdk.config.system;

import android.util.Log;

/**
 * Stand-in for the ad SDK's log, which no registry serves: writes to Android's log under the tag
 * "MMU".
 */
public class MMLog {
	private static final String TAG = "MMU";

	public static void i(String msg) {
		Log.i(TAG, msg);
	}

	public static void e(String msg) {
		Log.e(TAG, msg);
	}

	public static void e(Throwable t, String msg) {
		Log.e(TAG, msg, t);
	}
}
