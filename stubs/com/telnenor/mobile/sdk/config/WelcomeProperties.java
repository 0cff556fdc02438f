package com.telnenor.mobile.sdk.config;

import android.app.Activity;
import android.view.ViewGroup;

import com.telnenor.listener.MMUWelcomeListener;

/**
 * Stand-in for the ad SDK's welcome (splash) ad slot, which no registry serves: the listener that
 * hears how the welcome ad went and the container it would be shown in.
 */
public class WelcomeProperties extends MmuProperties {
	public static final int TYPE = 6;
	private MMUWelcomeListener welcomeListener;
	private ViewGroup welcomeContainer;

	public WelcomeProperties(Activity activity, String slotId, MMUWelcomeListener welcomeListener) {
		super(activity, slotId, TYPE);
		this.welcomeListener = welcomeListener;
	}

	public MMUWelcomeListener getWelcomeListener() {
		return welcomeListener;
	}

	public void setWelcomeContainer(ViewGroup welcomeContainer) {
		this.welcomeContainer = welcomeContainer;
	}

	public ViewGroup getWelcomeContainer() {
		return welcomeContainer;
	}
}
