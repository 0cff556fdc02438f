/*
 * Runs at app launch as a splash screen. It restores the saved user into the Commdata application
 * object, loads the stored server root URL, sets up the local database and push registration, and
 * records screen scale factors and device details. It then picks what to show: a swipeable
 * five-image guide on the first launch, or on later launches either the welcome-ad SDK (when
 * useAFP) or a cached ad image with a skip countdown, falling back to a default image. Background
 * threads post their results to mhandler (what 1, 18, 19), which does the view and user work on
 * the main thread. MainActivity is started only from nowEnter.
 */
package com.selbemex.boosjapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.telnenor.config.MMUAdInfo;
import com.telnenor.listener.MMUWelcomeListener;
import com.telnenor.mobile.sdk.config.MMUSDKFactory;
import com.telnenor.mobile.sdk.config.MmuProperties;
import com.telnenor.mobile.sdk.config.WelcomeProperties;
import com.telnenor.mobile.sdk.config.system.MMLog;
import com.selbemex.Common.Commdata;
import com.selbemex.Common.DBOService;
import com.selbemex.Common.DBOpenHelper;
import com.selbemex.Common.Stringcommon;
import com.selbemex.Service.UserService;
import com.selbemex.bean.Userinfo;
import com.selbemex.config.deviceInfo;
import com.selbemex.config.socialKey;
import com.selbemex.math.mathFactory;
import com.selbemex.net.ThreadPoolUtils;
import com.selbemex.net.cookieCenter;
import com.selbemex.net.httpData;
import com.selbemex.net.imageLoader;
import com.selbemex.net.streamDownLoadManager;
import com.selbemex.vUtils.adInfoU;
import com.selbemex.vUtils.pushInfo;
import com.selbemex.values.dimens;
import com.umeng.message.IUmengCallback;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;

import java.util.Set;

import org.json.JSONObject;

public class splashActivity extends Activity implements View.OnTouchListener {

	/**
	 * Filled with the guide images only on the first launch; onTouch flips through it.
	 */
	private ViewFlipper viewFlipper;
	/**
	 * Shared between the pool thread that decodes the cached ad and mhandler case 1, which reads
	 * it after message 1 is posted; the first-launch loop also reuses it for each guide image.
	 */
	private Bitmap imageBitmap;
	private ImageButton sBtn;
	private Button skipBtn;
	/**
	 * The ad countdown: enterRunnable reposts itself on splashHandler every 1000 ms until
	 * skipCount reaches zero.
	 */
	private Handler splashHandler;
	private Runnable enterRunnable;
	/**
	 * Set only when a cached ad is shown; btnClick opens it only when it is longer than 7
	 * characters.
	 */
	private String adUrl = "";
	private SharedPreferences settings;
	private SharedPreferences.Editor editor;
	/**
	 * Holds the stored "adTime" value as a string, which is also the file name getAdInfo saves the
	 * ad image under.
	 */
	private String adName;
	private long adEnd;
	/**
	 * Despite the name, loaded from the "adbegin" preference; with adEnd it bounds the show window
	 * in epoch milliseconds.
	 */
	private long adTime;
	private Context context;
	private Userinfo user;
	private String userHead;
	/**
	 * Written by nowEnter's background thread and parsed by mhandler case 19.
	 */
	private JSONObject userInfoJs;
	private ViewGroup handleContainer;
	/**
	 * Written by getAd's pool thread and parsed by getAdInfo on the main thread after message 18.
	 */
	private JSONObject adInfoJS;
	private Handler mhandler;
	private FrameLayout telnenor_layout_iv;
	/**
	 * Countdown start: after 1 s the button shows 2, after 2 s it shows 1, and at 3 s the count
	 * hits 0 and nowEnter runs.
	 */
	private int skipCount = 3;
	private Bundle pushMsgBun;
	/**
	 * When true, later launches hand the splash to the welcome-ad SDK, and getAd and the
	 * cached-image path are skipped.
	 */
	private boolean useAFP = true;
	/**
	 * onWelcomeClose calls nowEnter only while this is false.
	 */
	private boolean afpFailed = false;

