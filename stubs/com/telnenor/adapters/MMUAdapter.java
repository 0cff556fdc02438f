package com.telnenor.adapters;

import android.os.Handler;
import android.os.Looper;

import com.taobao.newxp.network.SDKEntity;
import com.telnenor.config.MMUConfigInterface;
import com.telnenor.listener.MMUBaseCoreListener;
import com.telnenor.util.MMUFailureMessage;

/**
 * Stand-in for the ad SDK's ad-platform adapter base, which no registry serves (the in-tree
 * MMUHandleViewAdapter extends it): one request to one platform for a slot. It takes the core
 * listener from the slot's configuration and keeps the request timer: if the platform has not
 * answered when the timer runs out, the listener hears a timeout failure and the adapter finishes.
 */
public abstract class MMUAdapter {
	protected MMUConfigInterface mmuConfigInterface;
	protected SDKEntity.Ration ration;
	protected MMUBaseCoreListener mmuBaseCoreListener;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable timeout = new Runnable() {
		@Override
		public void run() {
			if (mmuBaseCoreListener != null) {
				mmuBaseCoreListener.requestAdFail(new MMUFailureMessage(MMUFailureMessage.TYPE.RequestTimeOut,
						"no answer in " + getReqTimeOut() + " ms"));
			}
			finish();
		}
	};

	public MMUAdapter(MMUConfigInterface mmuConfigInterface, SDKEntity.Ration ration) {
		this.mmuConfigInterface = mmuConfigInterface;
		this.ration = ration;
		this.mmuBaseCoreListener = mmuConfigInterface.getMMUBaseCoreListener();
	}

	/** Milliseconds the platform has to answer. */
	public int getReqTimeOut() {
		return mmuConfigInterface.getReqTimeOut();
	}

	public void startTimer(int millis) {
		handler.removeCallbacks(timeout);
		handler.postDelayed(timeout, millis);
	}

	public void shoutdownTimer() {
		handler.removeCallbacks(timeout);
	}

	/** Ends the request and lets go of what it holds. */
	public abstract void finish();

	/** Handles a click on the ad; answers the ration to report the click for, or null. */
	public abstract SDKEntity.Ration click();
}
