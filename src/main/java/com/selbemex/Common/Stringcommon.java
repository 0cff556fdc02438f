package com.selbemex.Common;

import com.selbemex.asynctask.MyTask;
import com.selbemex.bean.Videoinfo;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * String helpers, and the in-memory upload queue shared by the upload screens and MyTask.
 */
public class Stringcommon {
	/** Upload queue, reloaded from DBOService.getData("2"); an entry whose isok is "ok" is done or removed. */
	public static List<Videoinfo> upvideos = new ArrayList<Videoinfo>();
	/** Running upload tasks keyed by video name. */
	public static Map<String, MyTask> ths = new HashMap<String, MyTask>();

	public static boolean isblank(String s) {
		return s == null || s.trim().length() == 0;
	}

	public static boolean isNotblank(String s) {
		return !isblank(s);
	}

	public static boolean isEmpty(String s) {
		return isblank(s);
	}

	/** UTF-8 URL encoding; null gives "". */
	public static String toURLEncoded(String s) {
		if (s == null)
			return "";
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	/** Epoch milliseconds as text to "yyyy-MM-dd HH:mm:ss"; any other text is returned as it is. */
	public static String cuototime(String ms) {
		return format(ms, "yyyy-MM-dd HH:mm:ss");
	}

	/** Epoch milliseconds as text to "yyyy.MM.dd" (shown as begin-end); any other text is returned as it is. */
	public static String cuototimebyday(String ms) {
		return format(ms, "yyyy.MM.dd");
	}

	private static String format(String ms, String pattern) {
		try {
			return new SimpleDateFormat(pattern).format(new Date(Long.parseLong(ms.trim())));
		} catch (Exception e) {
			return ms;
		}
	}
}
