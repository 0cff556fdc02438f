package com.telnenor.config;

import android.view.View;

import org.json.JSONObject;

/**
 * Stand-in for the ad SDK's ad data, which no registry serves: one ad of a data slot, its layout
 * (rtid: 1 = big picture, 2 = small) and its content values (title, sub_title, img_url,
 * click_setting = JSON with click_url). The stand-in serves no ad; there is no ad service to report
 * shows or clicks to, so attachAdView, onClickAd and onDestroy only keep or drop the view.
 */
public class MMUAdInfo {
	public int rtid;
	private JSONObject content;
	private View adView;

	public MMUAdInfo(int rtid, JSONObject content) {
		this.rtid = rtid;
		this.content = content;
	}

	/** The content value for key, or "" if it has none. */
	public String getContentValue(String key) {
		return content.optString(key);
	}

	public void attachAdView(View view) {
		adView = view;
	}

	public void onClickAd() {
	}

	public void onDestroy() {
		adView = null;
	}
}
