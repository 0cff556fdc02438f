package com.selbemex.net;

import android.webkit.CookieManager;

import com.selbemex.Common.Stringcommon;
import com.selbemex.Service.UserService;

/**
 * Puts the passport into the WebView cookies of the app's own sites, so their pages see the user
 * logged in. A blank passport clears the cookie.
 */
public class cookieCenter {
	private static final String[] siteDomains = { "dancesite.example", "selbemex.com", "videoportal.example" };

	public static void makeCookie(String head) {
		try {
			CookieManager manager = CookieManager.getInstance();
			manager.setAcceptCookie(true);
			String value = Stringcommon.isblank(head) ? "selbemex-passport=; Max-Age=0"
					: "selbemex-passport=" + head.trim();
			for (String domain : siteDomains)
				manager.setCookie("http://" + domain, value + "; Domain=." + domain + "; Path=/");
			if (Stringcommon.isNotblank(UserService.getRootUrl()))
				manager.setCookie(UserService.getRootUrl(), value + "; Path=/");
		} catch (Exception e) {
			// no WebView on this device
			e.printStackTrace();
		}
	}
}
