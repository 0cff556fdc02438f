package com.telnenor.mobile.sdk.config;

import com.telnenor.mobile.sdk.MMUSDK;

/**
 * Stand-in for the ad SDK's factory, which no registry serves: hands out the one MMUSDK.
 */
public class MMUSDKFactory {
	private static final MMUSDK sdk = new MMUSDK();

	public static MMUSDK getMMUSDK() {
		return sdk;
	}
}
