package com.umeng.socialize;

/**
 * Stand-in for the Umeng share SDK's platform keys, which no registry serves. Android's share sheet
 * needs no app keys and there is no sign-in service, so the keys are not used.
 */
public class PlatformConfig {

	public static void setWeixin(String appId, String appSecret) {
	}

	public static void setQQZone(String appId, String appKey) {
	}

	public static void setSinaWeibo(String appKey, String appSecret) {
	}
}
