package com.alibaba.sdk.android.feedback.xblink.tools;

/**
 * Stand-in for the Alibaba feedback SDK's file-name helper, which no registry serves: turns any
 * text into a name a file system accepts.
 */
public class FileNameUtils {

	public static String toFileName(String text) {
		return text.replaceAll("[\\\\/:*?\"<>|\\s]", "_");
	}
}
