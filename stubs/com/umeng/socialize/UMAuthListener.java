package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

/**
 * Stand-in for the Umeng share SDK's third-party sign-in callback, which no registry serves. No
 * sign-in service exists here, so UMShareAPI only ever calls onError.
 */
public interface UMAuthListener {
	/** The action code passed back for a profile (sign-in) request. */
	int ACTION_GET_PROFILE = 2;

	void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data);

	void onError(SHARE_MEDIA platform, int action, Throwable t);

	void onCancel(SHARE_MEDIA platform, int action);
}
