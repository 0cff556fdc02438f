/*
 * Static logging helpers that pass the message to checkLength only while isDebug is true.
 * checkLength writes it at info level under the fixed tag "tag", in pieces of at most 4000
 * characters. Every overload ignores the level its name suggests, and the two-argument forms also
 * ignore the tag argument.
 */
package com.selbemex.sl.util;

import android.util.Log;

public class LogUtil {

	private static final String TAG = "tag";
	private static boolean isDebug = true;

	private LogUtil() {
		throw new UnsupportedOperationException("cannot be instantiated");
	}

	public static void i(String msg) {// 信息太长,分段打印
		if (isDebug) {
			checkLength(msg);
		}
	}

	public static void d(String msg) {// 信息太长,分段打印
		if (isDebug) {
			checkLength(msg);
		}
	}

	public static void e(String msg) {// 信息太长,分段打印
		if (isDebug) {
			checkLength(msg);
		}
	}

	public static void v(String msg) {// 信息太长,分段打印
		if (isDebug) {
			checkLength(msg);
		}
	}

	public static void i(String tag, String msg) {// 信息太长,分段打印
		if (isDebug) {
			checkLength(msg);
		}
	}

	public static void d(String tag, String msg) {// 信息太长,分段打印
		if (isDebug) {
			checkLength(msg);
		}
	}

	public static void e(String tag, String msg) {// 信息太长,分段打印
		if (isDebug) {
			checkLength(msg);
		}
	}

	public static void v(String tag, String msg) {// 信息太长,分段打印
		if (isDebug) {
			checkLength(msg);
		}
	}

	// 换行打印
	public static void checkLength(String xml) {
		int lenLimit = 4000;

		// A message of exactly 4000 characters takes the loop and prints as one piece.
		if (xml.length() < lenLimit) {
			Log.i(TAG, xml);
		} else {
			int len = xml.length();
			int i = 0;
			while (i < len) {
				// Example: a 9000-character message logs slices 0 to 4000, 4000 to 8000, then 8000
				// to 9000 through the else branch.
				if (i + lenLimit < len) {
					Log.i(TAG, xml.substring(i, i + lenLimit));
				} else {
					Log.i(TAG, xml.substring(i, len));
				}
				i = i + lenLimit;
			}
		}
	}

}
