package com.selbemex.Common;

import com.selbemex.net.httpData;

import org.json.JSONObject;

/**
 * The GET requests of UserService and the screens. The request itself is httpData's: the passport
 * goes out as header selbemex-passport when it is not blank. Failures give null.
 */
public class HttpUtil {

	/** GET, the JSON answer as text. */
	public static String sendGet(String url, String head) {
		JSONObject json = httpData.getResponse(url, head);
		return json == null ? null : json.toString();
	}

	public static JSONObject getdatabyheadstr(String url, String head) {
		return httpData.getResponse(url, head);
	}

	/** Login: the JSON answer plus "head", the passport from response header selbemex-passport. */
	public static JSONObject sendLoginPost(String url) {
		return httpData.getResponse4login(url, null);
	}
}
