package com.umeng.onlineconfig;

import android.content.Context;

/**
 * Stand-in for the Umeng online-config SDK, which no registry serves. There is no config service
 * here: updates fetch nothing, the listener is never called and every parameter reads as "".
 */
public class OnlineConfigAgent {
	private static OnlineConfigAgent instance;

	public static synchronized OnlineConfigAgent getInstance() {
		if (instance == null) {
			instance = new OnlineConfigAgent();
		}
		return instance;
	}

	public void updateOnlineConfig(Context context) {
	}

	public void setOnlineConfigListener(UmengOnlineConfigureListener listener) {
	}

	public void removeOnlineConfigListener() {
	}

	public String getConfigParams(Context context, String key) {
		return "";
	}
}