	/**
	 * Handles what 0 by publishing the current user to the application object, and only when user
	 * is non-null; other codes are ignored.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {

			switch (msg.what) {

			// 登录信息获取状态
			case 0:
				if (user != null) {
					Commdata app = (Commdata) getApplication();
					app.setUser(user);
				}
				break;
			}

		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash_layout);
		context = this;
		telnenor_layout_iv = (FrameLayout) findViewById(R.id.telnenor_layout_iv);

		/**************************************************************/
		/********************** Start the User ***********************/
		getuser();

		/**************************************************************/
		/****************** 获取配置文件根url **********************/
		settings = getSharedPreferences("SelbemexPlayerSetting", Context.MODE_PRIVATE);
		editor = settings.edit();
		// Uses the root URL saved on an earlier launch; the config fetch further down only stores
		// a new one for later launches.
		httpData.rootUrl = settings.getString("rootUrl", "");
		UserService.setRootUrl(httpData.rootUrl);
		/**************************************************************/
		/****************** 数据库初始化************************/
		DBOpenHelper helper = new DBOpenHelper(context);
		DBOService.initdata(helper);
		Stringcommon.upvideos = DBOService.getData("2");

		/*****************************************************************/
		/************** Start the push agent ****************************/
		PushAgent mPushAgent = PushAgent.getInstance(context);
		// 注册推送服务，每次调用register方法都会回调该接口
		mPushAgent.setDebugMode(false);
		// Keeps the device token in deviceInfo after passing it through mathFactory.replaceBlank;
		// a failure leaves the earlier value.
		mPushAgent.register(new IUmengRegisterCallback() {

			@Override
			public void onSuccess(String deviceToken) {
				Log.d("LOGCAT", "device_token:" + deviceToken);
				deviceInfo.device_token = mathFactory
						.replaceBlank(deviceToken);

			}

			@Override
			public void onFailure(String s, String s1) {

			}
		});

		// 开启推送并设置注册的回调处理
		mPushAgent.enable(new IUmengCallback() {

			@Override
			public void onSuccess() {
			};

			@Override
			public void onFailure(String s, String s1) {

			}
		});
		// 应用程序启动统计
		mPushAgent.onAppStart();
		// 同时也可以通过PushAgent的实例来执行此方法
		PushAgent.getInstance(context).onAppStart();

