package com.taobao.newxp.network;

/**
 * Stand-in for the ad SDK's slot entities, which no registry serves: only Ration, one ad platform's
 * entry in a slot's configuration, which adapters take and hand back on a click. No configuration
 * is fetched here, so it carries nothing.
 */
public class SDKEntity {

	public static class Ration {
	}
}
