/*
 * Maps a URL to a file path in the app cache, using external or internal storage according to
 * CommonUtil.hasSDCard().
 */
package com.selbemex.Common;

import android.content.Context;

public class FileCache extends AbstractFileCache {

	private Context _context;
	
	public FileCache(Context context) {
		super(context);
		_context = context;
	}
	
	
	@Override
	public String getSavePath(String url) {
		// Distinct URLs can share a hashCode, so two URLs may map to the same cache file.
		String filename = String.valueOf(url.hashCode());
		return  this.getCacheDir(_context)
				+ "/" + filename;
	}
	
	@Override
	public String getCacheDir(Context context) {
		String cacheDir = "";
		if (CommonUtil.hasSDCard()) {
			cacheDir = context.getExternalCacheDir().getPath();
		} else {
			cacheDir = context.getCacheDir().getPath();
		}
		return cacheDir;
	}
	
	
}
