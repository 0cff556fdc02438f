/*
 * Gathers app and device facts (app name, package, version, language, country, IMEI, MAC, screen
 * size and density) into one process-wide instance, and offers live checks for permissions,
 * orientation, network, external storage and a Chinese locale. init fills the cached fields in
 * order. Each lookup runs in its own try block, so a failure is logged through L and leaves only
 * that field at its default while the later steps still run.
 */
package com.telnenor.mobile.plugin.framework.utile;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.util.Locale;

public class DefaultAppUtils {

	/**
	 * Shared instance, created on the first getDefault call.
	 */
	private static DefaultAppUtils defaultAppUtils;
	private Context context;
	
	private String appName;
	private String packageName;
	private String appVersion;
	
	private String language;
	private String mac;
	private String imei;
	
	private String country;
	private float density;
	private int appWidth;
	private int appHeight;
	
	private DefaultAppUtils(Context context) {
		init(context);
	}

	/**
	 * Later calls return the first instance and ignore their context argument.
	 */
	public static DefaultAppUtils getDefault(Context context) {
		if(defaultAppUtils == null) {
			defaultAppUtils = new DefaultAppUtils(context);
		}
		return defaultAppUtils;
	}
	
	/**
	 * Being public, it can be run again on the existing instance to re-read the fields.
	 */
	public void init(Context context) {
		// Set first because checkPermission, called below, reads this.context.
		this.context = context.getApplicationContext();
		
		this.packageName = optString(context.getPackageName());
		try {
			final PackageManager pkgManager = context.getPackageManager();
			// appName stays null on failure, which the check below catches.
			appName = pkgManager.getApplicationLabel(pkgManager.getApplicationInfo(packageName, 0)).toString();
		} catch (final Exception e) {
			final String msg = "Failed to lookup application label.  Make sure this is specified in your AndroidManifest.xml";
			L.e(msg);
		} catch (final StackOverflowError e) {
			L.e("StackOverflowError");
		}
		
		// Falls back to the package name, which is itself "unknown" when the system gave an empty
		// one.
		if(TextUtils.isEmpty(appName))
			appName = packageName;
		
		try {
			final PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			// appVersion stays null if the lookup throws.
			this.appVersion = optString(pInfo.versionName);
		} catch (final Exception e) {
			L.e("Get PackageInfo exception.");
		} catch (final StackOverflowError e) {
			L.e("StackOverflowError");
		}
		
		try {
			// Without READ_PHONE_STATE, imei stays null and country is left to the locale fallback
			// below.
			if (checkPermission(android.Manifest.permission.READ_PHONE_STATE)) {
				final TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
				// This value does not go through optString, so it can be empty; the check below
				// then replaces it.
				country = manager.getNetworkCountryIso();
				this.imei = optString(manager.getDeviceId());
			}
		} catch (final Exception e) {
			L.e("Get TelephonyManager exception.");
		} catch (final StackOverflowError e) {
			L.e("StackOverflowError");
		}
		
		this.language = optString(Locale.getDefault().getLanguage());
		
		// Example: telephony gives "" and the default locale is en_US, so country becomes "US".
		if (TextUtils.isEmpty(country)) {
			this.country = optString(Locale.getDefault().getCountry());
		}
		
		try {
			if (checkPermission(android.Manifest.permission.ACCESS_WIFI_STATE)) {
				final WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
				final WifiInfo info = wifi.getConnectionInfo();
				this.mac = optString(info.getMacAddress());
			}
			
			// Reached only when ACCESS_WIFI_STATE is missing, since optString never returns null;
			// getDeviceID treats "" as absent.
			if(mac == null){
				this.mac = "";
			}
		} catch (final Exception e) {
			L.e("Get WifiManager exception.");
		} catch (final StackOverflowError e) {
			L.e("StackOverflowError");
		}
		
		// Read once here, so width, height and density keep their init values after rotation, and
		// stay 0 if this block fails.
		try {
			final DisplayMetrics metrics = new DisplayMetrics();
			WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			wm.getDefaultDisplay().getMetrics(metrics);
			appWidth = metrics.widthPixels;
			appHeight = metrics.heightPixels;
			density = metrics.density;
		} catch (final Exception e) {
			L.e("Get WindowManager exception.");
		} catch (final StackOverflowError e) {
			L.e("StackOverflowError");
		}
	}
	
	public boolean checkPermission(final String permission) {
		final PackageManager pm = context.getPackageManager();
		// Any result other than PERMISSION_GRANTED, for this app's own package, gives false.
		if (pm.checkPermission(permission, context.getPackageName()) == PackageManager.PERMISSION_GRANTED) {
			 return true;
		}

		return false;
	}
	
	public boolean isScreenPortrait() {
		// False when context is null; square or undefined orientation also gives false.
		return  context!=null && context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ?true:false ; 
	}
	
	public boolean isNetworkAvailable() {
		boolean resu = false;
		try{
			ConnectivityManager cm=(ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo ni=cm.getActiveNetworkInfo();
			if(ni!=null){
				// A connection still being set up counts as available; no active network or any
				// exception gives false.
				resu=ni.isConnectedOrConnecting();
			}
		}catch (Exception e){
			resu =false;
		}	
		
		return resu;
	}
	
	public boolean isSdCardWrittenable() {
		// Storage mounted read-only reports MEDIA_MOUNTED_READ_ONLY and so gives false.
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}
	
	public boolean isChinese() {
		boolean isChinese = false;
		if (context != null) {
			
			Locale locale = context.getResources().getConfiguration().locale;
			// Matches only the exact locale zh_CN, so zh_TW or a bare zh gives false; it reads the
			// current configuration, not the cached language.
			isChinese = locale.toString().equals(Locale.CHINA.toString());
		}
		return isChinese;
	}
	
	public String getAppName() {
		return appName;
	}

	public String getPackageName() {
		return packageName;
	}

	public String getAppVersion() {
		return appVersion;
	}
	
	public String getLanguage() {
		return language;
	}

	public String getMac() {
		return mac;
	}

	public String getIMEI() {
		return imei;
	}

	/**
	 * Prefers IMEI, then MAC, then ANDROID_ID. A lookup that ran but found nothing holds
	 * "unknown", which is skipped here.
	 */
	public String getDeviceID() {
		// Null and empty both count as absent; ANDROID_ID is queried from Settings on each call,
		// not cached.
		if(!TextUtils.isEmpty(imei) && !"unknown".equals(imei))
			return imei;
		else if(!TextUtils.isEmpty(mac) && !"unknown".equals(mac))
			return mac;
		else
			return Settings.Secure.getString(this.context.getContentResolver(), Settings.Secure.ANDROID_ID); 
	}

	private String optString(final String str) {
		// Null or empty becomes "unknown"; otherwise every space is removed, so "1.0 beta" gives
		// "1.0beta".
		return (TextUtils.isEmpty(str)) ? "unknown" : str.replaceAll(" ", "");
	}
	
	public float getDensity() {
		return density;
	}
	
	public int getAppWidth() {
		return appWidth;
	}
	
	public int getAppHeight() {
		return appHeight;
	}
	
	public String getCountry() {
		return country;
	}
}
