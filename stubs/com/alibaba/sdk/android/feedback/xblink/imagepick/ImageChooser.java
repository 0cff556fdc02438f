package com.alibaba.sdk.android.feedback.xblink.imagepick;

import android.app.Activity;
import android.content.Intent;

/**
 * Stand-in for the Alibaba feedback SDK's picture chooser, which no registry serves: the state the
 * in-tree ImageChooserClickListener works on (the screen that hosts it, the path of the camera
 * picture, who hears that a picker was launched) and the step that launches the gallery picker.
 */
public class ImageChooser {
	public static final int REQUEST_CAMERA = 4001;
	public static final int REQUEST_GALLERY = 4002;

	public interface PickerListener {
		void onPickerLaunched();
	}

	Object host;
	PickerListener listener;
	String imagePath;
	/** 0 = camera, 1 = gallery: the choice made last. */
	int source = -1;

	public ImageChooser(Object host, PickerListener listener) {
		this.host = host;
		this.listener = listener;
	}

	public String getImagePath() {
		return imagePath;
	}

	/**
	 * Records the choice; the gallery picker is started here (the camera one is started by the
	 * click listener itself).
	 */
	static void handleChooserIntent(ImageChooser chooser, int which, Intent intent) {
		chooser.source = which;
		if (which == 1 && chooser.host instanceof Activity) {
			((Activity) chooser.host).startActivityForResult(intent, REQUEST_GALLERY);
		}
	}
}
