package com.telnenor.listener;

import com.telnenor.config.MMUAdInfo;

import java.util.List;

/**
 * Stand-in for the ad SDK's feed ad callback, which no registry serves. The stand-in serves no ad:
 * it calls onRequestFeedAdFail.
 */
public interface MMUFeedListener {

	void onRequestFeedAdSuccess(String slotId, List<MMUAdInfo> adInfos);

	void onRequestFeedAdFail(String slotId, int errorCode);

	void onClicked(String slotId);
}
