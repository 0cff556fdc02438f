/*
 * Static fields holding where a push or web push should jump to: type, code, link and a done flag.
 * Strings start empty and flags start false.
 */
package com.selbemex.vUtils;

public class pushInfo {
	//--------------------- push跳转信息 -------------------------
	public static String actType = ""; // 客户端类型
	public static String actCode = ""; // 对应模块信息
	public static String actLink = ""; // 地址
	public static boolean done = false;// 是否可以进行跳转操作
	
	//--------------------- web-push跳转信息 -------------------------
		public static String webActType = ""; // 客户端类型
		public static String webActCode = ""; // 对应模块信息
		public static boolean webDone = false;// 是否可以进行跳转操作
}
