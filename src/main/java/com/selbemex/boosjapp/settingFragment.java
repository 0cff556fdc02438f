/*
 * Shows the player settings screen and its account and update actions. Four checkboxes mirror
 * integer flags (1 on, 0 off) in the "SelbemexPlayerSetting" preferences, and clickable entries
 * open app details, log out, open the about page, edit the profile or check for updates. onCreate
 * loads the XML hierarchy and then calls init, which wires both listeners to the preferences,
 * seeds defaults and builds the handler. An update check fetches JSON on a pool thread and hands
 * it to the main thread through the shared upDateInfoJS field and message 0. gotUpDateInfo then
 * compares version codes, and the dialog's positive button starts the APK download.
 */
package com.selbemex.boosjapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.util.Log;
import android.widget.Toast;

import com.selbemex.Common.Commdata;
import com.selbemex.Common.Stringcommon;
import com.selbemex.bean.Userinfo;
import com.selbemex.math.mathFactory;
import com.selbemex.net.ThreadPoolUtils;
import com.selbemex.net.downloadFile;
import com.selbemex.net.httpData;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;

import org.json.JSONObject;

public class settingFragment extends PreferenceFragment {
	private CheckBoxPreference skipCheck, loopCheck, wifiSwitch, autoUpdataCheck;
	private PreferenceScreen clearClick, loginOutClick, aboutSelbemex, editUser,upDataCheck;
	private Activity settingActivity;
	/**
	 * init binds this editor to the player settings, and editSetting writes through it; the logout
	 * branch rebinds it to the "userinfo" preferences.
	 */
	private SharedPreferences.Editor editor;
	private Userinfo user;
	private Handler mhandler;
	/**
	 * Written on the pool thread in askUpDateInfo and read on the main thread by the handler.
	 */
	private JSONObject upDateInfoJS;
	private AlertDialog alertDialog;
	/**
	 * Set by gotUpDateInfo and read when the dialog's positive button is pressed; it stays null
	 * until an update check parses a download URL.
	 */
	private String apkUrl;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before init, because findPreference only finds entries once the hierarchy is
		// loaded; otherwise the casts yield null and attaching listeners throws.
		addPreferencesFromResource(R.xml.preferences);

		settingActivity = settingFragment.this.getActivity();

