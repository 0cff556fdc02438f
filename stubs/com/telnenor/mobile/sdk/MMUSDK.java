package com.telnenor.mobile.sdk;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.telnenor.listener.MMUFeedListener;
import com.telnenor.listener.MMUListener;
import com.telnenor.listener.MMULoopImageListener;
import com.telnenor.listener.MMUWelcomeListener;
import com.telnenor.mobile.sdk.config.BannerProperties;
import com.telnenor.mobile.sdk.config.LoopImageProperties;
import com.telnenor.mobile.sdk.config.MMUFeedProperties;
import com.telnenor.mobile.sdk.config.MmuProperties;
import com.telnenor.mobile.sdk.config.WelcomeProperties;
import com.telnenor.mobile.sdk.config.system.MMLog;

/**
 * Stand-in for the ad SDK, which no registry serves. It serves no ad: attaching a slot reports on
 * the main looper that there is none. A welcome ad reports its error and then closes (so the
 * splash screen moves on); banner, feed and loop-image requests report failure to their listeners.
 */
public class MMUSDK {
	/** The error code feed and loop-image listeners get: no ad to serve. */
	public static final int ERROR_NO_AD = -1;
	private static final String NO_AD = "no ad service";
	private final Handler handler = new Handler(Looper.getMainLooper());

	public void init(Application application) {
	}

	public void attach(final MmuProperties properties) {
		MMLog.i("attach slot " + properties.getSlotId() + ": " + NO_AD);
		handler.post(new Runnable() {
			@Override
			public void run() {
				noAd(properties);
			}
		});
	}

	private void noAd(MmuProperties properties) {
		String slotId = properties.getSlotId();
		if (properties instanceof WelcomeProperties) {
			MMUWelcomeListener l = ((WelcomeProperties) properties).getWelcomeListener();
			if (l != null) {
				l.onWelcomeError(NO_AD);
				l.onWelcomeClose();
			}
		} else if (properties instanceof BannerProperties) {
			MMUListener l = ((BannerProperties) properties).getMMUListener();
			if (l != null) {
				l.onFailedReceiveAd();
			}
		} else if (properties instanceof MMUFeedProperties) {
			MMUFeedListener l = ((MMUFeedProperties) properties).getMMUFeedListener();
			if (l != null) {
				l.onRequestFeedAdFail(slotId, ERROR_NO_AD);
			}
		} else if (properties instanceof LoopImageProperties) {
			MMULoopImageListener l = ((LoopImageProperties) properties).getMmuLoopImageListener();
			if (l != null) {
				l.onRequestAdFail(slotId, ERROR_NO_AD);
			}
		}
	}
}
