/*
 * Static holders, both null at start, for ad info JSON and an ad SDK instance.
 */
package com.selbemex.vUtils;

import com.telnenor.mobile.sdk.MMUSDK;

import org.json.JSONObject;

public class adInfoU {
	
	public static JSONObject afpAdInfo = null;
	
	//阿里妈妈SDK
	public static MMUSDK adMmuSDK = null;	
}
