package com.alibaba.sdk.android.feedback.util;

import android.os.Environment;

import java.io.File;

/**
 * Stand-in for the Alibaba feedback SDK's paths, which no registry serves: the folder where the
 * feedback screen's camera pictures go (used by the in-tree ImageChooserClickListener).
 */
public class FeedbackPaths {
	public static String imageDir = Environment.getExternalStorageDirectory().getPath()
			+ File.separator + "feedback" + File.separator + "images";
}
