/*
 * Loads a network image into an ImageView through the globally initialised image loader and
 * decodes it to a target size kept in this instance's width and height fields. The four-argument
 * DisplayImage stores the requested size and passes the work to the three-argument one. That
 * method builds per-call options, requests the bitmap asynchronously and sets it on the view from
 * the completion callback. Because the size lives in fields, calling the three-argument form
 * directly uses the last size set on this instance, or 200 x 180 pixels if none was set.
 */
package com.selbemex.Common;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.selbemex.boosjapp.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;

/***
 * @Desc :图片加载类
 * */
public class ImageLoaderig {

	private static MemoryCache imgCache = new MemoryCache(); // 图片缓存

	private static List<String> imagekeyList = new ArrayList<String>();

	private static final int cacheMaxSize = 100; // 缓存图片的最大数目

	// imageviews与其对应URL的键值对
	private Map<ImageView, String> imageViews = Collections
			.synchronizedMap(new WeakHashMap<ImageView, String>());

	private ExecutorService executorService; // 线程池
	private Context context; // 上下文
	/**
	 * These are the defaults until setwidorhei runs, and they carry over between calls on the same
	 * instance.
	 */
	private int height = 180;
	private int width = 200;

	public ImageLoaderig(Context context) {
		this.context = context;

	}

	/***
	 * 加载图片
	 * 
	 * @param picUrl
	 *            网络地址
	 * @param img
	 *            加载到的位置并且进行设置
	 * @param width
	 *            展示的宽 单位像素
	 * @param height
	 *            展示的高 单位像素
	 * **/
	public void DisplayImage(String picUrl, ImageView img, int width,
			int height) {
		// The size must be stored first, because the delegated call reads these fields into
		// ImageSize.
		setwidorhei(width, height);
		DisplayImage(picUrl, img, true);

	}

	private void setwidorhei(int width, int height) {

		this.height = height;
		this.width = width;
	}

	public void DisplayImage(String url, final ImageView imageView,
			boolean isLoadOnlyFromCache) {

		
		try {

			// Bitmaps are cached in memory and on disk and decoded as RGB_565, which takes 2 bytes
			// per pixel rather than 4. They are also downsampled by a whole-number factor: an 800
			// x 720 source for a 200 x 180 target is decoded at 1/4.
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.cacheInMemory(true)
					.cacheOnDisk(true)
					.showImageOnLoading(R.drawable.user_head_default)
					.showImageOnFail(R.drawable.user_head_default)
					.showImageForEmptyUri(R.drawable.user_head_default)
					.resetViewBeforeLoading(true)
					.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
					.bitmapConfig(Bitmap.Config.RGB_565).build();

			ImageSize mImageSize = new ImageSize(width, height);

			// The request is asynchronous and the ImageView is not handed to the loader, so the
			// view changes only when onLoadingComplete sets the decoded bitmap.
			com.nostra13.universalimageloader.core.ImageLoader.getInstance().loadImage(url, mImageSize, options,
					new SimpleImageLoadingListener() {
						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							super.onLoadingComplete(imageUri, view,
									loadedImage);
							imageView.setImageBitmap(loadedImage);
						}

					});

		} catch (Exception e) {
			// Exceptions thrown while building or submitting the request, such as one from a
			// loader that has not been initialised, are only printed, and the view is left as it
			// was.
			e.printStackTrace();
		}
	}

}
