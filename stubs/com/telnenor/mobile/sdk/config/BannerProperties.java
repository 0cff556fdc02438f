package com.telnenor.mobile.sdk.config;

import android.app.Activity;
import android.view.ViewGroup;

import com.telnenor.listener.MMUListener;

/**
 * Stand-in for the ad SDK's banner ad slot, which no registry serves: the container the banner
 * would go in, whether it is stretched to the container's width, whether it is refreshed only on
 * request, and the listener that hears how it went.
 */
public class BannerProperties extends MmuProperties {
	public static final int TYPE = 1;
	private ViewGroup container;
	private boolean stretch;
	private boolean manualRefresh;
	private MMUListener mmuListener;

	public BannerProperties(Activity activity, String slotId, ViewGroup container) {
		super(activity, slotId, TYPE);
		this.container = container;
	}

	public ViewGroup getContainer() {
		return container;
	}

	public void setStretch(boolean stretch) {
		this.stretch = stretch;
	}

	public void setManualRefresh(boolean manualRefresh) {
		this.manualRefresh = manualRefresh;
	}

	public MMUListener getMMUListener() {
		return mmuListener;
	}

	public void setMMUListener(MMUListener mmuListener) {
		this.mmuListener = mmuListener;
	}
}
