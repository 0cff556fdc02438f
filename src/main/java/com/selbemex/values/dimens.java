/*
 * Screen-size reference values and scaling state: fixed design sizes, current width and height
 * defaulting to 1080 by 1920, and mutable scale factors starting at 1.0.
 */
package com.selbemex.values;

public class dimens {
	
	/* app默认宽高，参照手机：640*960*/
	public static final int appWidth=640;
	public static final int appHeight=960;
	
	/* mi默认宽高，参照手机：1920*1080*/
	public static final int miWidth=1080;
	public static final int miHeight=1920;
	
	/* 获取当前手机宽高 */
	public static int
	curWidth=miWidth,
	curHeight=miHeight;
	
	/* 适配比例 */
	public static Double
	appScale=1.0,appScaleH=1.0,
	realscaleW=1.0,realscaleH=1.0;
	
	public static int topBarHeight=25;
}
