package com.telnenor.mobile.plugin.framework.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Stand-in for the ad SDK's plugin-framework HTTP helper, which no registry serves: an HTTP GET
 * whose body is read as UTF-8 text, on the calling thread.
 */
public class HttpURLConnectionUtil {

	public interface Listener {
		void onResponse(String data);

		void onErrorResponse(Throwable throwable);
	}

	/** Hands the body to the listener, or the failure (including a status other than 200). */
	public static void requestByGet(String url, Listener listener) {
		String data;
		try {
			data = get(url);
		} catch (Exception e) {
			listener.onErrorResponse(e);
			return;
		}
		listener.onResponse(data);
	}

	/** The body, or null on any failure. */
	public static String requestByGet(String url) {
		try {
			return get(url);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private static String get(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setRequestMethod("GET");
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(5000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode() + " for " + url);
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			in.close();
			return out.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}
}
