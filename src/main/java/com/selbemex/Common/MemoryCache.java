package com.selbemex.Common;

import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;

/**
 * Bitmap memory cache of 2 MB.
 */
public class MemoryCache extends LruMemoryCache {

	public MemoryCache() {
		super(2 * 1024 * 1024);
	}
}
