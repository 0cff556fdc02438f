package com.telnenor.mobile.sdk.config;

import android.app.Activity;

import com.telnenor.listener.MMUFeedListener;

/**
 * Stand-in for the ad SDK's feed ad slot, which no registry serves: the picture size wanted and the
 * listener that hears how the request went.
 */
public class MMUFeedProperties extends MmuProperties {
	public static final int TYPE = 9;
	private MMUFeedListener mmuFeedListener;
	private int adWidth, adHeight;

	public MMUFeedProperties(Activity activity, String slotId) {
		super(activity, slotId, TYPE);
	}

	public MMUFeedListener getMMUFeedListener() {
		return mmuFeedListener;
	}

	public void setMMUFeedListener(MMUFeedListener mmuFeedListener) {
		this.mmuFeedListener = mmuFeedListener;
	}

	public void setAdSize(int width, int height) {
		adWidth = width;
		adHeight = height;
	}
}