		init();
	}

	/**
	 * Dispatches on the preference key and returns true, so the click counts as handled.
	 */
	Preference.OnPreferenceClickListener settingClick = new Preference.OnPreferenceClickListener() {

		public boolean onPreferenceClick(Preference pref) {
			if (pref.getKey().equals("clear")) {
				Intent intent = new Intent();
				intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
				intent.setData(Uri.parse("package:com.selbemex.boosjapp"));
				settingActivity.startActivity(intent);
			} else if (pref.getKey().equals("loginOut")) {
				// Uses the user field captured in init, which stays set even after the
				// application's user is cleared below; the entry is only enabled when a named user
				// exists.
				removeUid2Umeng();
				((Commdata) settingActivity.getApplication()).setUser(null);
				SharedPreferences mySharedPreferences = settingActivity
						.getSharedPreferences("userinfo", Activity.MODE_PRIVATE);
				editor = mySharedPreferences.edit();
				editor.putString("username", "");
				editor.putString("userpwd", "");
				editor.putString("userHead", "");
				editor.putString("uid", "");
				editor.putString("pUInfo", "");
				editor.commit();
				settingActivity.finish();
			} else if (pref.getKey().equals("aboutSelbemex")) {
				Intent intent2 = new Intent(settingActivity.getApplication(),
						webActivity.class);
				// The page URL carries the user's encoded identity as its query string.
				intent2.putExtra("webUrl", "http://www.videoportal.example/?"
						+ mathFactory.userMd5Encode(user));
				settingFragment.this.startActivity(intent2);
			} else if (pref.getKey().equals("editUser")) {
				// Without a logged-in user, opens login without a toast instead of the profile
				// editor.
				if (user == null || Stringcommon.isblank(user.getName())) {
					openLogin(false);
				} else {
					Intent intent = new Intent();
					intent.setClass(settingActivity, Person_CenterActivity.class);
					intent.putExtra("type", "upinfo");
					settingFragment.this.startActivity(intent);
					settingActivity.finish();
				}

			}else if(pref.getKey().equals("upDataCheck")){
				askUpDateInfo();
			}
			return true;
		}

	};

	Preference.OnPreferenceChangeListener settingChange = new Preference.OnPreferenceChangeListener() {

		// Maps each checkbox's Boolean to 1 or 0 under its own storage key; for example, ticking
		// "wifiSw" stores notOnlyWifi=1. Returning true lets the checkbox accept the new state.
		public boolean onPreferenceChange(Preference pre, Object newValue) {

			if (pre.getKey().equals("skipSw")) {// 处理跳过片头
				if (newValue.equals(true))// 真
					editSetting("skipHead", 1);
				else
					// 假
					editSetting("skipHead", 0);
			} else if (pre.getKey().equals("loopSw")) {// 处理列表循环
				if (newValue.equals(true))// 真
					editSetting("playerLoop", 1);
				else
					// 假
					editSetting("playerLoop", 0);
			} else if (pre.getKey().equals("wifiSw")) {// 处理3G播放
				if (newValue.equals(true))// 真
					editSetting("notOnlyWifi", 1);
				else
					// 假
					editSetting("notOnlyWifi", 0);
			} else if (pre.getKey().equals("autoUpdata")) {// 处理自动更新
				if (newValue.equals(true))// 真
					editSetting("autoUpdata", 1);
				else
					// 假
					editSetting("autoUpdata", 0);
			}
			return true;

		}

	};

	/**
	 * Commits synchronously on every call, so each flag is on disk before the method returns.
	 */
	public void editSetting(String _key, int _v) {
		editor.putInt(_key, _v);
		editor.commit();
	}

	private void init() {
		// One dialog is built once and reused for every update prompt, and both buttons share
		// alertListener.
		alertDialog = (AlertDialog) new AlertDialog.Builder(settingActivity).create();
		alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "确定", alertListener);
		alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "取消", alertListener);
		
		skipCheck = (CheckBoxPreference) findPreference("skipSw");
		loopCheck = (CheckBoxPreference) findPreference("loopSw");
		wifiSwitch = (CheckBoxPreference) findPreference("wifiSw");
		autoUpdataCheck = (CheckBoxPreference) findPreference("autoUpdata");
		clearClick = (PreferenceScreen) findPreference("clear");
		loginOutClick = (PreferenceScreen) findPreference("loginOut");
		aboutSelbemex = (PreferenceScreen) findPreference("aboutSelbemex");
		editUser = (PreferenceScreen) findPreference("editUser");
		upDataCheck = (PreferenceScreen) findPreference("upDataCheck");

		skipCheck.setOnPreferenceChangeListener(settingChange);
		loopCheck.setOnPreferenceChangeListener(settingChange);
		wifiSwitch.setOnPreferenceChangeListener(settingChange);
		autoUpdataCheck.setOnPreferenceChangeListener(settingChange);
		clearClick.setOnPreferenceClickListener(settingClick);
		loginOutClick.setOnPreferenceClickListener(settingClick);
		aboutSelbemex.setOnPreferenceClickListener(settingClick);
		editUser.setOnPreferenceClickListener(settingClick);
		upDataCheck.setOnPreferenceClickListener(settingClick);

		SharedPreferences settings = settingActivity
				.getSharedPreferences("SelbemexPlayerSetting", Context.MODE_PRIVATE);
		editor = settings.edit();

		Commdata app = (Commdata) settingActivity.getApplication();
		user = app.getUser_2();
		// Logout is disabled when there is no user or the name is blank.
		if (user == null || Stringcommon.isblank(user.getName())) {
			loginOutClick.setEnabled(false);
		} else {
			loginOutClick.setEnabled(true);
		}

		// skipHead defaults to -1 as a first-run sentinel. On a fresh install the reads give -1,
		// 1, 0, 1, and the block below stores 0, 1, 0, 1.
		int _skip = settings.getInt("skipHead", -1);
		int _loop = settings.getInt("playerLoop", 1);
		int _3g = settings.getInt("notOnlyWifi", 0);
		int _auto = settings.getInt("autoUpdata", 1);

		if (_skip == -1) {// 第一次打开应用
			_skip = 0;
			editSetting("skipHead", _skip);
			editSetting("playerLoop", _loop);
			editSetting("notOnlyWifi", _3g);
			editSetting("autoUpdata", _auto);

		}

		// Any non-zero stored value shows as checked.
		if (_skip == 0)
			skipCheck.setChecked(false);
		else
			skipCheck.setChecked(true);

		if (_loop == 0)
			loopCheck.setChecked(false);
		else
			loopCheck.setChecked(true);

		if (_3g == 0)
			wifiSwitch.setChecked(false);
		else
			wifiSwitch.setChecked(true);

		if (_auto == 0)
			autoUpdataCheck.setChecked(false);
		else
			autoUpdataCheck.setChecked(true);

		// Created inside onCreate on the main thread, so the no-argument Handler binds to its
		// looper and handleMessage can show toasts and dialogs.
		mhandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					gotUpDateInfo(upDateInfoJS);
					break;
				}
				super.handleMessage(msg);
			}
		};

	}

	private void askUpDateInfo() {// 请求信息
		Runnable homeInfoRunnable = new Runnable() {
			public void run() {
				// Runs on a pool thread. A null result sends no message, so the user gets no
				// feedback.
				upDateInfoJS = httpData.getUpDateInfo();

				if (upDateInfoJS != null) {
					Message msg = new Message();
					msg.what = 0;
					mhandler.sendMessage(msg);

				}
			}
		};

		ThreadPoolUtils.execute(homeInfoRunnable);
	}

	private void gotUpDateInfo(JSONObject _info) {
		if (_info != null) {
			try {
				// Expects body.android with vcode, vname, download and updatelog. Any missing key
				// or a package lookup failure lands in the catch, which shows the same "up to
				// date" toast.
				JSONObject _jo = _info.getJSONObject("body").getJSONObject(
						"android");
				int vcode = _jo.getInt("vcode");
				String vname = _jo.getString("vname");
				apkUrl = _jo.getString("download");
				String upDateLog = _jo.getString("updatelog");
				PackageInfo pi = settingActivity.getPackageManager()
						.getPackageInfo(settingActivity.getPackageName(), 0);
				// For example, server vcode 12 against installed versionCode 11 shows the dialog,
				// while 11 or lower shows the toast.
				if (vcode > pi.versionCode) {
					String _msg="检测到新版本 "+vname+"\n\n更新详情：\n"+upDateLog+"\n\n您要现在下载更新包吗？";
					showalert(_msg);
					Log.d("LOGCAT", "got new ver");
					
				}else{
					Toast.makeText(settingActivity, "您现在的是最新版！", Toast.LENGTH_SHORT).show();
					Log.d("LOGCAT", "didn't got new ver");
				}
			} catch (Exception e) {
				Toast.makeText(settingActivity, "您现在的是最新版！", Toast.LENGTH_SHORT).show();
				Log.d("LOGCAT", "didn't got new ver");
			}
		}

	}
	private void openLogin(Boolean showToast) {
		if(showToast){
			Toast.makeText(settingActivity, "此功能需要登录，您还未登录！", Toast.LENGTH_SHORT).show();
		}
		Intent intent = new Intent();
		intent.setClass(settingActivity, LoginActivity.class);
		startActivity(intent);
	}
	private void showalert(String msg) {
		alertDialog.setMessage(msg);
		alertDialog.show();
    }
	private void hidealert(){
		alertDialog.dismiss();
	}
	DialogInterface.OnClickListener alertListener=new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			// -1 is the positive button. The download manager wrapper is initialised lazily, once,
			// and an empty or null URL does nothing.
			case -1: {
				if (apkUrl != null && !apkUrl.equals("")) {
					if (!downloadFile.isReady()) {
						DownloadManager private_dm = (DownloadManager) settingActivity
								.getSystemService(Context.DOWNLOAD_SERVICE);
						downloadFile.init(private_dm,
								settingActivity);
					}
					String downloadMsg = downloadFile.downloadFile(apkUrl,
							"SelbemexDance.apk");
					Toast.makeText(settingActivity.getApplicationContext(),
							downloadMsg, Toast.LENGTH_SHORT).show();
				}

				break;
			}
			// -2 is the negative button.
			case -2:
				hidealert();
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Removes the push alias under the "USERID" type for the stored user id; the result is only
	 * logged.
	 */
	public void removeUid2Umeng() {// 将id删除
		PushAgent mPushAgent = PushAgent.getInstance(settingActivity);
		mPushAgent.removeAlias(user.getId(), "USERID", new UTrack.ICallBack() {
			@Override
			public void onMessage(boolean isSuccess, String message) {
				Log.d("LOGCAT", "remove ID:" + isSuccess + "-" + message);
			}
		});
	}
}
