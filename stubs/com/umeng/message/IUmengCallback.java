package com.umeng.message;

/**
 * Stand-in for the Umeng push SDK's enable callback, which no registry serves. There is no push
 * service here, so PushAgent only ever calls onFailure.
 */
public interface IUmengCallback {

	void onSuccess();

	void onFailure(String code, String message);
}
