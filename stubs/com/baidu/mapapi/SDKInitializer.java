package com.baidu.mapapi;

import android.content.Context;

/**
 * Stand-in for the Baidu map SDK's initializer, which no registry serves. The app shows no map;
 * locations come from Android's own location service (com.selbemex.Common.LocationService), so
 * there is nothing to set up.
 */
public class SDKInitializer {

	public static void initialize(Context context) {
	}
}
