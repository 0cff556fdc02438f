/*
 * Integer codes for request send, failure, timeout, and network stop and start messages.
 */
package com.selbemex.sl.util;

public class Constant {
	public interface VIEW_REFRESH {
		int MSG_SEND_REQUEST = 10;// 发送请求

		int MSG_REQ_FAIL = 11;// 请求失败

		int MSG_REQ_TIMEOUT = 12;// 请求超时

		int NETWORK_STOP = 13;

		int NETWORK_START = 14;
	}
}
