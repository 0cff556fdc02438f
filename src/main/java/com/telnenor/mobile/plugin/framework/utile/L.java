/*
 * Logs under one fixed tag, with info and debug output only when isDebug is set and errors always.
 */
package com.telnenor.mobile.plugin.framework.utile;

import android.util.Log;

public class L {

	private static final String TAG = "AliPluginFramework";
	
	public static boolean isDebug = false;
	
	public static void i(String msg){
		if(isDebug)
			Log.i(TAG, msg);
	}
	
	public static void d(String msg){
		if(isDebug)
			Log.d(TAG, msg);
	}
	
	public static void e(String msg){
		Log.e(TAG, msg);
	}
}
