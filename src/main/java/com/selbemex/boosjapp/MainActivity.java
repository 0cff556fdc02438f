/*
 * Hosts the app's main screen: a bottom tab bar that swaps the home, square, user and news
 * fragments inside R.id.mainBody, plus the background work that feeds them. Network calls run on
 * ThreadPoolUtils or plain threads, store their JSON in fields such as homeInfoJS or teamOJ, and
 * post a Message whose what code tells mhandler, on the main thread, which got* method or view
 * update to run. A connectivity receiver registered from slideIn starts the first load through
 * askPicInfo when the network becomes ready, and the location listener reports a position to the
 * server once. On each resume it reloads the user, runs daily sign-in and the team check for a
 * logged-in user, refreshes the news dots and handles a pending push or web launch action.
 */
package com.selbemex.boosjapp;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.telephony.TelephonyManager;
import android.text.format.Formatter;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telnenor.mobile.sdk.config.MMUSDKFactory;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.Poi;
import com.selbemex.Common.Commdata;
import com.selbemex.Common.LocationService;
import com.selbemex.Common.Stringcommon;
import com.selbemex.Service.UserService;
import com.selbemex.bean.Userinfo;
import com.selbemex.config.deviceInfo;
import com.selbemex.math.idWall;
import com.selbemex.math.mathFactory;
import com.selbemex.math.sqlHelper;
import com.selbemex.net.ThreadPoolUtils;
import com.selbemex.net.downloadFile;
import com.selbemex.net.httpData;
import com.selbemex.net.imageLoader;
import com.selbemex.net.streamDownLoadManager;
import com.selbemex.vUtils.adInfoU;
import com.selbemex.vUtils.pushInfo;
import com.selbemex.vUtils.videoInfoU;
import com.selbemex.view.pageSlideFragment;
import com.umeng.analytics.MobclickAgent;
import com.umeng.onlineconfig.OnlineConfigAgent;
import com.umeng.onlineconfig.UmengOnlineConfigureListener;
import com.umeng.socialize.UMShareAPI;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements the listener interfaces of the home, slide and user fragments, so those fragments
 * call back here to switch tabs, open activities or start loads.
 */
