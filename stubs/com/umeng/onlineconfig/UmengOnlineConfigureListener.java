package com.umeng.onlineconfig;

import org.json.JSONObject;

/**
 * Stand-in for the Umeng online-config SDK's listener, which no registry serves. There is no
 * config service here, so OnlineConfigAgent never calls it.
 */
public interface UmengOnlineConfigureListener {

	void onDataReceived(JSONObject data);
}
