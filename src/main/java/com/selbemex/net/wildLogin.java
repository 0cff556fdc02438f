/*
 * Signs a user in through a social platform and then against the app's own server. setContext must
 * run first, because it supplies the Activity and UMShareAPI that every later call uses.
 * loginNoKey resets the shared static fields and asks the platform for the profile. It copies that
 * profile into those fields and calls loginSelbemex, which sends them as a query string from a
 * pool thread. A response code of 1000 fills a Userinfo that is set on the application; outside
 * splash mode it is also saved to the userinfo preferences before the screen closes.
 */
package com.selbemex.net;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import com.selbemex.Common.Commdata;
import com.selbemex.Common.Stringcommon;
import com.selbemex.bean.Userinfo;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.net.URLEncoder;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class wildLogin {
	private static Context context;
	private static Activity mainActivity;
	private static String PlatformName;
	private static UMShareAPI mShareAPI ;
	/**
	 * Becomes true when the profile map holds access_token or access_secret, or when loginSelbemex
	 * runs in splash mode; while it is false, no server request is sent.
	 */
	private static Boolean tokenInfoStr = false;
	private static Boolean PlatformInfoStr = false;
	private static String usid,userName,iconUrl,accessToken;

	public static void setContext(Context _c){
		context = _c;
		// The context must be an Activity, because this cast throws otherwise.
		mainActivity = (Activity)context;
		mShareAPI = UMShareAPI.get(mainActivity);
	}
	public static void loginNoKey(final SHARE_MEDIA _Type) {
		tokenInfoStr = false;
		PlatformInfoStr = false;
		iconUrl = "";
		userName = "";
		accessToken = "";
		usid = "";
		// Any other media leaves PlatformName as a previous call set it, which is null on the
		// first call.
		if (_Type == SHARE_MEDIA.SINA){
			PlatformName = "sina";
		}
		else if (_Type == SHARE_MEDIA.QQ) {
			PlatformName = "qq";
		}
		else if (_Type == SHARE_MEDIA.WEIXIN) {
			PlatformName = "wxsession";
		}
		Toast.makeText(context, "授权开始", Toast.LENGTH_SHORT).show();
		mShareAPI.getPlatformInfo(mainActivity, _Type, new UMAuthListener() {

			@Override
			public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
				Toast.makeText(context, "授权成功，登录中……", Toast.LENGTH_SHORT).show();
				// The stored user is cleared before parsing, so a login that later fails leaves no
				// old user behind.
				clearUser();
				/**获取轮廓**/
				if (data != null) {
					Set<String> keys = data.keySet(); //获得键的set视图
					// When both alternative keys for a field are present, whichever one the
					// iteration reaches last wins; unionid replaces uid only for WeChat.
					for (String key : keys) { //循环迭代set视图
						//获取指定键的值
						if(key.equals("profile_image_url")||key.equals("icon_url"))
						{
							// A placeholder icon value is replaced by an empty string.
							if(data.get(key).toString().equals("http://fake_icon"))
							{
								iconUrl = "";
							}
							else {
								iconUrl = data.get(key).toString();
							}
						}
						else if(key.equals("screen_name")||key.equals("nickname"))
						{
							userName =  data.get(key).toString() ;
						}
						else if(key.equals("access_token")||key.equals("access_secret"))
						{
							accessToken = data.get(key).toString() ;
							tokenInfoStr = true;
						}
						else if(key.equals("uid"))
						{
							usid =  data.get(key).toString() ;
						}
						else if(key.equals("unionid"))  //微信USID
						{
							if (_Type == SHARE_MEDIA.WEIXIN) {
								usid =  data.get(key).toString() ;
							}
						}
					}
					PlatformInfoStr = true;
					loginSelbemex(false,"","");
				} else {
					Toast.makeText(context, "解析失败", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onError(SHARE_MEDIA platform, int action, Throwable t) {
				Toast.makeText(context, "授权失败", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onCancel(SHARE_MEDIA platform, int action) {
				Toast.makeText(context, "授权取消", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * In splash mode, pUinfo is a query string saved by an earlier login and imageUrl is its saved
	 * image; both flags are forced true, so the request is always sent.
	 */
	public static void loginSelbemex(Boolean inSplash,String pUinfo,String imageUrl) {
		if (inSplash){
			tokenInfoStr = true;
			PlatformInfoStr = true;
		}

		if (tokenInfoStr && PlatformInfoStr) {

			String _arr;
			if (inSplash){
				_arr = pUinfo;
				iconUrl = imageUrl;
			}else {

				String utf8Str = "";
				try {
					// For a userName of "Ann B" this yields "Ann+B". usid is appended to the query
					// without any encoding.
					utf8Str = URLEncoder.encode(userName, "UTF-8");
				} catch (Exception e1) {
				}

				// If encoding userName throws it is sent as empty.
				_arr = "?platformName=" + PlatformName + "&usid=" + usid + "&userName=" + utf8Str + "&iconUrl=" + Stringcommon.toURLEncoded(iconUrl) + "&accessToken=" + Stringcommon.toURLEncoded(accessToken);
			}
			final String _array = _arr;
			final boolean _inSplash = inSplash;
			Runnable squareInfoRunnable = new Runnable() {
				@Override
				public void run() {
					// This runs off the UI thread; a null or malformed response throws inside the
					// try and ends in the failure toast.
					JSONObject _info = httpData.pLogin(_array);
					try {
						JSONObject json = _info.getJSONObject("body");
						String code = _info.getString("code").toString();
						// Any code other than 1000 ends silently, without a toast.
						if(code.equals("1000"))
						{
							Userinfo user = new Userinfo();
							String headImg =iconUrl;
							// headImg keeps the platform icon when the body has no imageUrl,
							// because getString throws and the catch keeps the default.
							try{
								 headImg =json.getString("imageUrl");
							}catch(Exception ex){}
							user.setId(json.optString("id", "0"));
							Log.d("LOGCAT", "setId:"+json.optString("id", "0"));
							user.setImageUrl(headImg);
							user.setCoverpath(json.optString("cover",""));
							user.setSex(json.optString("sex",""));
							user.setLink(json.optString("link",""));
							user.setName(json.optString("name", "播视舞友"));
							user.setVisited(json.optString("visited","0"));
							Log.d("LOGCAT", "put:"+headImg);
							String _head = _info.optString("head","");
							user.setHead(_head);
							cookieCenter.makeCookie(_head);
							Commdata app = (Commdata)context.getApplicationContext();
							app.setUser(user);
							// Splash logins replay saved data, so nothing is rewritten and no
							// screen is closed.
							if (!_inSplash) {
								SharedPreferences mySharedPreferences = context.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
								SharedPreferences.Editor editor = mySharedPreferences.edit();
								editor.putString("pUInfo", _array);
								editor.putString("imageUrl", headImg);
								editor.putString("userHead", _head);
								editor.putString("uid", user.getId());
								// commit writes synchronously on this pool thread, so the data is
								// stored before the getuser broadcast goes out.
								editor.commit();
								Activity LogActivity = ((Activity)context);
								//创建Intent对象
								Intent intent = new Intent();
								intent.setAction("getuser");
								context.sendBroadcast(intent);
								LogActivity.finish();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						// The request runs on a pool thread, so the toast is posted to the UI
						// thread.
						mainActivity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(context, "登录失败", Toast.LENGTH_SHORT).show();
							}
						});
					}
				}
			};
			ThreadPoolUtils.execute(squareInfoRunnable);
		}
	}


	/**
	 * Removes the application's user and blanks the saved credentials, head, uid and login query,
	 * so pUInfo no longer holds the previous login.
	 */
	private static void clearUser(){
		Commdata app =(Commdata)context.getApplicationContext();
		app.setUser(null);
		SharedPreferences mySharedPreferences = context.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		editor.putString("username","");
		editor.putString("userpwd","");
		editor.putString("userHead","");
		editor.putString("uid","");
		editor.putString("pUInfo","");
		editor.commit();
	}
}
