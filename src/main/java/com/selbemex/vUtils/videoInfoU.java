/*
 * Static holders shared across the app for video data. They cover a related-video list, the live
 * show, live column name and live source page, four live lists, the raw task list JSON, and an
 * ordered array of icon drawable ids. The JSON fields and lists start null until other code
 * assigns them, and the strings start empty.
 */
package com.selbemex.vUtils;

import com.selbemex.boosjapp.R;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class videoInfoU {
	// ---------------------- 视频清单 --------------------------
	public static JSONArray _relateList = null;// 相关视频列表
	public static String liveShow = "";// 海客直播/学浪直播
	public static String liveName = "";// 直播栏目名字
	public static String liveWeb = "";// 直播源网址
	// 直播视频列表信息
	public static List<JSONObject> liveJsons = null;
	public static List<String> liveUrls = null;
	public static List<String> liveImgUrls = null;
	public static List<String> liveNames = null;

	// 打钩任务清单原始数据；
	public static JSONArray missionListOJ = null;

	// XIO常用表情库
	public static int[] imgName = { R.drawable.ico_xingx_1, R.drawable.ico_xingx_2, R.drawable.ico_xingx_3, R.drawable.ico_xingx_4,
			R.drawable.ico_xingx_5, R.drawable.ico_yueliang_1, R.drawable.ico_yueliang_2, R.drawable.ico_yueliang_3, R.drawable.ico_taiyang_1,
			R.drawable.ico_taiyang_2, R.drawable.ico_taiyang_3, R.drawable.ico_zuanshi_1, R.drawable.ico_zuanshi_2, R.drawable.ico_zuanshi_3,
			R.drawable.ico_zuanshi_4, R.drawable.ico_huangg_1, R.drawable.ico_huangg_2, R.drawable.ico_huangg_3, R.drawable.ico_huangg_4,
			R.drawable.ico_huangg_5, };

}
