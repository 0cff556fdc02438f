package com.alibaba.sdk.android.feedback.impl;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.alibaba.sdk.android.feedback.util.IUnreadCountCallback;

import org.json.JSONObject;

/**
 * Stand-in for the Alibaba feedback SDK, which no registry serves. No feedback service exists
 * here: opening the feedback screen tells the user (a Toast) that feedback is unavailable, and the
 * unread count reports an error (on the main looper).
 */
public class FeedbackAPI {
	private static Application app;

	public static void init(Application application, String appKey) {
		app = application;
	}

	public static void setAppExtInfo(JSONObject info) {
	}

	public static void openFeedbackActivity() {
		if (app != null) {
			Toast.makeText(app, "意见反馈暂不可用", Toast.LENGTH_SHORT).show();
		}
	}

	public static void getFeedbackUnreadCount(final IUnreadCountCallback callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onError(-1, "no feedback service");
			}
		});
	}
}
