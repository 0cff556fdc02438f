package com.selbemex.Common;

import android.os.Environment;

import com.selbemex.config.deviceInfo;

public class CommonUtil {

	/** True when the external storage is mounted. */
	public static boolean hasSDCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** The app's storage root, ending in "/": deviceInfo.dataRoot. */
	public static String getRootFilePath() {
		return deviceInfo.dataRoot;
	}
}
