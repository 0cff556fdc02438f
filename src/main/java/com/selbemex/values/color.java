/*
 * ARGB color values stored as mutable static ints. The top byte is alpha, so 0xb4000000 is black
 * at alpha 180 of 255, and color_trans, at 0, is fully transparent.
 */
package com.selbemex.values;

public class color {
	public static int
	color_trans=0,
	color_transdark=0xb4000000,//半透明黑
	
	color_miancolor=0xff7224d8,//主题颜色
	color_menu1=0xffffffff,//非选中菜单文字颜色
	color_menu2=0xff2f4774,//选中菜单文字颜色
	color_searchtext=0xff7e8aa2;

	public static int color_btn=0xff939594,//按钮颜色
	color_btn_se=0xff7224d8;//按钮选中颜色

	public static int color_orange=0xfff44a70,
	color_green=0xff2ddf68,
	color_graybg=0xfff6f4f9,//灰色背景
	color_lightgraybg=0xff969499,//浅灰色
	color_darkgraybg=0xff656567;//深灰色
}
