/*
 * Base for ad adapters that report one request outcome to the inherited mmuBaseCoreListener.
 * sendResult stops the timer and forwards either the ad list or a platform failure, then closes a
 * one-shot flag so later results are only logged. startTimer starts the inherited timer with the
 * adapter's own request timeout.
 */
package com.telnenor.adapters;

import com.telnenor.config.MMUAdInfo;
import com.telnenor.config.MMUConfigInterface;
import com.telnenor.mobile.sdk.config.system.MMLog;
import com.telnenor.util.MMUFailureMessage;
import com.taobao.newxp.network.SDKEntity;

import java.util.List;

public abstract class MMUHandleViewAdapter extends MMUAdapter {
    /**
     * Starts true and is only set false after a result reaches a listener; nothing here resets it,
     * so each instance delivers at most one result.
     */
    private boolean isSendRequstSuccessOrFailure = true;

    @Override
    public void finish() {
    }

    public MMUHandleViewAdapter(MMUConfigInterface mmuConfigInterface, SDKEntity.Ration ration) {
        super(mmuConfigInterface, ration);
    }

    /**
     * Click handling yields no ration in this base class.
     */
    @Override
    public SDKEntity.Ration click() {
        return null;
    }

    public void startTimer() {
        startTimer(this.getReqTimeOut());
    }

    public void sendOnAdShow() {
        if (mmuBaseCoreListener != null) {
            mmuBaseCoreListener.onAdShow(null);
        }
    }

    public void sendOnClickAd(final SDKEntity.Ration ration) {
        if (mmuBaseCoreListener != null) {
            mmuBaseCoreListener.onClick(ration);
        }
    }

    public void sendResult(boolean isSucceed, List<MMUAdInfo> mmuAdInfoList, String errorMssage) {
        // The timer is stopped before the flag check, so even a dropped duplicate result cancels
        // any pending timeout.
        shoutdownTimer();
        // With no listener the flag stays true, so a later call can still deliver once a listener
        // is set.
        if (mmuBaseCoreListener != null && isSendRequstSuccessOrFailure) {
            if (!isSucceed) {
                // Failures are always tagged AdPlatform_Fail and carry the caller's message
                // unchanged.
                MMUFailureMessage failureMessage = new MMUFailureMessage(MMUFailureMessage.TYPE.AdPlatform_Fail, errorMssage);
                mmuBaseCoreListener.requestAdFail(failureMessage);
            } else {
                mmuBaseCoreListener.requestAdSuccess(mmuAdInfoList);
            }
            isSendRequstSuccessOrFailure = false;
        } else {
            MMLog.e("Do not send,isSendRequstSuccessOrFailure is " + isSendRequstSuccessOrFailure);
        }

    }

}
