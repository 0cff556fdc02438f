package com.telnenor.config;

import com.telnenor.listener.MMUBaseCoreListener;

/**
 * Stand-in for the ad SDK's slot configuration, which no registry serves: what an ad-platform
 * adapter (com.telnenor.adapters.MMUAdapter) reads from the slot it requests for.
 */
public interface MMUConfigInterface {

	/** Milliseconds the platform has to answer a request. */
	int getReqTimeOut();

	/** Who hears how the request went. */
	MMUBaseCoreListener getMMUBaseCoreListener();
}
