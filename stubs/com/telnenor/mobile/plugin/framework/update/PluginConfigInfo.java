package com.telnenor.mobile.plugin.framework.update;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * Stand-in for the ad SDK's plugin update entry, which no registry serves: one element of the
 * "plugins" array of the plugin config answer ({"name", "url", "sign" = MD5 of the file}), as the
 * in-tree PluginUpdater downloads and checks it.
 */
public class PluginConfigInfo {
	private String name;
	private String downloadUrl;
	private String sign;

	/** Fills this entry from json; answers null when the name or the address is missing. */
	public PluginConfigInfo wrap(JSONObject json) {
		name = json.optString("name");
		downloadUrl = json.optString("url");
		sign = json.optString("sign");
		return TextUtils.isEmpty(name) || TextUtils.isEmpty(downloadUrl) ? null : this;
	}

	public String getName() {
		return name;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public String getSign() {
		return sign;
	}
}
