/*
 * Holds the fixed ids passed to the feedback, share and ad SDKs. Each is a static final String set
 * from a literal, so Java copies its value into every class that reads it, and a changed value
 * needs those classes rebuilt too.
 */
package com.selbemex.config;

/**
 * Ids handed to the outside SDKs (feedback, share platforms, ad slots). Placeholders.
 */
public class socialKey {
	public static final String baichuanAppKey = "00000000";
	public static final String WXAppid = "wx0000000000000000";
	public static final String WXAppSecret = "00000000000000000000000000000000";
	public static final String TXAppid = "100000000";
	public static final String TXAppSecret = "00000000000000000000000000000000";
	public static final String SinaAppid = "1000000000";
	public static final String SinaAppSecret = "00000000000000000000000000000000";
	public static final String welcomeAdId = "welcome-ad-0000";
	public static final String bannerAdId = "banner-ad-0000";
	public static final String feedAdId = "feed-ad-0000";
	public static final String loopAdId = "loop-ad-0000";
}
