package com.telnenor.listener;

import android.view.ViewGroup;

/**
 * Stand-in for the ad SDK's banner ad callback, which no registry serves. The stand-in serves no
 * ad: it calls onFailedReceiveAd.
 */
public interface MMUListener {

	void onRequestAd();

	void onReceiveAd(ViewGroup adView);

	void onInitFinish();

	void onFailedReceiveAd();

	boolean onCloseAd();

	void onClickAd();
}
