package com.selbemex.math;

import android.text.Html;
import android.text.TextUtils;

import com.selbemex.Common.Stringcommon;
import com.selbemex.bean.Userinfo;
import com.selbemex.config.deviceInfo;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Formatting and signing helpers.
 */
public class mathFactory {

	/**
	 * Rebuilds deviceInfo.myToken, the device part appended to every request:
	 * &d_token&d_ver&d_net&d_lat&d_lon&d_model&d_brand&d_os&d_sdk.
	 */
	public static void getDeviceToken() {
		deviceInfo.myToken = "&d_token=" + Stringcommon.toURLEncoded(deviceInfo.device_token)
				+ "&d_ver=" + Stringcommon.toURLEncoded(deviceInfo.appVersion)
				+ "&d_net=" + deviceInfo.getNetType()
				+ "&d_lat=" + deviceInfo.getLatitude()
				+ "&d_lon=" + deviceInfo.getLongitude()
				+ "&d_model=" + Stringcommon.toURLEncoded(deviceInfo.getPhoneModel())
				+ "&d_brand=" + Stringcommon.toURLEncoded(deviceInfo.getBrand())
				+ "&d_os=" + Stringcommon.toURLEncoded(deviceInfo.getOsVer())
				+ "&d_sdk=" + deviceInfo.getSdkVer();
	}

	/** The t value of the gslb requests: md5 of "vid:type:hours since 1970" (type 0 = stream, 1 = download). */
	public static String md5Encode(String vid, int type) {
		return md5(vid + ":" + type + ":" + System.currentTimeMillis() / 3600000);
	}

	/** Query string (no "?") naming the user to the site's pages: uid and sign = md5(uid:passport); "" without a user. */
	public static String userMd5Encode(Userinfo user) {
		if (user == null || Stringcommon.isblank(user.getId()))
			return "";
		return "uid=" + Stringcommon.toURLEncoded(user.getId()) + "&sign=" + md5(user.getId() + ":" + user.getHead());
	}

	public static String replaceBlank(String s) {
		return s == null ? "" : s.replaceAll("[ \t\r\n]", "");
	}

	/** How long before now: 刚刚, N分钟前, N小时前, N天前. */
	public static String DateDistance(Date from, Date now) {
		long s = (now.getTime() - from.getTime()) / 1000;
		if (s < 60)
			return "刚刚";
		if (s < 3600)
			return s / 60 + "分钟前";
		if (s < 86400)
			return s / 3600 + "小时前";
		return s / 86400 + "天前";
	}

	public static String DateDistance2now(long ms) {
		return DateDistance(new Date(ms), new Date());
	}

	/** Milliseconds as "mm:ss", or "HH:mm:ss" from one hour on. */
	public static String ms2HMS(int ms) {
		int s = ms / 1000;
		if (s >= 3600)
			return String.format("%02d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
		return String.format("%02d:%02d", s / 60, s % 60);
	}

	public static String ms2Date(long ms) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(ms));
	}

	/** Day as "yyyy.MM.dd", so that two of them joined by "-" read as a range. */
	public static String ms2DateOnlyDay(long ms) {
		return new SimpleDateFormat("yyyy.MM.dd").format(new Date(ms));
	}

	/** "12345" gives "1.2万", "123456789" gives "1.2亿"; text that is not a number is returned as it is. */
	public static String changeCountFormat(String n) {
		try {
			long c = Long.parseLong(n.trim());
			if (c >= 100000000)
				return String.format("%.1f亿", c / 100000000.0);
			if (c >= 10000)
				return String.format("%.1f万", c / 10000.0);
			return c + "";
		} catch (Exception e) {
			return n;
		}
	}

	/** A size in KB as "512K", "5.0M" or "1.2G". */
	public static String changeSizeFormat(int kb) {
		if (kb < 1024)
			return kb + "K";
		if (kb < 1024 * 1024)
			return String.format("%.1fM", kb / 1024.0);
		return String.format("%.1fG", kb / 1048576.0);
	}

	/** HTML to plain text: tags dropped, entities decoded. */
	public static String clearHtmlFormat(String html) {
		return html == null ? "" : Html.fromHtml(html).toString().trim();
	}

	/** A whole page around an HTML fragment, titled. */
	public static String reBuildHtml(String bodyHtml, String title) {
		String t = TextUtils.htmlEncode(title == null ? "" : title);
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
				+ "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"><title>" + t
				+ "</title></head><body><h3>" + t + "</h3>" + (bodyHtml == null ? "" : bodyHtml) + "</body></html>";
	}

	private static String md5(String s) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : d)
				sb.append(String.format("%02x", b & 0xff));
			return sb.toString();
		} catch (Exception e) {
			return "";
		}
	}
}
