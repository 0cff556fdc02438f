package com.umeng.socialize.media;

import android.content.Context;

/**
 * Stand-in for the Umeng share SDK's image, which no registry serves: the address of a picture
 * that goes with a share. Android's share sheet is sent text only, so it is kept but not sent.
 */
public class UMImage {
	private String url;

	public UMImage(Context context, String url) {
		this.url = url;
	}

	public String toUrl() {
		return url;
	}
}
