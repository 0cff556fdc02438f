package com.telnenor.listener;

import com.telnenor.config.MMUAdInfo;

import java.util.List;

/**
 * Stand-in for the ad SDK's loop-image (carousel) ad callback, which no registry serves. The
 * stand-in serves no ad: it calls onRequestAdFail.
 */
public interface MMULoopImageListener {

	void onRequestAdSuccess(String slotId, List<MMUAdInfo> adInfos);

	void onRequestAdFail(String slotId, int errorCode);

	void onClicked(String slotId);
}
