package com.alibaba.sdk.android.feedback.util;

/**
 * Stand-in for the Alibaba feedback SDK's unread-count callback, which no registry serves. There
 * is no feedback service here, so FeedbackAPI only ever calls onError.
 */
public interface IUnreadCountCallback {

	void onSuccess(int count);

	void onError(int errorCode, String errorMessage);
}
