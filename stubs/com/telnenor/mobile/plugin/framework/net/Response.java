package com.telnenor.mobile.plugin.framework.net;

/**
 * Stand-in for the ad SDK's plugin-framework response types, which no registry serves: the
 * listener a Request's result or failure goes to.
 */
public class Response {

	public interface Listener<T> {
		void onResponse(T response);

		void onErrorResponse(Throwable throwable);
	}
}
