package com.telnenor.listener;

import com.telnenor.config.MMUAdInfo;

/**
 * Stand-in for the ad SDK's welcome (splash) ad callback, which no registry serves. The stand-in
 * serves no ad: it calls onWelcomeError and then onWelcomeClose.
 */
public interface MMUWelcomeListener {

	void onWelcomeClickAd();

	void onWelcomeRealClickAd();

	void onWelcomeError(String error);

	void onWelcomeSucceed();

	void onWelcomeClose();

	void onRequestAdSuccess(MMUAdInfo adInfo);
}
