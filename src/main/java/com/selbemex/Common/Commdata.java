/*
 * Application subclass that, when the process starts, records itself as the shared instance and
 * sets up location, feedback, vibration, image loading, the map SDK and social-share keys, then
 * keeps the logged-in user in memory. Other code reaches it through getInstance and the public
 * locationService and mVibrator fields, which are filled in only once onCreate has run. The image
 * loader configured here is the global singleton that ImageLoaderig loads through, so onCreate
 * must run before any image request.
 */
package com.selbemex.Common;

import android.app.Application;
import android.content.Context;
import android.os.Vibrator;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.telnenor.mobile.sdk.config.MMUSDKFactory;
import com.baidu.mapapi.SDKInitializer;
import com.selbemex.bean.Userinfo;
import com.selbemex.config.socialKey;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.umeng.socialize.Config;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.UMShareAPI;

import java.io.File;

/**
 * 存储主要数据的全局类
 */
public class Commdata extends Application {
	/**
	 * Held only in memory: null until setUser is called, and gone when the process ends.
	 */
	private Userinfo user;//登录用户信息
	public LocationService locationService;
	public Vibrator mVibrator;

		/**
		 * Returns the object from the latest setUser call, or null before any call.
		 */
		public Userinfo getUser_2() {
			return user;
		};
		/**
		 * 存储登录用户信息。
		 * @param useromject 登录用户对象
		 */
		public void setUser(Userinfo useromject) {
			user = useromject;
		};
		@Override
		public void onCreate() {
			super.onCreate();
			// Assigned before the SDK setup so that any later getInstance call returns this
			// running Application rather than building a new object.
			instance = this;
			/***
			 * 初始化定位sdk
			 */
			locationService = new LocationService(getApplicationContext());

				FeedbackAPI.init(Commdata.this, socialKey.baichuanAppKey);

			mVibrator =(Vibrator)getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);

			// Cache files go under the app's own cache directory in imageloader/Cache, and the
			// disc cache set below writes there.
			File cacheDir = StorageUtils.getOwnCacheDirectory(getApplicationContext(),
					"imageloader/Cache");
			// The loader uses five download threads at priority NORM_PRIORITY - 2 (5 - 2 = 3) and
			// a 2 MB memory cache that evicts the least-used bitmaps. Cache files are named by
			// MD5. LIFO order fetches the most recently requested image first. Downloads time out
			// after 5 s to connect and 30 s to read.
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
					this)
					.threadPoolSize(5)
					.threadPriority(Thread.NORM_PRIORITY - 2)
					.denyCacheImageMultipleSizesInMemory()
					.memoryCache(new UsingFreqLimitedMemoryCache(2 * 1024 * 1024))
					.memoryCacheSize(2 * 1024 * 1024)
					.discCacheSize(50 * 1024 * 1024)
					.discCacheFileNameGenerator(new Md5FileNameGenerator())
					.tasksProcessingOrder(QueueProcessingType.LIFO)
					.discCacheFileCount(100)
					.discCache(new UnlimitedDiscCache(cacheDir))
					.defaultDisplayImageOptions(DisplayImageOptions.createSimple())
					.imageDownloader(
							new BaseImageDownloader(this, 5 * 1000, 30 * 1000))
					.writeDebugLogs().build();
			// This must run before ImageLoaderig or any other loadImage call, because the library
			// rejects requests on a loader that has not been initialised.
			com.nostra13.universalimageloader.core.ImageLoader.getInstance().init(config);
			SDKInitializer.initialize(getApplicationContext());

			// The three platforms' keys are registered before UMShareAPI.get, so the share API
			// starts with all of them configured.
			PlatformConfig.setWeixin(socialKey.WXAppid, socialKey.WXAppSecret);
			PlatformConfig.setQQZone(socialKey.TXAppid, socialKey.TXAppSecret);
			PlatformConfig.setSinaWeibo(socialKey.SinaAppid, socialKey.SinaAppSecret);
			Config.REDIRECT_URL = "http://sns.whalecloud.com/sina2/callback";
	
			UMShareAPI.get(this);
			
			MMUSDKFactory.getMMUSDK().init(this);

		}
	private static Commdata instance;
	public  Commdata(){
		
	}
	
	/**
	 * The instance field is set from onCreate. Only a call made before that builds a separate Commdata
	 * here. Its onCreate has not run, so its user and locationService stay null.
	 */
	public static Commdata getInstance() {
		if (instance == null) {
			instance = new Commdata();
		}
		return instance;
	}
}
