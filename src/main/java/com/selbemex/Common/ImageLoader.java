package com.selbemex.Common;

import android.content.Context;

/**
 * The name some screens use for ImageLoaderig.
 */
public class ImageLoader extends ImageLoaderig {

	public ImageLoader(Context context) {
		super(context);
	}
}
