package com.selbemex.math;

import android.content.SharedPreferences;

import org.json.JSONObject;

/**
 * Users whose square posts are hidden for 24 hours after "block". Kept in the preferences under
 * "idWall" as {uid: time blocked in ms}.
 */
public class idWall {
	private static final long DAY = 24 * 3600 * 1000L;
	private static SharedPreferences prefs;
	private static JSONObject ids = new JSONObject();

	public static void init(SharedPreferences settings) {
		prefs = settings;
		try {
			ids = new JSONObject(settings.getString("idWall", "{}"));
		} catch (Exception e) {
			ids = new JSONObject();
		}
	}

	public static void addId(String uid) {
		try {
			ids.put(uid, System.currentTimeMillis());
		} catch (Exception e) {
			return;
		}
		if (prefs != null)
			prefs.edit().putString("idWall", ids.toString()).commit();
	}

	/** True while uid is blocked. */
	public static boolean checkId(String uid) {
		return uid != null && System.currentTimeMillis() - ids.optLong(uid, 0) < DAY;
	}
}
