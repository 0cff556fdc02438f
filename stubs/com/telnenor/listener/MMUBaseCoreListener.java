package com.telnenor.listener;

import android.view.View;

import com.taobao.newxp.network.SDKEntity;
import com.telnenor.config.MMUAdInfo;
import com.telnenor.util.MMUFailureMessage;

import java.util.List;

/**
 * Stand-in for the ad SDK's core callback, which no registry serves: what an ad-platform adapter
 * (com.telnenor.adapters.MMUAdapter) tells the SDK core about one request: the ads it got or why
 * it failed, that an ad was shown or clicked.
 */
public interface MMUBaseCoreListener {

	void requestAdSuccess(List<MMUAdInfo> adInfos);

	void requestAdFail(MMUFailureMessage failureMessage);

	void onAdShow(View adView);

	void onClick(SDKEntity.Ration ration);
}
