package com.selbemex.config;

import android.content.Context;
import android.os.Environment;

import com.selbemex.Common.HttpUtil;

import org.json.JSONObject;

/**
 * What the app knows about the device: version, model, network, storage and position. myToken
 * carries it on every request (built by mathFactory.getDeviceToken()), so it is "" or begins
 * with "&".
 */
public class deviceInfo {
	public static String myToken = "";
	public static String device_token = "";
	public static String appVersion = "";
	/** Cache and data folders ending in "/"; splash moves them to external storage when it is there. */
	public static String cacheRoot = Environment.getDataDirectory().getPath() + "/data/com.selbemex.boosjapp/cache/";
	public static String dataRoot = Environment.getDataDirectory().getPath() + "/data/com.selbemex.boosjapp/files/";
	public static boolean netReady = false;
	/** Set once a video was added to the team in this process. */
	public static boolean addedVideo2Team = false;

	private static String phoneModel = "";
	private static String brand = "";
	private static String osVer = "";
	private static String ipAddress = "";
	private static String macAdress = "";
	/** 0 none, 1 wifi, 2 2G, 3 3G, 4 4G. */
	private static int netType = 0;
	private static int sdkVer = android.os.Build.VERSION.SDK_INT;
	private static boolean sdcard = false;
	private static double latitude = 0;
	private static double longitude = 0;

	/** Reads the version name into appVersion. */
	public static void getVersion(Context context) {
		try {
			appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (Exception e) {
			return 0;
		}
	}

	/** Where the gslb host places this device: country, area, region, isp, ip, s; null on failure. */
	public static JSONObject getIpInfo() {
		return HttpUtil.getdatabyheadstr("http://gslb.videoapp.example/ip.json", null);
	}

	public static String getPhoneModel() {
		return phoneModel;
	}

	public static void setPhoneModel(String phoneModel) {
		deviceInfo.phoneModel = phoneModel;
	}

	public static String getBrand() {
		return brand;
	}

	public static void setBrand(String brand) {
		deviceInfo.brand = brand;
	}

	public static String getOsVer() {
		return osVer;
	}

	public static void setOsVer(String osVer) {
		deviceInfo.osVer = osVer;
	}

	public static void setIpAddress(String ipAddress) {
		deviceInfo.ipAddress = ipAddress;
	}

	public static void setMacAdress(String macAdress) {
		deviceInfo.macAdress = macAdress;
	}

	public static int getNetType() {
		return netType;
	}

	public static void setNetType(int netType) {
		deviceInfo.netType = netType;
	}

	public static int getSdkVer() {
		return sdkVer;
	}

	public static void setSdkVer(int sdkVer) {
		deviceInfo.sdkVer = sdkVer;
	}

	public static boolean getSdcard() {
		return sdcard;
	}

	public static void setSdcard(boolean sdcard) {
		deviceInfo.sdcard = sdcard;
	}

	public static double getLatitude() {
		return latitude;
	}

	public static void setLatitude(double latitude) {
		deviceInfo.latitude = latitude;
	}

	public static double getLongitude() {
		return longitude;
	}

	public static void setLongitude(double longitude) {
		deviceInfo.longitude = longitude;
	}
}
