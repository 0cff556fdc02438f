package com.umeng.message;

/**
 * Stand-in for the Umeng push SDK's registration callback, which no registry serves. There is no
 * push service here, so PushAgent only ever calls onFailure.
 */
public interface IUmengRegisterCallback {

	void onSuccess(String deviceToken);

	void onFailure(String code, String message);
}