public class MainActivity extends FragmentActivity implements
		homeFragment.updataInfoListener, pageSlideFragment.attachListener,
		userFragment.userAct {

	/**
	 * Activity-level manager used for every tab transaction and, in slideIn, to look up the top
	 * slide fragment.
	 */
	private FragmentManager fragmentManager;
	/**
	 * Each tab fragment is created lazily the first time its tab is selected and is then only
	 * shown or hidden, so a null field means that tab has not been opened yet.
	 */
	private homeFragment homeFm;

	private squareFragment squareFm;
	private NewsItemFragment newsFm;
	private userFragment userFm;
	/**
	 * Found in slideIn; gotPicInfo hands it the slider images and skips that step while it is
	 * null.
	 */
	private pageSlideFragment topSlide;

	private RadioButton homebtn, squareBtn, userbtn, msgBtn;
	/**
	 * newsDot is shown by message 4 when newer square posts exist and is cleared when the square
	 * tab opens; newsDot2 follows ishavanews and is cleared when the news tab opens.
	 */
	private ImageView newsDot, newsDot2, hisBtn;
	private LinearLayout recordbtn, searchBar;

	/**
	 * Selects what the positive button of the shared alertDialog does: 0 quits the app, 1
	 * downloads the update from apkUrl. Set it before showalert, because the dialog and its
	 * listener are reused for both cases.
	 */
	private int alertCode = 0;
	private AlertDialog alertDialog;

	private SharedPreferences settings;
	private SharedPreferences.Editor editor;

	/**
	 * Starts at 1 and is not reassigned in this class; 1 makes askPicInfo fetch the live list and
	 * openLevel2 open the live player, while 0 takes the live settings from online config through
	 * setLiveConfig.
	 */
	private int liveType = 1;

	private FragmentManager homeFmChildFragmentManager;
	private Handler mhandler;
	/**
	 * These four fields hold the latest response of each request: a worker thread writes the field
	 * and then posts a message, and the handler reads the field when that message arrives.
	 */
	private JSONObject homeInfoJS;
	private JSONObject liveInfoJS;
	private JSONObject upDateInfoJS;
	private JSONObject teamOJ;

	/**
	 * Set after the server accepts a location upload, so later fixes do not upload again for this
	 * activity instance.
	 */
	private boolean localCommited = false;

	private BroadcastReceiver ConnectionChangeReceiver;
	private TextView netInfo;
	private RelativeLayout noNetAlert;
	private String apkUrl;
	private Context context;

	/**
	 * Last tab passed to setTabSelection; onResume passes it to checkFragment to recreate a
	 * missing fragment for that tab.
	 */
	private int pageIndex;
	/**
	 * Written by the thread in ishavanewsdata and read on the main thread when message 6 arrives.
	 */
	private boolean ishavanews;

	/**
	 * Passport string of the current user, empty when logged out; askPicInfo sends it with the
	 * home request.
	 */
	private String headstr = "";
	/**
	 * Created on the first back press and set back to null by stopBarTimer, so each new quit
	 * window gets a fresh handler.
	 */
	private Handler quitHandler;
	private Runnable quitRunnable;

	/**
	 * True during the one-second window after a first back press; a second press inside that
	 * window quits.
	 */
	private boolean quitWaiting = false;

	private Userinfo user;

	/**
	 * Applies the online config when the first data arrives and then removes itself, so later
	 * config updates do not call it again.
	 */
	UmengOnlineConfigureListener UmengConfigureListener = new UmengOnlineConfigureListener() {

		@Override
		public void onDataReceived(JSONObject data) {
			setLiveConfig();
			OnlineConfigAgent.getInstance().removeOnlineConfigListener();
		}
	};

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The location service comes from the application object; the listener attached here is
		// detached in onStop and attached again in onRestart.
		context = this;
		locationService = ((Commdata) getApplication()).locationService;
		// 注册监听
		locationService.registerListener(mListener);
		// LocationClientOption使用默认值
		locationService
				.setLocationOption(locationService.getDefaultLocationClientOption());

		Log.d("LOGCAT", "main onCreate");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		Commdata app = (Commdata) getApplication();
		// getUser_2 can return null when nobody is logged in; headstr then stays empty.
		user = app.getUser_2();
		if (user != null) {
			headstr = user.getHead();
		}
		// Gives the download manager its database helper; quitApp later stops the downloads and
		// closes that database.
		streamDownLoadManager.initSqlManager(new sqlHelper(this));
		// Runs on the main thread and dispatches on msg.what: 1 and 38 home data (fresh and
		// cached), 2 live list, 3 update info, 4 and 6 news dots, 32 sign-in toast, 34 team
		// status. Workers only post codes; the data itself is read from the matching field.
		mhandler = new Handler() {
			@Override
			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
				case 0:
					if (user != null) {
						Commdata app = (Commdata) getApplication();
						app.setUser(user);
					}
					break;
				case 1:
				case 38:
					if (homeFm != null) {
						homeFm.compelet();
					}
					// msg.what is passed on so gotPicInfo can tell cached data (38) from a fresh
					// request (1).
					gotPicInfo(homeInfoJS, msg.what);
					break;
				case 2:
					gotLiveInfo(liveInfoJS);
					break;
				case 3:
					gotUpDateInfo(upDateInfoJS);
					break;
				case 4:
					newsDot.setVisibility(View.VISIBLE);
					break;
				case 6:
					newsDot2.setVisibility(ishavanews ? View.VISIBLE : View.INVISIBLE);
					break;
				case 32:
					// The toast text comes from the bundle daySign attaches under signMsg.
					String _msg = msg.getData().getString("signMsg");
					Toast.makeText(context, _msg, Toast.LENGTH_SHORT).show();
					break;
				// Applies the team check from getTeamCheck to the shared user object: with code
				// 1000, inTeam true copies position and team id from body.info, inTeam false
				// stores team id "0" and position -1. A parse error stops at the failing step and
				// is ignored.
				case 34:
					try {
						if (teamOJ.optInt("code") == 1000) {
							JSONObject mInfo = teamOJ.getJSONObject("body");
							boolean hasTeam = mInfo.optBoolean("inTeam", false);
							Log.d("LOGCAT", "hasTeam:" + hasTeam);
							if (hasTeam) {
								user.setTeamPosition(mInfo.getJSONObject("info")
										.optInt("position", 0));
								user.setTeamId(mInfo.getJSONObject("info")
										.getJSONObject("team").optString("id",
												""));
							} else {
								user.setTeamId("0");
								user.setTeamPosition(-1);
							}
						}
					} catch (Exception e) {
					}
					break;

				}
				super.handleMessage(msg);
			}
		};

		fragmentManager = getSupportFragmentManager();
		// initViews has to run before the listeners and dialog buttons below, since it looks up
		// the buttons and creates alertDialog.
		initViews();

		homebtn.setOnClickListener(changePage);
		squareBtn.setOnClickListener(changePage);
		userbtn.setOnClickListener(changePage);
		msgBtn.setOnClickListener(changePage);
		hisBtn.setOnClickListener(openHis);
		
		// recordbtn and searchBar are looked up before setTabSelection(0), which sets the search
		// bar's visibility.
		recordbtn = (LinearLayout) findViewById(R.id.recordbtn);
		searchBar = (LinearLayout) findViewById(R.id.searchBar);
		recordbtn.setOnClickListener(clickRecord);

		// Both dialog buttons go to alertListener, which decides what to do from alertCode.
		alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "确定", alertListener);
		alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "取消", alertListener);
		// Opens the home tab first, which adds homeFm to the fragment manager.
		setTabSelection(0);
		// Only when liveType is 0: refreshes online config, applies the values already stored, and
		// waits for the listener to apply new ones.
		if (liveType == 0) {
			OnlineConfigAgent.getInstance().updateOnlineConfig(context);
			setLiveConfig();
			OnlineConfigAgent.getInstance().setOnlineConfigListener(
					UmengConfigureListener);
		}
		// Holds homeCookie, lastId, autoUpdata and lastDay read below; editor is one shared editor
		// reused by gotPicInfo and daySign.
		settings = getSharedPreferences("SelbemexPlayerSetting", Context.MODE_PRIVATE);
		editor = settings.edit();

		idWall.init(settings);

		// Posted by startBarTimer one second after the first back press; it ends the quit window
		// so a later press starts over.
		quitRunnable = new Runnable() {
			public void run() {
				stopBarTimer();
				quitWaiting = false;
			}
		};

		// The ad SDK object is a static in adInfoU, so it is created once per process and reused
		// by later activities.
		if (adInfoU.adMmuSDK == null) {
			adInfoU.adMmuSDK = MMUSDKFactory.getMMUSDK();
		}

	}

	/**
	 * Asks UserService on a new thread whether the user has new news and posts message 6 so
	 * newsDot2 is updated on the main thread; does nothing when logged out.
	 */
	private void ishavanewsdata() {
		if (user != null) {
			new Thread() {
				@Override
				public void run() {
					ishavanews = UserService.ishavanews(user.getHead());
					android.os.Message message = new android.os.Message();
					message.what = 6;
					mhandler.sendMessage(message);
				}
			}.start();
		}
	}

	/**
	 * 检查新的互动信息
	 */
	private void CheckNews() {

		// Compared with the id of the newest record returned: a larger record id means something
		// new. Example: lastId 120, newest id 125 gives message 4; with the default 0, any
		// positive id lights the dot.
		final Long lastId = settings.getLong("lastId", 0);

		Runnable squareInfoRunnable = new Runnable() {
			@Override
			public void run() {
				// Query without a passport for the public square list; a missing body, an empty
				// records array or any other parse failure sends nothing.
				JSONObject squareInfo = httpData.getSquareInfo(false, -1, 0, 1,"");
				try {
					JSONArray listJO = squareInfo.getJSONObject("body")
							.getJSONArray("records");
					if (listJO != null) {
						JSONObject _info = listJO.getJSONObject(0);
						if (lastId < _info.getLong("id")) {
							Message msg = new Message();
							msg.what = 4;
							mhandler.sendMessage(msg);
						}
					}

				} catch (Exception e) {

				}
			}
		};
		ThreadPoolUtils.execute(squareInfoRunnable);
		// A logged-in user with a name gets a second query with the passport; each query can light
		// newsDot on its own, so message 4 may arrive twice.
		if (user != null && !Stringcommon.isblank(user.getName())) {
			String _passport = "";
			if (Stringcommon.isNotblank(user.getHead())) {
				_passport = user.getHead();
			}
			final String _ps = _passport;

			Runnable attInfoRunnable = new Runnable() {
				@Override
				public void run() {
					JSONObject squareInfo = httpData.getSquareInfo(true, -1, 0,
							1, _ps);
					try {
						JSONArray listJO = squareInfo.getJSONObject("body")
								.getJSONArray("records");
						if (listJO != null) {
							JSONObject _info = listJO.getJSONObject(0);
							if (lastId < _info.getLong("id")) {
								Message msg = new Message();
								msg.what = 4;
								mhandler.sendMessage(msg);
							}
						}

					} catch (Exception e) {

					}
				}
			};
			ThreadPoolUtils.execute(attInfoRunnable);
		}
	}

	/**
	 * Copies three online-config values into videoInfoU statics; used right after
	 * updateOnlineConfig and again when the listener fires with new data.
	 */
	private void setLiveConfig() {
		videoInfoU.liveShow = OnlineConfigAgent.getInstance().getConfigParams(
				context, "liveShow");
		videoInfoU.liveWeb = OnlineConfigAgent.getInstance().getConfigParams(
				context, "liveUrl");
		videoInfoU.liveName = OnlineConfigAgent.getInstance().getConfigParams(
				context, "liveName");
	}

	/**
	 * 动态注册监听网络变化的广播
	 */
	private void regNetReceiver() {
		// Sorts the current connection into deviceInfo's net type: 1 Wi-Fi, 2 for the 2G subtypes,
		// 3 for the 3G ones, 4 for LTE, 0 with no connection. A mobile subtype outside the listed
		// cases keeps the previous value.
		this.ConnectionChangeReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				boolean success = false;
				ConnectivityManager connManager = (ConnectivityManager) context
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				if ((connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null)
						&& (connManager.getNetworkInfo(
								ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED)) {
					
					success = true;
					deviceInfo.setNetType(1);
					
					// Formatter.formatIpAddress turns the int address from WifiManager into dotted
					// form; a missing MAC is stored as the text "null".
					WifiManager wifiManager = (WifiManager) getApplicationContext()
							.getSystemService(WIFI_SERVICE);
					WifiInfo wifiInfo = wifiManager.getConnectionInfo();
					int ipAddress = wifiInfo.getIpAddress();
					String ip = Formatter.formatIpAddress(ipAddress);
					deviceInfo.setIpAddress(ip);
					String macStr;
					if (wifiInfo.getMacAddress() != null) {
						macStr = wifiInfo.getMacAddress();
					} else {
						macStr = "null";
					}
					deviceInfo.setMacAdress(macStr);
					
				}
				// When Wi-Fi and mobile are both connected this block runs after the Wi-Fi one, so
				// the mobile net type and the interface address found below replace the Wi-Fi
				// values.
				if ((connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null)
						&& (connManager.getNetworkInfo(
								ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.CONNECTED)) {

					success = true;
					
					NetworkInfo activeNetInfo = connManager
							.getActiveNetworkInfo();
					switch (activeNetInfo.getSubtype()) {
					case TelephonyManager.NETWORK_TYPE_CDMA: // 电信
					case TelephonyManager.NETWORK_TYPE_EDGE:
					case TelephonyManager.NETWORK_TYPE_GPRS: // 移动2G
					case TelephonyManager.NETWORK_TYPE_1xRTT:
					case TelephonyManager.NETWORK_TYPE_IDEN:
						deviceInfo.setNetType(2);
						break;
					case TelephonyManager.NETWORK_TYPE_UMTS: // 联通3G
					case TelephonyManager.NETWORK_TYPE_EVDO_0:
					case TelephonyManager.NETWORK_TYPE_EVDO_A: // 电信
					case TelephonyManager.NETWORK_TYPE_HSDPA:
					case TelephonyManager.NETWORK_TYPE_HSPA:
					case TelephonyManager.NETWORK_TYPE_HSUPA:
					case TelephonyManager.NETWORK_TYPE_EVDO_B:
					case TelephonyManager.NETWORK_TYPE_EHRPD:
					case TelephonyManager.NETWORK_TYPE_HSPAP:
						deviceInfo.setNetType(3);
						break;
					case TelephonyManager.NETWORK_TYPE_LTE: // 4G
						deviceInfo.setNetType(4);
						break;
					}

					// Walks every interface and keeps the last non-loopback address seen, IPv4 or
					// IPv6; a SocketException leaves the earlier value in place.
					try {
						for (Enumeration<NetworkInterface> en = NetworkInterface
								.getNetworkInterfaces(); en.hasMoreElements();) {
							NetworkInterface intf = en.nextElement();
							for (Enumeration<InetAddress> enumIpAddr = intf
									.getInetAddresses(); enumIpAddr
									.hasMoreElements();) {
								InetAddress inetAddress = enumIpAddr
										.nextElement();
								if (!inetAddress.isLoopbackAddress()) {
									deviceInfo.setIpAddress(inetAddress
											.getHostAddress().toString());
								}
							}
						}
					} catch (SocketException ex) {

					}
				}
				if (!success) {
					Toast.makeText(context, "当前无网络，请检查网络设置。", Toast.LENGTH_LONG)
							.show();
					netInfo.setText("当前无网络，请检查网络设置。");
					deviceInfo.setNetType(0);
				} else {
					// askPicInfo runs only on the change from not ready to ready, so repeated
					// broadcasts while connected do not reload home data; netReady is updated
					// after this check.
					if (deviceInfo.netReady == false) {
						askPicInfo();
					}
				}
				deviceInfo.netReady = success;
				// Called after every broadcast, once deviceInfo holds the new net type and
				// address.
				mathFactory.getDeviceToken();
			}
		};
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		this.registerReceiver(this.ConnectionChangeReceiver, filter);
	}

	@Override
	protected void onPause() {
		super.onPause();
		try {
			// Analytics calls are wrapped so a failure there cannot stop the pause.
			MobclickAgent.onPageEnd("MainActivity");
			MobclickAgent.onPause(this);
		} catch (Exception e) {
		}
	}

	@Override
	protected void onResume() {

		super.onResume();

		// The user is reloaded on every resume, so a login or logout made while this activity was
		// hidden is picked up here.
		Commdata app = (Commdata) getApplication();
		user = app.getUser_2();
		if (user != null) {
			headstr = user.getHead();
			// Later httpData requests use this passport.
			httpData.setPassport(headstr);

			// 签到
			daySign();
			// 检查团队
			getTeamCheck();
		} else {
			headstr = "";
		}

		Log.d("LOGCAT", "main onResume");
		MobclickAgent.onPageStart("MainActivity");
		MobclickAgent.onResume(this);
		// Recreates the current tab's fragment if its field is null; a failure is ignored so the
		// rest of onResume still runs.
		try {
			checkFragment(pageIndex);
		} catch (Exception e) {
		}
		CheckNews();

		ishavanewsdata();

		// 处理push跳转参数
		if (pushInfo.actType.equals("")) {
			Bundle pushMsgBun = this.getIntent().getExtras();
			if (pushMsgBun != null) {

				Set<String> keySet = pushMsgBun.keySet();
				String value;
				for (String key : keySet) {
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
		}

		// Push actions are checked first and each runs once per done flag; the web launch actions
		// are reached only when no push action fires in this pass. Example: actType "video" not
		// done calls openVideo(actCode), sets done, and skips the web checks until the next
		// resume.
		if (pushInfo.actType.equals("video") && !pushInfo.done) {
			openVideo(pushInfo.actCode);
			pushInfo.done = true;
		} else if (pushInfo.actType.equals("webView") && !pushInfo.done) {
			Intent intent = new Intent(getApplication(), webActivity.class);
			intent.putExtra("webUrl", pushInfo.actCode);
			startActivity(intent);
			pushInfo.done = true;
		} else if (pushInfo.actType.equals("liveshow") && !pushInfo.done) {
			Intent intent = new Intent(getApplication(),
					playerLiveActivity.class);
			intent.putExtra("vid_key", pushInfo.actCode);
			intent.putExtra("vLink", pushInfo.actLink);
			startActivity(intent);
			pushInfo.done = true;
		}
		// web启动
		else if (pushInfo.webActType.equals("video") && !pushInfo.webDone) {
			openVideo(pushInfo.webActCode);
			pushInfo.webDone = true;
		} else if (pushInfo.webActType.equals("webView") && !pushInfo.webDone) {
			Intent intent = new Intent(getApplication(), webActivity.class);
			intent.putExtra("webUrl", pushInfo.webActCode);
			startActivity(intent);
			pushInfo.webDone = true;
		} else if (pushInfo.webActType.equals("webUrl") && !pushInfo.webDone) {
			// The webUrl case hands the address to any app that can view it instead of the in-app
			// webActivity.
			Uri adUri = Uri.parse(pushInfo.webActCode);
			startActivity(new Intent(Intent.ACTION_VIEW, adUri));
			pushInfo.webDone = true;
		}

	}

	/**
	 * Adds and commits only the fragment for the given tab when its field is null; unlike
	 * setTabSelection it neither hides nor shows the others, and unknown indices commit nothing.
	 */
	private void checkFragment(int _pageIndex) {
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		switch (_pageIndex) {
		case 0:
			if (homeFm == null) {
				homeFm = new homeFragment();
				transaction.add(R.id.mainBody, homeFm);
				transaction.commit();
			}
			break;
		case 1:
			if (squareFm == null) {
				squareFm = new squareFragment();
				transaction.add(R.id.mainBody, squareFm);
				transaction.commit();
			}
			break;
		case 3:
			if (userFm == null) {
				userFm = new userFragment();
				transaction.add(R.id.mainBody, userFm);
				transaction.commit();
			}
			break;
		case 4:
			if (newsFm == null) {
				newsFm = new NewsItemFragment();
				transaction.add(R.id.mainBody, newsFm);
				transaction.commit();
			}
			break;
		}
	}

	/**
	 * 初始化控件
	 */
	private void initViews() {
		netInfo = (TextView) findViewById(R.id.netInfo);
		homebtn = (RadioButton) findViewById(R.id.homeBtn);
		squareBtn = (RadioButton) findViewById(R.id.squareBtn);
		userbtn = (RadioButton) findViewById(R.id.userBtn);
		msgBtn = (RadioButton) findViewById(R.id.msgBtn);
		newsDot = (ImageView) findViewById(R.id.newsDot);
		newsDot2 = (ImageView) findViewById(R.id.newsDot2);
		hisBtn = (ImageView) findViewById(R.id.hisBtn);
		newsDot.setVisibility(View.INVISIBLE);
		newsDot2.setVisibility(View.INVISIBLE);
		alertDialog = new AlertDialog.Builder(this).create();
		noNetAlert = (RelativeLayout) findViewById(R.id.noNetAlert);
	}

	/**
	 * Reloads the user when the field is null and sends anyone without a name to login instead of
	 * the video manager.
	 */
	View.OnClickListener openHis = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (user == null) {
				Commdata app = (Commdata) getApplication();
				user = app.getUser_2();
			}
			if (user == null || Stringcommon.isblank(user.getName())) {
				openLogin(true, "此功能需要登录，您还未登录！");
			} else {
				Intent intent = new Intent();
				intent.setClass(context, VideosManageActivity.class);
				startActivity(intent);
			}

		}
	};

	/**
	 * Maps each radio button to a tab index; the message tab needs a non-blank head (passport),
	 * while openHis checks the name.
	 */
	View.OnClickListener changePage = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.homeBtn:
				setTabSelection(0);
				break;
			case R.id.squareBtn:
				setTabSelection(1);
				break;
			case R.id.msgBtn:
				if (user == null) {
					Commdata app = (Commdata) getApplication();
					user = app.getUser_2();
				}
				if (user != null && !Stringcommon.isblank(user.getHead())) {
					setTabSelection(4);
				} else {
					openLogin(true, "此功能需要登录，您还未登录！");
				}
				break;
			case R.id.userBtn:
				setTabSelection(3);
				break;
			default:
				break;
			}
		}
	};

	View.OnClickListener clickRecord = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			Intent intent = new Intent();
			intent.setClass(context, SearchVideoActivity.class);
			startActivity(intent);

		}
	};

	/**
	 * 隐藏Fragment
	 * 
	 * @param transaction
	 */
	private void hideFragments(FragmentTransaction transaction) {
		if (homeFm != null) {
			transaction.hide(homeFm);
		}
		if (squareFm != null) {
			transaction.hide(squareFm);
		}
		if (userFm != null) {
			transaction.hide(userFm);
		}
		if (newsFm != null) {
			transaction.hide(newsFm);
		}
	}

	/**
	 * 打开登录
	 */
	private void openLogin(Boolean showToast, String _msg) {
		// With showToast false the login screen opens silently, as daySign does after a forced
		// logout.
		if (showToast) {
			Toast.makeText(context, _msg, Toast.LENGTH_SHORT).show();
		}
		Intent intent = new Intent();
		intent.setClass(context, LoginActivity.class);
		startActivity(intent);
	}

	/**
	 * 功能按钮选择事件
	 */
	DialogInterface.OnClickListener alertListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// The positive button acts on alertCode; the negative one only dismisses, whatever
			// alertCode holds.
			switch (which) {
			case AlertDialog.BUTTON_POSITIVE:
				if (alertCode == 0) {
					quitApp();
				} else if (alertCode == 1) {
					// The download helper is set up lazily with the system DownloadManager on the
					// first update download; its returned message is shown as a toast.
					if (!downloadFile.isReady()) {
						downloadFile.init((DownloadManager) MainActivity.this.getSystemService(DOWNLOAD_SERVICE),context);
					}
					String downloadMsg = downloadFile.downloadFile(apkUrl,"SelbemexDance.apk");
					Toast.makeText(getApplicationContext(), downloadMsg,Toast.LENGTH_SHORT).show();
				}
				break;
			case AlertDialog.BUTTON_NEGATIVE:
				hidealert();
				break;
			}
		}

	};

	/**
	 * Reuses the single dialog, replacing its message; callers set alertCode first.
	 */
	private void showalert(String msg) {
		alertDialog.setMessage(msg);
		alertDialog.show();
	}

	/**
	 * Stops downloads before closing their database, then clears the image cache and ends the
	 * process with System.exit.
	 */
	private void quitApp() {
		streamDownLoadManager.stopAllDown();
		streamDownLoadManager.closeDB();
		alertDialog.hide();
		imageLoader.clearCache();
		System.exit(0);
	}

	private void hidealert() {
		this.alertDialog.dismiss();
	}

	/**
	 * Switches to the square tab, which creates squareFm if needed, then asks it for the party
	 * list and checks the square radio button to match.
	 */
	@Override
	public void openPartyList() {
		setTabSelection(1);
		if (squareFm != null) {
			Log.d("LOGCAT", "get att");
			squareFm.goPartyList();
		} else {
			Log.d("LOGCAT", "squareFm is null");
		}
		squareBtn.setChecked(true);
	}

	@Override
	public void openguanzhu() {
		setTabSelection(1);
		if (squareFm != null) {
			squareFm.goattend();
		}
		squareBtn.setChecked(true);
	}

	/**
	 * 设置初始化的Tab样式
	 * 
	 * @param index
	 */
	private void setTabSelection(int index) {
		// pageIndex records the tab for onResume. Indices are 0 home, 1 square, 3 user, 4 news; 2
		// or any other value only hides all fragments and commits.
		this.pageIndex = index;
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		hideFragments(transaction);
		switch (index) {
		case 0:
			if (homeFm == null) {
				homeFm = new homeFragment();
				transaction.add(R.id.mainBody, homeFm);
			} else {
				transaction.show(homeFm);
			}
			// The search bar is visible on the home tab only; every other tab hides it.
			searchBar.setVisibility(View.VISIBLE);
			break;
		case 1:
			if (squareFm == null) {
				squareFm = new squareFragment();
				transaction.add(R.id.mainBody, squareFm);
			} else {
				transaction.show(squareFm);
			}
			// Opening the square tab clears the new-post dot set by message 4.
			newsDot.setVisibility(View.INVISIBLE);
			if (userFm != null) {
			}
			searchBar.setVisibility(View.GONE);
			break;
		case 3:
			if (userFm == null) {
				userFm = new userFragment();
				transaction.add(R.id.mainBody, userFm);
			} else {
				transaction.show(userFm);
			}
			
			searchBar.setVisibility(View.GONE);
			break;
		case 4:
			newsDot2.setVisibility(View.INVISIBLE);
			if (newsFm == null) {
				newsFm = new NewsItemFragment();
				transaction.add(R.id.mainBody, newsFm);
			} else {
				transaction.show(newsFm);
			}
			searchBar.setVisibility(View.GONE);
			break;
		default:
			break;
		}
		// One commit applies the hides and the show or add together.
		transaction.commit();

	}

	/**
	 * If home has not been created it is opened now; otherwise its child fragment manager is kept.
	 */
	@Override
	public void homePageAdded() {
		try {
			if (homeFm == null) {
				setTabSelection(0);
			} else {
				homeFmChildFragmentManager = homeFm.getChildFragmentManager();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Refreshes the user and headstr first, so the home request sent by askPicInfo carries the
	 * current passport or an empty one.
	 */
	@Override
	public void goGetPicInfo() {
		Commdata app = (Commdata) getApplication();
		user = app.getUser_2();
		if (user != null) {
			headstr = user.getHead();
		} else {
			headstr = "";
		}
		askPicInfo();
	}

	/**
	 * Finds the slider, replays the cached home response from homeCookie through message 38, then
	 * registers the connectivity receiver. When nothing has been cached yet the parse fails, the
	 * exception is swallowed, and only the receiver is registered.
	 */
	@Override
	public void slideIn() {

		Log.d("LOGCAT", "slideIn");

		// support-v4 19.1 adds the <fragment> of home's layout to the activity's manager, not home's child manager.
		topSlide = (pageSlideFragment) fragmentManager.findFragmentById(R.id.topPicSlide);
		try {
			homeInfoJS = new JSONObject(settings.getString("homeCookie", ""));
			if (homeInfoJS != null) {
				Message msg = new Message();
				msg.what = 38;
				mhandler.sendMessage(msg);
			}
		} catch (Exception ex) {

		}
		// The receiver, not this method, starts the fresh home request once the network is ready.
		regNetReceiver();
	}

	/**
	 * The launch methods below only pass the id under the key each target activity reads: vid_key,
	 * pid_key or _pid.
	 */
	@Override
	public void openVideo(String _vid) {
		Intent intent = new Intent(getApplication(), playerActivity.class);
		intent.putExtra("vid_key", _vid);
		startActivity(intent);
	}

	@Override
	public void openConference(String _vid) {
		Intent intent = new Intent(getApplication(), partyActivity.class);
		intent.putExtra("pid_key", _vid);
		startActivity(intent);
	}

	@Override
	public void openLive(String _vid) {
		Intent intent = new Intent(getApplication(), playerLiveActivity.class);
		intent.putExtra("vid_key", _vid);
		startActivity(intent);
	}

	@Override
	public void openPersonal(String _vid) {
		Intent intent = new Intent(getApplication(), personalPage.class);
		intent.putExtra("_pid", _vid);
		startActivity(intent);
	}

	/**
	 * Radio button positions 0–3 are home, square, user, message, while tab indices skip 2.
	 */
	@Override
	public void openPage(int _index) {
		switch (_index) {
		case 0:
			homebtn.setChecked(true);
			break;
		case 1:
			squareBtn.setChecked(true);
			break;
		case 2:
			userbtn.setChecked(true);
			break;
		case 3:
			msgBtn.setChecked(true);
			break;
		}

		// Example: _index 2 (user button) maps to tab 3 and _index 3 (message button) to tab 4; 0
		// and 1 pass through unchanged.
		setTabSelection(_index >= 2 ? _index + 1 : _index);

	}

	private LocationService locationService;
	/**
	 * Last fix received, returned by getlocation; null until the first callback.
	 */
	private BDLocation locationreal;
	/**
	 * Builds a readable log of each fix, stores latitude and longitude in deviceInfo, stops
	 * locating after the first usable result, and uploads the position once for a logged-in user.
	 */
	private BDLocationListener mListener = new BDLocationListener() {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// A null fix or a server error is dropped before anything is stored, so deviceInfo
			// keeps its last coordinates.
			if (location == null || location.getLocType() == BDLocation.TypeServerError) {
				return;
			}
			StringBuffer sb = new StringBuffer(256);
			sb.append("time : ");
			sb.append(location.getTime());
			sb.append("\nlocType : ");// 定位类型
			sb.append(location.getLocType());
			sb.append("\nlocType description : ");
			sb.append("\nlatitude : ");// 纬度
			sb.append(location.getLatitude());
			deviceInfo.setLatitude(location.getLatitude());
			sb.append("\nlontitude : ");// 经度
			sb.append(location.getLongitude());
			deviceInfo.setLongitude(location.getLongitude());
			// Called once the new coordinates are in deviceInfo.
			mathFactory.getDeviceToken();
			sb.append("\nradius : ");// 半径
			sb.append(location.getRadius());
			sb.append("\nCountryCode : ");// 国家码
			sb.append(location.getCountryCode());
			sb.append("\nCountry : ");// 国家名称
			sb.append(location.getCountry());
			sb.append("\ncitycode : ");// 城市编码
			sb.append(location.getCityCode());
			sb.append("\ncity : ");// 城市
			sb.append(location.getCity());
			sb.append("\nDistrict : ");// 区
			sb.append(location.getDistrict());
			sb.append("\nStreet : ");// 街道
			sb.append(location.getStreet());
			sb.append("\naddr : ");// 地址信息
			sb.append(location.getAddrStr());
			sb.append("\nUserIndoorState: ");
			sb.append("\nDirection(not all devices have value): ");
			sb.append(location.getDirection());// 方向
			sb.append("\nlocationdescribe: ");
			sb.append(location.getLocationDescribe());// 位置语义化信息
			sb.append("\nPoi: ");// POI信息
			if (location.getPoiList() != null
					&& !location.getPoiList().isEmpty()) {
				for (int i = 0; i < location.getPoiList().size(); i++) {
					Poi poi = (Poi) location.getPoiList().get(i);
					sb.append(poi.getName() + ";");
				}
			}
			if (location.getLocType() == BDLocation.TypeGpsLocation) {// GPS定位结果，GPS定位成功会返回此种结果
				sb.append("\nspeed : ");
				sb.append(location.getSpeed());// 速度 单位：km/h
				sb.append("\nsatellite : ");
				sb.append(location.getSatelliteNumber());// 卫星数目
				sb.append("\nheight : ");
				sb.append(location.getAltitude());// 海拔高度 单位：米
				sb.append("\ngps status : ");
				sb.append("\ndescribe : ");
				sb.append("gps定位成功");
			} else if (location.getLocType() == BDLocation.TypeNetWorkLocation) {// 网络定位结果，网络定位成功会返回此种结果
				if (location.hasAltitude()) {// *****如果有海拔高度*****
					sb.append("\nheight : ");
					sb.append(location.getAltitude());// 单位：米
				}
				sb.append("\noperationers : ");// 运营商信息
				sb.append(location.getOperators());
				sb.append("\ndescribe : ");
				sb.append("网络定位成功");
			} else if (location.getLocType() == BDLocation.TypeOffLineLocation) {// 离线定位结果，离线定位成功，离线定位结果也是有效的
				sb.append("\ndescribe : ");
				sb.append("离线定位成功，离线定位结果也是有效的");
			} else if (location.getLocType() == BDLocation.TypeServerError) {
				sb.append("\ndescribe : ");
				sb.append("服务端网络定位失败，可以反馈IMEI号和大体定位时间到loc-bugs@baidu.com，会有人追查原因");
			} else if (location.getLocType() == BDLocation.TypeNetWorkException) {
				sb.append("\ndescribe : ");
				sb.append("网络不同导致定位失败，请检查网络是否通畅");
			} else if (location.getLocType() == BDLocation.TypeCriteriaException) {
				sb.append("\ndescribe : ");
				sb.append("无法获取有效定位依据导致定位失败，一般是由于手机的原因，处于飞行模式下一般会造成这种结果，可以试着重启手机");
			}
			Log.d("LOGCAT", sb + "");
			locationreal = location;
			try {
				// 获取定位成功后关闭定位
				locationService.stop();
				Log.d("LOGCAT", "local get");
				// The upload needs a passport; localCommited becomes true only when the response
				// code string is 1000, so a failed upload is tried again on a later fix.
				if (!localCommited && user != null
						&& Stringcommon.isNotblank(user.getHead())) {
					Log.d("LOGCAT", "local committing");
					final String _ps = user.getHead();
					Runnable attInfoRunnable = new Runnable() {
						@Override
						public void run() {
							JSONObject _Jo = httpData.getLocalCommit(_ps,
									deviceInfo.getLatitude(),
									deviceInfo.getLongitude());
							if (_Jo != null) {
								try {
									if (_Jo.optString("code", "0").equals(
											"1000")) {
										Log.d("LOGCAT", "local commited");
										localCommited = true;
									}
								} catch (Exception e) {
								}
							}
						}
					};
					ThreadPoolUtils.execute(attInfoRunnable);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	};

	/**
	 * Returns the last fix kept by the listener, or null before the first one.
	 */
	@Override
	public BDLocation getlocation() {
		return locationreal;
	}

	/**
	 * Restarts locating; the listener stops the service again after the next usable fix.
	 */
	@Override
	public void startdingwei() {
		locationService.start();
	}

	/**
	 * Starts location, shows the loading text, then requests home data on the pool (message 1),
	 * the live list when liveType is 1, and update info unless autoUpdata has been set to
	 * something other than its default 1.
	 */
	private void askPicInfo() {
		locationService.start();

		Toast.makeText(getApplicationContext(), "资源加载中", Toast.LENGTH_SHORT)
				.show();
		netInfo.setText("资源加载中");
		Runnable homeInfoRunnable = new Runnable() {
			@Override
			public void run() {
				homeInfoJS = httpData.homeInfo(headstr);
				if (homeInfoJS != null) {
					Message msg = new Message();
					msg.what = 1;
					mhandler.sendMessage(msg);
				}
			}
		};
		ThreadPoolUtils.execute(homeInfoRunnable);
		if (liveType == 1) {
			askLiveInfo();
		}
		if (settings.getInt("autoUpdata", 1) == 1) {
			askUpDateInfo();
		}
	}

	/**
	 * Needs a non-null user; onResume calls it only after that check. An empty head skips the
	 * request, and a null response or a missing handler posts nothing.
	 */
	private void getTeamCheck() {
		final String _head = user.getHead();
		Log.d("LOGCAT", "head;" + _head);
		if (!_head.equals("")) {
			Runnable relatedRun = new Runnable() {

				@Override
				public void run() {
					teamOJ = httpData.getCheckTeamInfo(_head);
					if (teamOJ == null) {
						return;
					} else if (mhandler == null) {
						return;
					}
					android.os.Message msg = new android.os.Message();
					msg.what = 34;
					mhandler.sendMessage(msg);
				}
			};
			ThreadPoolUtils.execute(relatedRun);
		}
	}

	/**
	 * Fetches the live list on the pool and posts message 2 only for a non-null response.
	 */
	private void askLiveInfo() {
		Runnable homeInfoRunnable = new Runnable() {
			@Override
			public void run() {
				liveInfoJS = httpData.liveInfo();
				if (liveInfoJS != null) {
					Message msg = new Message();
					msg.what = 2;
					mhandler.sendMessage(msg);
				}
			}
		};
		ThreadPoolUtils.execute(homeInfoRunnable);
	}

	/**
	 * Fetches version info on the pool and posts message 3 only for a non-null response.
	 */
	private void askUpDateInfo() {
		Runnable homeInfoRunnable = new Runnable() {
			@Override
			public void run() {
				upDateInfoJS = httpData.getUpDateInfo();
				if (upDateInfoJS != null) {
					Message msg = new Message();
					msg.what = 3;
					mhandler.sendMessage(msg);
				}
			}
		};
		ThreadPoolUtils.execute(homeInfoRunnable);
	}

	/**
	 * Caches the raw response in homeCookie first, so slideIn can show it on the next start even
	 * if parsing below fails. Only the first body entry is checked for a slider; its results go to
	 * topSlide with false for cached data (38) and true for fresh data.
	 */
	public void gotPicInfo(JSONObject _info, int _code) {

		if (_info != null) {
			editor.putString("homeCookie", _info.toString());
			editor.commit();

			try {
				JSONArray jsonArray = _info.getJSONArray("body");
				int listLength = jsonArray.length();
				// 只检查第一项是否为轮播图
				if (listLength > 0) {
					try {
						boolean is_slider = jsonArray.getJSONObject(0)
								.getBoolean("is_slider");
						if (is_slider) {
							JSONArray infoListJson = jsonArray.getJSONObject(0)
									.getJSONArray("results");
							if (topSlide != null) {
								if (_code == 38) {
									topSlide.gotImageInfo(infoListJson, false);
								} else {
									topSlide.gotImageInfo(infoListJson, true);
								}
							}
						}
					} catch (Exception e) {

					}
				}
				// Reached only when body parsed as an array; the no-network notice is hidden and
				// the whole array goes to homeFm.
				noNetAlert.setVisibility(View.INVISIBLE);
				if (homeFm != null) {
					homeFm.getListInfo(jsonArray);
				}
			} catch (Exception ex) {
			}

		}
	}

	/**
	 * For a non-empty body, rebuilds four parallel lists in videoInfoU so index i of each comes
	 * from the same entry, sets liveShow to "on", and gives homeFm a live button named after entry
	 * 0. A missing liveUrl, imageUrl or title stops the loop with the lists partly filled.
	 */
	private void gotLiveInfo(JSONObject _info) {

		try {
			if (_info != null) {
				JSONArray jsonArray = _info.getJSONArray("body");
				int listLength = jsonArray.length();
				if (listLength > 0) {

					videoInfoU.liveShow = "on";
					videoInfoU.liveJsons = new ArrayList<JSONObject>();
					videoInfoU.liveUrls = new ArrayList<String>();
					videoInfoU.liveImgUrls = new ArrayList<String>();
					videoInfoU.liveNames = new ArrayList<String>();
					for (int i = 0; i < listLength; i++) {
						videoInfoU.liveJsons.add(jsonArray.getJSONObject(i));
						videoInfoU.liveUrls.add(jsonArray.getJSONObject(i)
								.getString("liveUrl"));
						videoInfoU.liveImgUrls.add(jsonArray.getJSONObject(i)
								.getString("imageUrl"));
						videoInfoU.liveNames.add(jsonArray.getJSONObject(i)
								.getString("title"));
					}
					if (homeFm != null) {
						homeFm.creatLiveBtn(videoInfoU.liveNames.get(0), 0);
					}
				}
			}

		} catch (Exception ex) {
		}
	}

	/**
	 * Compares body.android.vcode with the installed versionCode; e.g. vcode 12 against 11 sets
	 * alertCode 1, keeps the download url in apkUrl and shows the dialog, while equal or lower
	 * codes only log.
	 */
	private void gotUpDateInfo(JSONObject _info) {
		try {
			if (_info != null) {
				JSONObject _jo = _info.getJSONObject("body").getJSONObject(
						"android");
				int vcode = _jo.getInt("vcode");
				String vname = _jo.getString("vname");
				this.apkUrl = _jo.getString("download");
				String upDateLog = _jo.getString("updatelog");
				int appCode = context.getPackageManager().getPackageInfo(
						context.getPackageName(), 0).versionCode;
				if (vcode > appCode) {
					String _msg = "检测到新版本 " + vname + "\n\n更新详情：\n" + upDateLog
							+ "\n\n您要现在下载更新包吗？";
					this.alertCode = 1;
					showalert(_msg);
					Log.d("LOGCAT", "got new ver");
				} else {
					Log.d("LOGCAT", "didn't got new ver");
				}
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void openSetting() {
		Intent intent = new Intent(getApplication(), settingActivity.class);
		startActivity(intent);
	}

	/**
	 * livePage opens the live player with the sid and url at index 0 of the lists filled by
	 * gotLiveInfo, so those lists must be non-empty; any other type opens level2Activity with the
	 * type as name_key.
	 */
	@Override
	public void openLevel2(String _type) {
		Intent intent = null;
		if (_type.equals("livePage")) {
			if (liveType != 0) {
				intent = new Intent(getApplication(),playerLiveActivity.class);
				intent.putExtra("vid_key", videoInfoU.liveJsons.get(0).optString("sid", ""));
				intent.putExtra("vLink", videoInfoU.liveUrls.get(0));
			}
			startActivity(intent);
		} else {

			intent = new Intent(getApplication(),level2Activity.class);
			intent.putExtra("name_key", _type);
			startActivity(intent);
		}
	}

	/**
	 * Opens a one-second window; removing a pending run before posting keeps a single timer.
	 * Example: back at 0 s shows the toast, back at 0.6 s quits, back at 1.2 s would show the
	 * toast again.
	 */
	private void startBarTimer() {
		quitWaiting = true;
		if (quitHandler == null) {
			quitHandler = new Handler();
		} else {
			quitHandler.removeCallbacks(quitRunnable);
		}
		quitHandler.postDelayed(quitRunnable, 1000);
	}

	/**
	 * Clears the pending run and drops the handler, so the next startBarTimer creates a new one.
	 */
	private void stopBarTimer() {
		if (quitHandler != null) {
			quitHandler.removeCallbacks(quitRunnable);
			quitHandler = null;
		}
	}

	/*
	 * 每日签到
	 */
	private void daySign() {
		// Signs in at most once per day number: lastDay holds the day of month (1–31) of the last
		// successful sign-in, e.g. stored 14 and today 15 sends the request, stored 15 returns.
		// lastDay is written only on code 1000, so other results retry on the next resume.
		final int _day;
		int lastTime = settings.getInt("lastDay", 0);

		Calendar c = Calendar.getInstance();
		_day = c.get(Calendar.DATE);
		if (_day == lastTime) {
			return;
		}
		String _passport = "";
		if (user != null && Stringcommon.isNotblank(user.getHead())) {
			_passport = user.getHead();
		}
		if (!_passport.equals("")) {
			try {
				final String _p = _passport;
				Runnable searchKeyRun = new Runnable() {
					@Override
					public void run() {
						JSONObject _info = httpData.getSignInfo(_p);
						if (_info != null) {
							Log.d("LOGCAT", "code:" + _info.optInt("code"));
							if (_info.optInt("code") == 1000) {

								try {
									Message msg = new Message();
									msg.what = 32;
									editor.putInt("lastDay", _day).commit();
									Bundle bundle = new Bundle();
									bundle.putString("signMsg",
											_info.getJSONObject("body")
													.getString("info"));

									msg.setData(bundle);
									mhandler.sendMessage(msg);
								} catch (Exception e) {

								}
							} else if (_info.optInt("code") == 917505) {
								clearUser();
								openLogin(false, "请重新登录！");
							}
						}
					}
				};

				ThreadPoolUtils.execute(searchKeyRun);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Drops the user from the application and blanks the saved login fields in the userinfo
	 * preferences.
	 */
	private void clearUser() {
		((Commdata) getApplicationContext()).setUser(null);
		SharedPreferences mySharedPreferences = getSharedPreferences(
				"userinfo", Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = mySharedPreferences.edit();

		editor.putString("username", "");
		editor.putString("userpwd", "");
		editor.putString("userHead", "");
		editor.putString("uid", "");
		editor.putString("pUInfo", "");
		editor.commit();
	}

	@Override
	protected void onDestroy() {
		Log.d("LOGCAT", "main onDestroy");
		super.onDestroy();
		// Unregisters the receiver that slideIn registered, then ends the process.
		unregisterReceiver(ConnectionChangeReceiver);
		System.exit(0);
	}

	/**
	 * Back is always consumed: with downloads running it asks for confirmation with alertCode 0,
	 * otherwise it uses the double-press window. Other keys return false without calling super.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (streamDownLoadManager.isDownLoading()) {
				alertCode = 0;
				showalert("退出将停止所有下载，您回来时可以在下载列表中再次开启，您确定要退出吗？");
			} else {
				if (quitWaiting == false) {
					startBarTimer();
					Toast.makeText(context, "再按一次退出程序", Toast.LENGTH_SHORT).show();
				} else {
					stopBarTimer();
					quitApp();
				}
			}
			return true;
		}
		return false;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the intent lets the next onResume read the new extras when handling push
		// parameters.
		this.setIntent(intent);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Reattaches the location listener removed in onStop.
		locationService.registerListener(mListener);
	}

	@Override
	protected void onStop() {
		// The listener and service are released before super.onStop.
		locationService.unregisterListener(mListener); // 注销掉监听
		locationService.stop(); // 停止服务
		super.onStop();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards every activity result to the share API.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}

}
