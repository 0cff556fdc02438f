package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * Stand-in for the Umeng share SDK's entry point, which no registry serves. Third-party sign-in is
 * a service that does not exist here: getPlatformInfo always reports an error to its listener, on
 * the main looper. Sharing goes through Android's share sheet (ShareAction), which sends no result
 * back, so onActivityResult has nothing to finish.
 */
public class UMShareAPI {
	private static UMShareAPI instance;

	public static synchronized UMShareAPI get(Context context) {
		if (instance == null) {
			instance = new UMShareAPI();
		}
		return instance;
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public void getPlatformInfo(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
		if (listener == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onError(platform, UMAuthListener.ACTION_GET_PROFILE,
						new UnsupportedOperationException("no third-party sign-in service"));
			}
		});
	}
}
