package com.umeng.message;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Umeng push SDK, which no registry serves. There is no push service here:
 * register, enable and the alias calls report failure to their callbacks (on the main looper);
 * the rest does nothing.
 */
public class PushAgent {
	private static final String NO_SERVICE = "no push service";
	private static PushAgent instance;
	private final Handler handler = new Handler(Looper.getMainLooper());

	public static synchronized PushAgent getInstance(Context context) {
		if (instance == null) {
			instance = new PushAgent();
		}
		return instance;
	}

	public void setDebugMode(boolean debug) {
	}

	public void onAppStart() {
	}

	public void register(final IUmengRegisterCallback callback) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				callback.onFailure("-1", NO_SERVICE);
			}
		});
	}

	public void enable(final IUmengCallback callback) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				callback.onFailure("-1", NO_SERVICE);
			}
		});
	}

	public void addAlias(String alias, String type, UTrack.ICallBack callback) {
		fail(callback);
	}

	public void removeAlias(String alias, String type, UTrack.ICallBack callback) {
		fail(callback);
	}

	private void fail(final UTrack.ICallBack callback) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				callback.onMessage(false, NO_SERVICE);
			}
		});
	}
}
