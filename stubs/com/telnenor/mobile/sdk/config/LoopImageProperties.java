package com.telnenor.mobile.sdk.config;

import android.app.Activity;

import com.telnenor.listener.MMULoopImageListener;

/**
 * Stand-in for the ad SDK's loop-image (carousel) ad slot, which no registry serves: the listener
 * that hears how the request went.
 */
public class LoopImageProperties extends MmuProperties {
	public static final int TYPE = 10;
	private MMULoopImageListener mmuLoopImageListener;

	public LoopImageProperties(Activity activity, String slotId) {
		super(activity, slotId, TYPE);
	}

	public MMULoopImageListener getMmuLoopImageListener() {
		return mmuLoopImageListener;
	}

	public void setMmuLoopImageListener(MMULoopImageListener mmuLoopImageListener) {
		this.mmuLoopImageListener = mmuLoopImageListener;
	}
}