		/*****************************************************************/
		mhandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {

				switch (msg.what) {
				// 显示已下载的广告图片并开始倒计时
				case 1:
					// Case 1: the cached ad bitmap has been decoded, so it is added full size over
					// mainBody, mainBody is made clickable to open adUrl, and the countdown
					// starts.
					ImageView welcomeImage = new ImageView(context);
					welcomeImage.setImageBitmap(imageBitmap);
					welcomeImage.setScaleType(ImageView.ScaleType.FIT_XY);
					RelativeLayout lp = (RelativeLayout) findViewById(R.id.mainBody);
					lp.addView(welcomeImage, -1, -1);
					lp.setOnClickListener(btnClick);
					// Keeps the skip button above the ad image that was just added.
					skipBtn.bringToFront();
					splashHandler = new Handler();
					enterRunnable = new Runnable() {
						@Override
						public void run() {
							skipCount--;
							skipBtn.setText("跳过 " + skipCount);
							if (skipCount == 0) {
								nowEnter();
							} else {
								splashHandler.postDelayed(enterRunnable, 1000);
							}
						}
					};
					splashHandler.postDelayed(enterRunnable, 1000);
					break;
				// 获取广告信息
				case 18:
					getAdInfo();
					break;
				// 尝试获取用户信息线程
				case 19:
					try {
						// Case 19: code "1000" means the lookup worked, and the body fields fill a
						// Userinfo with defaults for missing keys; any other code clears the app
						// user. A JSON error leaves the app user as it was.
						if (userInfoJs.getString("code").toString()
								.equals("1000")) {
							JSONObject juser = userInfoJs.getJSONObject("body");
							user = new Userinfo();
							user.setImageUrl(juser.optString(
									"imageUrl", ""));
							user.setCoverpath(juser.optString(
									"cover", ""));
							user.setLink(juser.optString("link", ""));
							user.setName(juser.optString("name",
									"播视舞友"));
							user.setId(juser.optString("id", "0"));
							user.setVisited(juser.optString("visited",
									"0"));
							user.setSex(juser.optString("sex", "女"));
							user.setHead(userHead);
							Log.d("LOGCAT", "set user1");
							// The cookie is built from the stored userHead, not from anything in
							// the response.
							cookieCenter.makeCookie(userHead);
							Log.d("LOGCAT", "set cooke");

							Commdata app = (Commdata) getApplication();
							app.setUser(user);
						} else {
							Commdata app = (Commdata) getApplication();
							app.setUser(null);
						}
					} catch (Exception e) {

					}
					break;
				}
				super.handleMessage(msg);
			}
		};
		// 获取分辨率
		DisplayMetrics dm = getResources().getDisplayMetrics();
		dimens.curWidth = dm.widthPixels;
		dimens.curHeight = dm.heightPixels;
		double _w = dimens.curWidth;
		double _h = dimens.curHeight;
		// Scale factors against 640x960 and 1080x1920 references; a 1080x1920 screen gives
		// appScale 1.6875, appScaleH 2.0 and both real scales 1.0.
		dimens.appScale = _w / 640.0;
		dimens.appScaleH = _h / 960.0;
		dimens.realscaleW = _w / 1080.0;
		dimens.realscaleH = _h / 1920.0;
		// 获取各按钮
		sBtn = (ImageButton) findViewById(R.id.startBtn);
		skipBtn = (Button) findViewById(R.id.skipBtn);
		// Both buttons start hidden: the first-launch path shows startBtn, and the cached-ad path
		// shows skipBtn.
		sBtn.setVisibility(View.GONE);
		skipBtn.setVisibility(View.GONE);
		// 获取设备信息
		try {
			// Only NumberFormatException is caught here; any other exception from these calls
			// escapes onCreate.
			deviceInfo.getVersion(this);
			deviceInfo.setSdkVer(android.os.Build.VERSION.SDK_INT);
			deviceInfo.setBrand(android.os.Build.BRAND);
			deviceInfo.setPhoneModel(android.os.Build.MODEL);
			deviceInfo.setOsVer(android.os.Build.VERSION.RELEASE);

			String ANDROID_ID = Settings.System.getString(
					getContentResolver(), Settings.System.ANDROID_ID);
			TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
			String DEVICE_ID = tm.getDeviceId();
			Log.d("LOGCAT", "手机型号:" + android.os.Build.MODEL);
			Log.d("LOGCAT", "品牌:" + android.os.Build.BRAND);
			Log.d("LOGCAT", "设备id:" + ANDROID_ID + "   " + DEVICE_ID);
			Log.d("LOGCAT", "系统版本号:" + android.os.Build.VERSION.CODENAME
					+ "  " + android.os.Build.DISPLAY + "  "
					+ android.os.Build.VERSION.RELEASE + "  "
					+ android.os.Build.VERSION.SDK_INT);
		} catch (NumberFormatException e1) {
		}
		// 检查文件路径
		checkPath();
		// 检查网络链接
		ConnectivityManager conMan = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// A network counts as up only when its state string is "CONNECTED". With neither up, a
		// toast is shown and the config fetch is skipped, but the rest of onCreate still runs.
		Boolean wifiOn = false;
		Boolean mobileOn = false;
		if (conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null)
			if (conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)
					.getState().toString().equals("CONNECTED"))
				mobileOn = true;
		if (conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null)
			if (conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState()
					.toString().equals("CONNECTED"))
				wifiOn = true;
		if (!wifiOn && !mobileOn) {
			Toast.makeText(getApplicationContext(), "当前无网络，无法加载资源。",
					Toast.LENGTH_SHORT).show();
		} else {
			ThreadPoolUtils.execute(new Runnable() {
				@Override
				public void run() {
					// Saves the fetched root URL only when it is non-empty, so a failed fetch
					// keeps the old value.
					String rootUrl = httpData.configInfo(context);
					if (!rootUrl.equals("")) {
						editor.putString("rootUrl", rootUrl);
						editor.commit();
					}
				}
			});
		}

		// 尝试获取广告，如果使用阿里妈妈,则SDK内部处理
		if (!useAFP) {
			getAd();
		}
		// 首次进入
		if (settings.getInt("cameBefore", 0) == 0) {
			skipBtn.setVisibility(View.GONE);
			telnenor_layout_iv.setVisibility(View.GONE);
			editor.putInt("cameBefore", 1);
			editor.commit();
			viewFlipper = (ViewFlipper) this.findViewById(R.id.viewFlipper);
			int imgs[] = { R.drawable.s1, R.drawable.s2, R.drawable.s3,
					R.drawable.s4, R.drawable.s5 };
			// Each guide image is decoded at screen size and added to fill the flipper.
			for (int i = 0; i < imgs.length; i++) {
				ImageView iv = new ImageView(this);
				imageBitmap = imageLoader.returnBitMapLib(splashActivity.this,
						imgs[i], dimens.curWidth, dimens.curHeight);
				iv.setImageBitmap(imageBitmap);
				iv.setScaleType(ImageView.ScaleType.FIT_XY);
				viewFlipper.addView(iv, new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT,
						ViewGroup.LayoutParams.FILL_PARENT));
			}
			viewFlipper.setOnTouchListener(this);
			sBtn.setVisibility(View.VISIBLE);
		} else {
			if (useAFP) {
				WelcomeProperties properties = new WelcomeProperties(this,
						socialKey.welcomeAdId, adsMogoWelcomeListener);
				// A separate inflated copy of splash_layout serves as the SDK's container; the SDK
				// instance is kept in adInfoU.adMmuSDK.
				handleContainer = (ViewGroup) getLayoutInflater().inflate(
						R.layout.splash_layout, null);
				properties.setWelcomeContainer(handleContainer);
				properties.setAcct(MmuProperties.ACCT.VIEW);
				adInfoU.adMmuSDK = MMUSDKFactory.getMMUSDK();
				adInfoU.adMmuSDK.attach(properties);

			} else {
				skipBtn.setVisibility(View.VISIBLE);
				boolean showad = false;
				try {
					// Rule: inside the begin/end window the ad shows. Outside it, an "adtimes" of
					// 1 lets it show once and then stores -1 so it does not show again. The image
					// file must exist in either case.
					adName = settings.getLong("adTime", 0) + "";
					adTime = settings.getLong("adbegin", 0);
					adEnd = settings.getLong("adend", 0);
					long currentTime = System.currentTimeMillis();

					Log.d("LOGCAT", adName + "adtime:" + currentTime + "-"
							+ adTime + "_" + adEnd + "-"
							+ settings.getInt("adtimes", 0));

					if (!adName.equals("")) {
						if (currentTime > adTime && currentTime < adEnd) {
							showad = true;
						} else {
							if (settings.getInt("adtimes", 0) == 1) {
								showad = true;
								editor.putInt("adtimes", -1);
								editor.commit();
							}
						}
					}
					if (!streamDownLoadManager.isFileExists(adName)) {
						showad = false;
					}
					if (showad) {
						adUrl = settings.getString("adUrl", "");
						final String imageUrl = streamDownLoadManager
								.getDownloadPath() + adName + ".jpg";
						Log.d("LOGCAT", "imageUrl:" + imageUrl);
						try {
							// The bitmap is decoded off the main thread, and message 1 is posted
							// only if decoding returned a bitmap.
							ThreadPoolUtils.execute(new Runnable() {
								@Override
								public void run() {
									Log.d("LOGCAT",
											"s_size:" + dimens.curWidth + "-"
													+ dimens.curHeight);
									imageBitmap = imageLoader.returnBitMapLocal(
											imageUrl, dimens.curWidth,
											dimens.curHeight);
									if (imageBitmap != null) {
										Message msg = new Message();
										msg.what = 1;
										mhandler.sendMessage(msg);
									}
								}
							});
						} catch (Exception e) {
							showad = false;
						}

					}
				} catch (Exception e) {
				}
				// Fallback: the default start image is shown and nowEnter runs after 500 ms.
				if (!showad) {
					ImageView welcomeImage = new ImageView(context);
					welcomeImage.setImageResource(R.drawable.start1_2_1);
					welcomeImage.setScaleType(ImageView.ScaleType.FIT_XY);
					RelativeLayout lp = (RelativeLayout) findViewById(R.id.mainBody);
					lp.addView(welcomeImage);
					lp.setOnClickListener(btnClick);
					Handler splashHandler = new Handler();
					Runnable enterRunnable = new Runnable() {
						@Override
						public void run() {
							nowEnter();
						}
					};
					splashHandler.postDelayed(enterRunnable, 500);
				}

			}
		}

		// 初始化用户设定
		int skipHead = settings.getInt("skipHead", -1);
		int playerLoop = settings.getInt("playerLoop", 1);
		int notOnlyWifi = settings.getInt("notOnlyWifi", 0);
		int autoUpdata = settings.getInt("autoUpdata", 1);
		if (skipHead == -1) {
			skipHead = 0;
			editor.putInt("skipHead", skipHead);
			editor.putInt("playerLoop", playerLoop);
			editor.putInt("notOnlyWifi", notOnlyWifi);
			editor.putInt("autoUpdata", autoUpdata);
			editor.commit();
		}

	}

	/**
	 * 获取广告
	 * */
	private void getAd() {
		// Fetches ad info on the pool thread and posts message 18 only for a non-null result; the
		// parsed ad is used on a later launch.
		Runnable homeInfoRunnable = new Runnable() {
			@Override
			public void run() {
				adInfoJS = httpData.getAdInfo();
				if (adInfoJS != null) {
					Message msg = new Message();
					msg.what = 18;
					mhandler.sendMessage(msg);
				}
			}
		};
		ThreadPoolUtils.execute(homeInfoRunnable);
	}

	private void getAdInfo() {
		try {
			// Only the first "ad" entry of the first "body" element is used.
			JSONObject adinfoObj = adInfoJS.getJSONArray("body").getJSONObject(
					0).getJSONArray("ad").getJSONObject(0);

			String _name = adinfoObj.getString("title");
			String _url = adinfoObj.getString("link");
			String _img = adinfoObj.getString("thumb");
			long _time = adinfoObj.getLong("updateTime");
			Log.d("LOGCAT", "ad time--:" + adinfoObj.getString("end")
					+ adinfoObj.getString("begin"));
			long _end = 0;
			long _begin = 0;
			// begin and end arrive as strings; if parsing fails, both stay 0.
			try {
				_end = new Long((String) adinfoObj.getString("end"));
				_begin = new Long((String) adinfoObj.getString("begin"));
			} catch (Exception e) {
			}
			Log.d("LOGCAT", "ad time:" + _end + _begin);
			Log.d("LOGCAT", "name:" + settings.getString("adName", ""));
			// Downloads again and overwrites the stored ad when the title or update time changed,
			// or when the image file for that update time is missing.
			if (!settings.getString("adName", "").equals(_name)
					|| settings.getLong("adTime", 0) != _time
					|| !streamDownLoadManager
							.isFileExists(_time + "")) {
				streamDownLoadManager.saveAdPic(_img, _time + "");
				editor.putString("adName", _name);
				editor.putString("adUrl", _url);
				editor.putLong("adTime", _time);
				editor.putLong("adend", _end);
				// The stored begin is the later of updateTime and begin. Example: begin 0, end 0,
				// updateTime T gives adbegin T, adend 0, and adtimes 1, so the ad can only show
				// once through the adtimes rule.
				if (_time > _begin)
					editor.putLong("adbegin", _time);
				else
					editor.putLong("adbegin", _begin);
				if (_end <= 0)
					editor.putInt("adtimes", 1);
				else
					editor.putInt("adtimes", 0);
				String _adType = adinfoObj
						.getString("type");
				editor.putString("adtype", _adType);
				if (_adType.equals("video")) {
					JSONObject v = adinfoObj.getJSONObject("detail");
				} else if (_adType.equals("conference")) {

				} else if (_adType.equals("user")) {

				} else if (_adType.equals("cinema")) {

				} else if (_adType.equals("tag")) {

				} else if (_adType.equals("subject")) {

				}
				editor.commit();
			}
		} catch (Exception e) {
			// 展示logo
			editor.putString("adName", "");
			editor.commit();
		}
	}

	/**
	 * 监测路径
	 * */
	private void checkPath() {
		// Cache and data roots, each ending in "/", are set only when streamDownLoadManager
		// reports an SD card.
		deviceInfo.setSdcard(streamDownLoadManager.ExistSDCard());
		if (streamDownLoadManager.ExistSDCard()) {
			deviceInfo.cacheRoot = getExternalCacheDir().toString() + "/";
			deviceInfo.dataRoot = getExternalFilesDir("").toString() + "/";
			Log.d("LOGCAT", "cache path:" + deviceInfo.cacheRoot);
			Log.d("LOGCAT", "data path:" + deviceInfo.dataRoot);
		}
	}

	@Override
	protected void onResume() {

		super.onResume();
		Log.d("LOGCAT", "splash onResume");
		// The click listeners are attached here rather than in onCreate, so they are attached
		// again on each resume.
		sBtn.setOnClickListener(btnClick);
		skipBtn.setOnClickListener(btnClick);
		// 获取推送信息
		try {
			pushMsgBun = splashActivity.this.getIntent().getExtras();
			if (pushMsgBun != null) {
				// Only the "type", "code" and "link" extras are copied into the static pushInfo
				// fields; every extra is read with getString.
				Set<String> keySet = pushMsgBun.keySet();
				for (String key : keySet) {
					String value = "";
					value = pushMsgBun.getString(key);
					Log.d("LOGCAT", "push massage:" + key + "-" + value);
					if (key.equals("type")) {
						pushInfo.actType = value;
					} else if (key.equals("code")) {
						pushInfo.actCode = value;
					} else if (key.equals("link")) {
						pushInfo.actLink = value;
					}
				}
			}

		} catch (Exception e) {
		}

		// 获取网页跳转信息
		try {
			// When the intent carries no URI, uri is null and the log call throws into the empty
			// catch. Type and code are stored only when a "type" parameter exists.
			Uri uri = splashActivity.this.getIntent().getData();
			Log.d("LOGCAT",
					"from web:" + uri.getQueryParameter("type")
							+ "-"
							+ uri.getQueryParameter("code"));
			if (uri.getQueryParameter("type") != null) {
				pushInfo.webActType = uri
						.getQueryParameter("type");
				pushInfo.webActCode = uri
						.getQueryParameter("code");
			}
		} catch (Exception e) {
		}

	}

	@Override
	public void onPause() {
		super.onPause();

	}

	/**
	 * 获取当前用户信息
	 * */
	private void getuser() {

		// The user is published to the app only when a non-blank userHead is stored; otherwise the
		// app user is set to null.
		SharedPreferences sp = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		if (sp != null) {
			user = new Userinfo();
			user.setHead(sp.getString("userHead", ""));
			user.setId(sp.getString("uid", ""));
			Commdata app = (Commdata) getApplication();
			if (Stringcommon.isblank(sp.getString("userHead", "")))
				app.setUser(null);
			else
				app.setUser(user);
		}
	}

	/**
	 * Starts a background user-info fetch when a userHead is stored, records the status bar
	 * height, then starts MainActivity and finishes this activity. Message 19 is handled by
	 * mhandler after the switch.
	 */
	private void nowEnter() {
		SharedPreferences sp = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		if (sp != null) {
			userHead = sp.getString("userHead", "");
			final String uid = sp.getString("uid", "");
			sp.getString("pUInfo", "");
			sp.getString("imageUrl", "");
			Log.d("LOGCAT", "login get:" + uid);
			if (!userHead.equals("")) {
				// 尝试获取用户信息
				new Thread() {
					@Override
					public void run() {
						userInfoJs = httpData.getUserInfo(userHead, uid);
						if (userInfoJs != null) {
							Message msg = new Message();
							msg.what = 19;
							mhandler.sendMessage(msg);
						}
					}
				}.start();
			}

		}
		Rect frame = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		// The top of the visible display frame is used as the status bar height.
		dimens.topBarHeight = frame.top;
		Log.d("LOGCAT", "分辨率:" + dimens.curWidth + "/" + dimens.curHeight
				+ "    顶部栏高度:" + dimens.topBarHeight);
		startActivity(new Intent(getApplication(), MainActivity.class));
		finish();
	}

	private float touchDownX;
	private float touchUpX;

	// 添加按钮点击事件
	private View.OnClickListener btnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// 跳转到广告界面
			case R.id.mainBody:
				try {
					if (!adUrl.equals("") && adUrl.length() > 7) {
						Log.d("LOGCAT", "url:" + adUrl);
						Uri adUri = Uri.parse(adUrl);
						Intent intent = new Intent(Intent.ACTION_VIEW, adUri);
						startActivity(intent);
					}
				} catch (Exception e) {
				}
				break;
			case R.id.startBtn:
				nowEnter();
				break;
			case R.id.skipBtn:
				nowEnter();
				break;
			}
		}
	};

	// 滑动监听
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning true on ACTION_DOWN keeps the later ACTION_UP coming to this listener.
		boolean r = false;
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			touchDownX = event.getX();
			r = true;
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			touchUpX = event.getX();
			// A horizontal move of more than 100 px flips the view. Example: down at 300 and up at
			// 450 gives 150, which shows the previous image with right animations; smaller moves
			// do nothing.
			if (touchUpX - touchDownX > 100) {
				viewFlipper.setInAnimation(AnimationUtils.loadAnimation(this,
						R.anim.push_right_in));
				viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(this,
						R.anim.push_right_out));
				viewFlipper.showPrevious();
			} else if (touchDownX - touchUpX > 100) {
				viewFlipper.setInAnimation(AnimationUtils.loadAnimation(this,
						R.anim.push_left_in));
				viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(this,
						R.anim.push_left_out));
				viewFlipper.showNext();
			}
			r = true;
		}

		return r;
	}

	// 开屏广告回调
	MMUWelcomeListener adsMogoWelcomeListener = new MMUWelcomeListener() {

		@Override
		public void onWelcomeClickAd() {
			Log.d("LOGCAT", "开屏广告被点击，只记录一次");
		}

		@Override
		public void onWelcomeRealClickAd() {
			Log.d("LOGCAT", "开屏广告被点击");
		}

		@Override
		public void onWelcomeError(String error) {
			Log.d("LOGCAT", "开屏广告展示失败，error:" + error.toString());
		}

		@Override
		public void onWelcomeSucceed() {
			Log.d("LOGCAT", "开屏广告展示成功");
		}

		@Override
		public void onWelcomeClose() {
			Log.d("LOGCAT", "开屏广告关闭");
			if (!afpFailed)
				nowEnter();
		}

		@Override
		public void onRequestAdSuccess(MMUAdInfo adInfo) {
			// 仅使用数据接口的时候，可以获得adInfo数据对象
			MMLog.i("开屏广告请求成功，使用数据接口时adInfo数据对象");
		}
	};

}
