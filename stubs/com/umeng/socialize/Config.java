package com.umeng.socialize;

/**
 * Stand-in for the Umeng share SDK's settings, which no registry serves: the sign-in redirect
 * address the app sets (kept; there is no sign-in service to use it).
 */
public class Config {
	public static String REDIRECT_URL = "";
}
