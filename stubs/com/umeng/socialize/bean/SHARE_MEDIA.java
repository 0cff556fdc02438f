package com.umeng.socialize.bean;

/**
 * Stand-in for the Umeng share SDK's platform list, which no registry serves: the platforms the
 * app names for sharing and sign-in, and MORE, Android's own share sheet, which does the sharing
 * in this stand-in and is the platform the share listener hears back from.
 */
public enum SHARE_MEDIA {
	SINA, QQ, QZONE, WEIXIN, WEIXIN_CIRCLE, MORE
}
