package com.selbemex.Common;

import android.content.Context;

import java.io.File;

/**
 * A file cache: where a URL's file is kept, and the folder, which is made on creation.
 */
public abstract class AbstractFileCache {

	public AbstractFileCache(Context context) {
		new File(getCacheDir(context)).mkdirs();
	}

	public abstract String getSavePath(String url);

	public abstract String getCacheDir(Context context);
}
