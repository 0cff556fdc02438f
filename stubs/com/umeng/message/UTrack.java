package com.umeng.message;

/**
 * Stand-in for the Umeng push SDK's alias tracker, which no registry serves: only its callback type,
 * which PushAgent's alias calls answer with onMessage(false, reason).
 */
public class UTrack {

	public interface ICallBack {
		void onMessage(boolean isSuccess, String message);
	}
}
