package com.selbemex.net;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;

/**
 * Loads bitmaps on the calling thread, decoded at about the given size; null on failure. Web and
 * file images go through the image loader that Commdata sets up, with its caches.
 */
public class imageLoader {
	/** Set by the profile screen while its avatar is being replaced. */
	public static boolean iscui = false;
	private static final DisplayImageOptions options = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisk(true).build();

	public static Bitmap returnBitMap(String url, int w, int h) {
		try {
			return ImageLoader.getInstance().loadImageSync(url, new ImageSize(Math.max(w, 1), Math.max(h, 1)), options);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static Bitmap returnBitMapLocal(String path, int w, int h) {
		return returnBitMap("file://" + path, w, h);
	}

	public static Bitmap returnBitMapLib(Context context, int resId, int w, int h) {
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(context.getResources(), resId, o);
		o.inSampleSize = 1;
		while (w > 0 && h > 0 && o.outWidth / (o.inSampleSize * 2) >= w && o.outHeight / (o.inSampleSize * 2) >= h)
			o.inSampleSize *= 2;
		o.inJustDecodeBounds = false;
		return BitmapFactory.decodeResource(context.getResources(), resId, o);
	}

	public static void clearCache() {
		try {
			ImageLoader.getInstance().clearMemoryCache();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
