/*
 * Wraps the app's HTTP JSON endpoints as static calls that build a query URL, send it through
 * HttpUtil with the caller's header string, and map the JSON reply into the app's beans: Userinfo,
 * Videoinfo rows inside a VideosLooked page, MessageInfo and SearchBysort. Most URLs start from
 * the static rootUrl, the one piece of shared state, which setRootUrl changes for every later
 * call; upload and publishing calls use their own fixed hosts instead. Action calls count a
 * top-level "code" equal to "1000" as success, while list calls read a "body" object holding a
 * total and an array of records. Exceptions inside the try blocks are printed and turned into null
 * or false rather than thrown to the caller. Login also hands the reply's head value to
 * cookieCenter, and upvideoget takes an upload URL and token of the kind getuptoken extracts.
 */
package com.selbemex.Service;

import android.util.Log;

import com.selbemex.Common.HttpUtil;
import com.selbemex.Common.Stringcommon;
import com.selbemex.bean.MessageInfo;
import com.selbemex.bean.SearchBysort;
import com.selbemex.bean.Uploadvideo;
import com.selbemex.bean.Userinfo;
import com.selbemex.bean.Videoinfo;
import com.selbemex.bean.VideosLooked;
import com.selbemex.net.cookieCenter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserService {
	/**
	 * root url
	 */
	protected static String ceshiurl = "http://192.168.18.58:8080";// 内网测试接口
	/**
	 * Base for nearly every request below; it is static and mutable, so any setRootUrl call
	 * redirects all later calls in the process.
	 */
	protected static String rootUrl = "http://open.videoapp.example";// 正式接口或预览接口

	/**
	 * Each method concatenates rootUrl at the moment it runs, so a request that is already under
	 * way keeps the old base and only calls made afterwards use the new one.
	 */
	public static void setRootUrl(String _url) {
		rootUrl = _url;
	}

	public static String getRootUrl() {
		return UserService.rootUrl;
	}

	// ---------------------------------user
	/**
	 * Login
	 * 
	 * @param username
	 * @param pwd
	 */
	public static Userinfo loin(String username, String pwd) {
		// Returns a filled Userinfo only when the reply code is "1000"; any other code and any
		// caught exception both yield null, so the caller sees the same result for a rejected
		// login and a failed request.
		Userinfo user = new Userinfo();
		// The trim runs before the try block, so a null username throws a NullPointerException to
		// the caller instead of returning null.
		String url = rootUrl + "/user/login?account=" + Stringcommon.toURLEncoded(username.trim())
				+ "&pwd=" + Stringcommon.toURLEncoded(pwd);
		// 日志中不输出密码
		Log.d("url", "url==" + rootUrl + "/user/login?account=" + username.trim());
		try {
			// Login goes through sendLoginPost, while the other methods here use getdatabyheadstr
			// or sendGet.
			JSONObject json = HttpUtil.sendLoginPost(url);
			if (json.getString("code").toString().equals("1000")) {
				JSONObject juser = json.getJSONObject("body");
				// imageUrl and cover fall back to empty strings, but link, name, id and visited
				// use getString, so a reply missing any of them throws and the method returns
				// null.
				user.setImageUrl(juser.optString("imageUrl", ""));
				user.setCoverpath(juser.optString("cover", ""));
				user.setLink(juser.getString("link"));
				user.setName(juser.getString("name"));
				user.setId(juser.getString("id"));
				user.setVisited(juser.getString("visited"));
				// The head value is read from the top level of the reply, not from body; it is
				// kept on the user and also passed to cookieCenter.makeCookie before the user is
				// returned.
				String _head = json.getString("head");
				user.setHead(_head);
				// set cookie
				cookieCenter.makeCookie(_head);
				// sex falls back to a fixed default value when the field is absent from the reply.
				user.setSex(juser.optString("sex", "女"));
				return user;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 注册
	 * 
	 * @param username
	 * @param pwd
	 */
	public static MessageInfo register(String username, String pwd) {
		// Returns the server's code and msg whatever the code is, so the caller decides whether
		// registration succeeded; info is null only when the request or parsing fails, for example
		// when the reply lacks code or msg.
		MessageInfo info = null;
		try {
			String url = rootUrl + "/user/register?account=" + Stringcommon.toURLEncoded(username)
					+ "&pwd=" + Stringcommon.toURLEncoded(pwd);
			// Registration sends a null header string, unlike the calls that take headstr from the
			// caller.
			JSONObject json = HttpUtil.getdatabyheadstr(url, null);
			Log.d("json", "json==" + json);
			String code = json.getString("code").toString();
			info = new MessageInfo();
			String msg = json.getString("msg").toString();
			info.setCode(code);
			info.setMsg(msg);
		} catch (Exception e) {
			e.printStackTrace();
			info = null;
		}
		return info;
	}

	/**
	 * 修改个人资料
	 */
	public static Boolean updateuser(String nickname, String birthday,
			String intro, String headstr, String name, String mobie,
			String address, String qqnum, String sex) {
		// Returns true only for code "1000"; a null birthday or intro makes trim throw inside the
		// try, which also ends in false.
		try {
			String url = rootUrl
					+ "/user/updateInfo?nickname="
					+ Stringcommon.toURLEncoded(nickname) + "&birthday="
					+ birthday.trim() + "&intro="
					+ Stringcommon.toURLEncoded(intro.trim()) + "&name="
					+ Stringcommon.toURLEncoded(name) + "&mobile="
					+ Stringcommon.toURLEncoded(mobie) + "&address="
					+ Stringcommon.toURLEncoded(address) + "&qqNum="
					+ Stringcommon.toURLEncoded(qqnum) + "&sex="
					+ Stringcommon.toURLEncoded(sex);
			Log.d("url", "url==" + url);
			// sendGet returns the raw reply text, which is parsed here; a reply that is not JSON
			// throws and the method returns false.
			JSONObject json = new JSONObject(HttpUtil.sendGet(url, headstr));
			Log.d("json", "json==" + json);
			if (json.getString("code").toString().equals("1000")) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 获取个人资料
	 */
	public static Userinfo getuserinfo(String id, String headstr) {
		// Contact fields come from the nested extend object and profile fields from body itself; a
		// missing body or extend throws and the method returns null.
		try {
			String url = rootUrl + "/user/info?id=" + id;
			JSONObject json = new JSONObject(HttpUtil.sendGet(url, headstr));
			Userinfo userinfo = new Userinfo();
			Log.d("json", "json==" + json);
			if (json.getString("code").toString().equals("1000")) {
				JSONObject jbody = json.getJSONObject("body");
				JSONObject je = jbody.getJSONObject("extend");
				userinfo.setAddress(je.optString("address"));
				userinfo.setBirday(je.optString("birthday"));
				if (Stringcommon.isblank(userinfo.getBirday()))// 生日为空时使用默认值
					userinfo.setBirday("2015-01-05");
				// optString gives an empty string for a missing key, so trimming mobile and
				// realName cannot hit null.
				userinfo.setTephone(je.optString("mobile").trim());
				userinfo.setQq(je.optString("qqNum"));
				userinfo.setQian(jbody.optString("intro"));
				userinfo.setName(jbody.optString("name"));
				userinfo.setSex(jbody.optString("sex", "女"));
				userinfo.setRealname(je.optString("realName").trim());
				return userinfo;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 点播--我浏览过
	 * 
	 * @param currentPage
	 * @param pagesize
	 * @return
	 */
	public static VideosLooked vedioeds(String currentPage, String pagesize,
			String headstr) {
		// Loads one page of viewing history into a VideosLooked holding totalCount, totalPage and
		// the list of records.
		List<Videoinfo> videos = new ArrayList<Videoinfo>();
		VideosLooked vls = new VideosLooked();
		try {
			String url = rootUrl + "/video/myView?currentPage=" + currentPage
					+ "&pagesize=" + pagesize;
			JSONObject jsondata = new JSONObject(HttpUtil.sendGet(url, headstr));
			// body is read with getString and parsed again, which works whether the server sends
			// it as a nested object or as JSON text.
			JSONObject json = new JSONObject(jsondata.getString("body"));
			Log.d("url", "url:" + url);
			Log.d("json", "json:" + json);
			vls.setTotalCount(json.getString("total"));
			// A total of "0" returns null instead of an empty page, so an empty history and a
			// failed request look the same to the caller.
			if (json.getString("total").equals("0")) {
				vls = null;
			} else {
				int total = Integer.parseInt(json.getString("total"));
				int size = Integer.parseInt(pagesize);
				// Pages are rounded up: total 23 with pagesize 10 gives 23 % 10 = 3, so 23 / 10 +
				// 1 = 3 pages, while total 20 gives exactly 2. A pagesize of "0" makes the modulo
				// throw ArithmeticException, which the outer catch turns into null.
				int totalpage = (total % size == 0) ? total / size : total
						/ size + 1;
				vls.setTotalPage(totalpage + "");
				JSONArray jvs = json.getJSONArray("records");
				for (int i = 0; i < jvs.length(); i++) {
					Videoinfo v = new Videoinfo();
					JSONObject jv = jvs.getJSONObject(i);
					v.setVideoid(jv.getString("vid"));
					v.setId(jv.getString("id"));
					// The viewed value is stored with a percent sign appended, so "45" becomes
					// "45%".
					v.setJindu((jv.getString("vt") + "%"));
					// A missing or blank tt leaves the length empty without attempting to parse
					// it.
					if (Stringcommon.isblank(jv.optString("tt", "")))
						v.setVideotimelength("");
					else {
						try {
							// Seconds become a zero-padded minutes:seconds string: 125 gives 2
							// minutes and 5 seconds, so "02:05", and 754 gives "12:34". Minutes
							// are not capped, so 6000 gives "100:00", and a non-numeric tt is
							// caught here and only clears this record's length.
							int t = Integer.parseInt(jv.optString("tt").trim());
							String fen = t / 60 + "";
							if (t / 60 < 10)
								fen = "0" + (t / 60);
							String miao = (t % 60) + "";
							if (t % 60 < 10)
								miao = "0" + (t % 60);
							v.setVideotimelength(fen + ":" + miao);
						} catch (Exception e) {
							v.setVideotimelength("");
						}
					}
					// click falls back to "0", but imageUrl, ct and vtitle use getString, so a
					// single record missing any of them discards the whole page through the outer
					// catch.
					v.setClicknum(jv.optString("click", "0"));
					v.setVideoImgurl(jv.getString("imageUrl"));
					v.setVideotime(Stringcommon.cuototime(jv.getString("ct")));
					v.setVideoName(jv.getString("vtitle"));
					videos.add(v);
				}
				vls.setRecords(videos);
			}
		} catch (Exception e) {
			e.printStackTrace();
			vls = null;
		}

		return vls;
	}

	/**
	 * 点播--我的收藏
	 * 
	 * @param currentPage
	 * @param pagesize
	 * @return
	 */
	public static VideosLooked mycollect(String currentPage, String pagesize,
			String headstr) {
		// Unlike vedioeds this does not special-case a zero total or compute totalPage: an empty
		// records array yields a VideosLooked with an empty list and only totalCount set.
		List<Videoinfo> videos = new ArrayList<Videoinfo>();
		VideosLooked vls = new VideosLooked();
		try {
			String url = rootUrl + "/video/myStore?currentPage=" + currentPage
					+ "&pagesize=" + pagesize;
			JSONObject jsondata = new JSONObject(HttpUtil.sendGet(url, headstr));
			JSONObject json = new JSONObject(jsondata.getString("body"));
			Log.d("url", "url:" + url);
			Log.d("json", "json:" + json);
			vls.setTotalCount(json.getString("total"));
			JSONArray jvs = json.getJSONArray("records");
			for (int i = 0; i < jvs.length(); i++) {
				Videoinfo v = new Videoinfo();
				JSONObject ju = jvs.getJSONObject(i);
				// Each record wraps a video: id and videoId come from the outer favorite record,
				// while the display fields come from the nested video object.
				JSONObject jv = ju.getJSONObject("video");
				jv.getJSONObject("user");
				v.setId(ju.getString("id"));
				v.setVideoid(ju.getString("videoId"));
				v.setVideoImgurl(jv.getString("imageUrl"));
				try {
					// playTime is formatted as minutes:seconds the same way as tt in vedioeds; a
					// missing key gives an empty string, which parseInt rejects, so the length is
					// left empty.
					int t = Integer.parseInt(jv.optString("playTime").trim());
					String fen = t / 60 + "";
					if (t / 60 < 10)
						fen = "0" + (t / 60);
					String miao = (t % 60) + "";
					if (t % 60 < 10)
						miao = "0" + (t % 60);
					v.setVideotimelength(fen + ":" + miao);
				} catch (Exception e) {
					v.setVideotimelength("");
				}
				// The play count prefers count.play over click: with click "10" and a count object
				// holding play "25" the stored value is "25", and without a count object the
				// exception is swallowed and "10" stays.
				v.setClicknum(jv.optString("click", "0"));
				try {
					JSONObject countJS = jv.getJSONObject("count");
					v.setClicknum(countJS.optString("play", "0"));
				} catch (Exception e) {
				}
				v.setVideotime(Stringcommon.cuototime(jv.getString("changeTime")));
				v.setVideoName(jv.getString("title"));
				videos.add(v);
			}
			vls.setRecords(videos);
		} catch (Exception e) {
			e.printStackTrace();
			vls = null;
		}

		return vls;
	}

	/**
	 * 点播-我上传的
	 * 
	 * @param currentPage
	 * @param pageSize
	 * @param status
	 * @param headstr
	 * @return
	 */
	public static VideosLooked myvideo(String currentPage, String pageSize,
			String status, String headstr) {
		// status goes into the query unchanged, and each record's own status is stored in jindu,
		// the same field vedioeds fills with the viewed percentage.
		List<Videoinfo> videos = new ArrayList<Videoinfo>();
		VideosLooked vls = new VideosLooked();
		try {
			String url = rootUrl + "/video/myVideo?currentPage=" + currentPage
					+ "&pageSize=" + pageSize + "&status=" + status;
			JSONObject jsondata = new JSONObject(HttpUtil.sendGet(url, headstr));
			JSONObject json = new JSONObject(jsondata.getString("body"));
			Log.d("url", "url:" + url);
			Log.d("json", "json:" + json);
			vls.setTotalCount(json.getString("total"));
			JSONArray jvs = json.getJSONArray("records");
			for (int i = 0; i < jvs.length(); i++) {
				Videoinfo v = new Videoinfo();
				JSONObject jv = jvs.getJSONObject(i);
				// Here videoid is the record's id and no separate entry id is set, unlike vedioeds
				// and mycollect.
				v.setVideoid(jv.getString("id"));
				v.setClicknum(jv.optString("click", "0"));
				v.setVideoImgurl(jv.getString("imageUrl"));
				try {
					int t = Integer.parseInt(jv.optString("playTime").trim());
					String fen = t / 60 + "";
					if (t / 60 < 10)
						fen = "0" + (t / 60);
					String miao = (t % 60) + "";
					if (t % 60 < 10)
						miao = "0" + (t % 60);
					v.setVideotimelength(fen + ":" + miao);
				} catch (Exception e) {
					v.setVideotimelength("");
				}
				v.setJindu(jv.optString("status", ""));
				v.setVideotime(Stringcommon.cuototime(jv.getString("changeTime")));
				v.setVideoName(jv.getString("title"));
				videos.add(v);
			}
			vls.setRecords(videos);
		} catch (Exception e) {
			e.printStackTrace();
			vls = null;
		}
		return vls;
	}

	/**
	 * 通过用户id获取她的视频
	 * 
	 * @param currentPage
	 * @param pageSize
	 * @param headstr
	 * @param id
	 * @return
	 */
	public static VideosLooked videosByUserid(String currentPage,
			String pageSize, String headstr, String id) {
		// Lists the videos of user id one page at a time; no zero-total check or page count is
		// done, so an empty result is an empty list.
		List<Videoinfo> videos = new ArrayList<Videoinfo>();
		VideosLooked vls = new VideosLooked();
		try {
			String url = rootUrl + "/video/by_userId?currentPage="
					+ currentPage + "&pageSize=" + pageSize + "&uid=" + id;
			JSONObject jsondata = new JSONObject(HttpUtil.sendGet(url, headstr));
			JSONObject json = new JSONObject(jsondata.getString("body"));
			Log.i("url", "url:" + url);
			Log.i("json", "json:" + json);
			vls.setTotalCount(json.getString("total"));
			JSONArray jvs = json.getJSONArray("records");
			for (int i = 0; i < jvs.length(); i++) {
				Videoinfo v = new Videoinfo();
				JSONObject jv = jvs.getJSONObject(i);
				v.setVideoid(jv.getString("id"));
				// click uses getString with no default, so a record without it discards the whole
				// page, whereas the other lists default it to "0".
				v.setClicknum(jv.getString("click"));
				try {
					int t = Integer.parseInt(jv.optString("playTime").trim());
					String fen = t / 60 + "";
					if (t / 60 < 10)
						fen = "0" + (t / 60);
					String miao = (t % 60) + "";
					if (t % 60 < 10)
						miao = "0" + (t % 60);
					v.setVideotimelength(fen + ":" + miao);
				} catch (Exception e) {
					v.setVideotimelength("");
				}
				v.setVideoImgurl(jv.getString("imageUrl"));
				v.setVideotime(Stringcommon.cuototime(jv.getString("changeTime")));
				v.setVideoName(jv.getString("title"));
				videos.add(v);
			}
			vls.setRecords(videos);
		} catch (Exception e) {
			e.printStackTrace();
			vls = null;
		}

		return vls;
	}

	/**
	 * 获取视频评论列表
	 */
	public static VideosLooked[] videoComments(int _Type, String page,
			String size, String resourceId, String headstr) {
		// Returns a two-slot array: slot 0 holds the regular comments and slot 1 the hot list, and
		// a slot stays null when its part was not reached or failed.
		List<Videoinfo> videos = new ArrayList<Videoinfo>();
		// 热评
		List<Videoinfo> hotvideos = new ArrayList<Videoinfo>();
		VideosLooked[] commitInfo = { null, null };

		VideosLooked comments = new VideosLooked();
		VideosLooked hotcomments = new VideosLooked();
		try {
			String url = rootUrl + "/comment/video?page=" + page + "&size="
					+ size + "&resourceId=" + resourceId + "&commentType="
					+ _Type;
			JSONObject jsondata = new JSONObject(HttpUtil.sendGet(url, headstr));
			JSONObject json = new JSONObject(jsondata.getString("body"));
			// totalCount is set only on the regular list; hotcomments carries records but no
			// count.
			comments.setTotalCount(json.getString("total"));
			Log.d("url", "url:" + url);
			Log.d("json", "json:" + json);
			JSONArray jvs = json.getJSONArray("comments");
			for (int i = 0; i < jvs.length(); i++) {
				Videoinfo v = new Videoinfo();
				Userinfo u = new Userinfo();
				JSONObject jv = jvs.getJSONObject(i);
				// index is the position within the list being parsed and restarts at 0 for the hot
				// list.
				v.setIndex(i);
				v.setVideoid(jv.getString("id"));
				v.setSupport(jv.getString("support"));
				v.setUpstate(jv.optString("hasSupport", "false"));
				// A source that is missing, or a JSON null that getString turns into the text
				// "null", is shown as "pc".
				try {
					v.setSource(jv.getString("source"));
					if (v.getSource().trim().equals("null"))// 如果为null 改成pc
						v.setSource("pc");
				} catch (JSONException e) {
					v.setSource("pc");
				}
				v.setContent(jv.optString("content"));
				v.setVideotime(jv.optString("published"));
				JSONObject juser = jv.getJSONObject("user");
				u.setName(juser.getString("name"));
				// A user without an id gets an empty id so the comment is kept, but a missing name
				// still throws and ends the parsing.
				try {
					u.setId(juser.getString("id"));
				} catch (JSONException e) {
					u.setId("");
				}
				u.setImageUrl(juser.optString("imageUrl"));
				v.setUser(u);
				videos.add(v);
			}
			comments.setRecords(videos);
			// Slot 0 is filled before the hot list is parsed, so an error inside the hot loop
			// still returns the regular comments with slot 1 null.
			commitInfo[0] = comments;
			// optString yields the hot array's text or an empty string, and the blank test decides
			// whether the array is parsed at all.
			if (Stringcommon.isNotblank((json.optString("hot", "")))) {
				JSONArray hotListJo = json.getJSONArray("hot");
				for (int i = 0; i < hotListJo.length(); i++) {
					Videoinfo v = new Videoinfo();
					Userinfo u = new Userinfo();
					JSONObject jv = hotListJo.getJSONObject(i);
					v.setIndex(i);
					/**
					 * 前三个是热评
					 */
					if (i < 3) {
						// With five hot entries, positions 0 to 2 are flagged hot and positions 3
						// and 4 are not.
						v.setHot(true);
					} else {
						v.setHot(false);
					}
					v.setVideoid(jv.getString("id"));
					v.setSupport(jv.getString("support"));
					v.setUpstate(jv.optString("hasSupport", "false"));
					try {
						v.setSource(jv.getString("source"));
						if (v.getSource().trim().equals("null"))// 如果为null 改成pc
							v.setSource("pc");
					} catch (JSONException e) {
						v.setSource("pc");
					}
					v.setContent(jv.optString("content"));
					v.setVideotime(jv.optString("published"));
					JSONObject juser = jv.getJSONObject("user");
					u.setName(juser.getString("name"));
					try {
						u.setId(juser.getString("id"));
					} catch (JSONException e) {
						u.setId("");
					}
					u.setImageUrl(juser.optString("imageUrl"));
					v.setUser(u);
					hotvideos.add(v);
				}
				hotcomments.setRecords(hotvideos);
				commitInfo[1] = hotcomments;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return commitInfo;
	}

	/**
	 * 点赞
	 */
	public static Boolean zan(String resource_id, String opt, String headstr) {
		// Sends resource_id and opt as given and returns true only when the reply code is "1000";
		// any failure gives false.
		try {
			String url = rootUrl + "/video/support?resource_id=" + resource_id
					+ "&opt=" + opt;
			JSONObject json = HttpUtil.getdatabyheadstr(url, headstr);
			Log.d("json", "json==" + json);
			if (json.getString("code").equals("1000"))
				return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 评论点赞
	 * 
	 * @param id
	 *            评论id
	 * @param resourceId
	 *            资源id
	 * @param headstr
	 * @return
	 */
	public static Boolean zanpinglun(String id, String resourceId,
			String headstr, String commentType) {
		// commentType is a String here, while commentVideo and videoComments take the type as an
		// int; the comment id and resourceId go in as given.
		try {
			String url = rootUrl + "/comment/like?id=" + id + "&resourceId="
					+ resourceId + "&commentType=" + commentType;
			Log.d("url", "url==" + url);
			JSONObject json = HttpUtil.getdatabyheadstr(url, headstr);
			Log.d("json", "json==" + json);
			if (json.getString("code").equals("1000"))
				return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 添加评论
	 */
	public static Boolean commentVideo(int _Type, String resourceId,
			String content, String headstr) {
		// Only content is URL-encoded, so free text with spaces or ampersands stays inside its
		// parameter; resourceId and _Type are appended as given.
		try {
			String url = rootUrl + "/comment/create?resourceId=" + resourceId
					+ "&content=" + Stringcommon.toURLEncoded(content)
					+ "&commentType=" + _Type;
			// This call and several below print the URL with System.out in addition to the Log
			// output.
			System.out.println("url==" + url);
			JSONObject json = HttpUtil.getdatabyheadstr(url, headstr);
			Log.d("json", "json==" + json);
			if (json.getString("code").equals("1000"))
				return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 视频收藏
	 * 
	 * 
	 * @param resource_id
	 * @param headstr
	 * @return
	 */
	public static Boolean collect(String resource_id, String headstr) {
		// Adds a favorite for the given video id; nothing from the reply is read beyond the code.
		try {
			String url = rootUrl + "/video/myStore/create?videoId="
					+ resource_id;
			JSONObject json = HttpUtil.getdatabyheadstr(url, headstr);
			if (json.getString("code").equals("1000"))
				return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 批量删除记录
	 */
	public static Boolean delelookedvideo(String ids, String headstr) {
		try {
			// ids is placed in the query as one string, so whatever list the caller joins into it
			// is deleted in a single request.
			String url = rootUrl + "/video/view/delete?ids=" + ids;
			System.out.println("url==" + url);
			JSONObject json = HttpUtil.getdatabyheadstr(url, headstr);
			Log.d("json", "json==" + json);
			if (json.getString("code").equals("1000"))
				return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 记录观看记录
	 */
	public static Boolean addlookedvideo(String ids, String headstr, String vt) {
		// Records a view: ids is sent as the vid parameter together with vt, and success is code
		// "1000".
		try {
			String url = rootUrl + "/video/view/create?vid=" + ids + "&vt="
					+ vt;
			System.out.println("添加观看记录url==" + url);
			JSONObject json = HttpUtil.getdatabyheadstr(url, headstr);
			Log.d("json", "json==" + json);
			if (json.getString("code").equals("1000"))
				return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 删除我的收藏(supportId)
	 */
	public static Boolean delecollect(String id, String headstr) {
		// Sends id through the id parameter using getdatabyheadstr, which returns the parsed JSON
		// directly.
		try {
			String url = rootUrl + "/video/myStore/delete?id=" + id;
			System.out.println("删除我的收藏url==" + url);
			JSONObject json = HttpUtil.getdatabyheadstr(url, headstr);
			Log.d("json", "json==" + json);
			if (json.getString("code").equals("1000"))
				return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 删除我的收藏（videoId）
	 * 
	 * @param id
	 * @param headstr
	 * @return
	 */
	public static Boolean delecollectvideo(String id, String headstr) {
		// Hits the same delete endpoint as delecollect but through the ids parameter, and parses
		// the text returned by sendGet here.
		try {
			String url = rootUrl + "/video/myStore/delete?ids=" + id;
			Log.d("url", "url==" + url);
			JSONObject json = new JSONObject(HttpUtil.sendGet(url, headstr));
			Log.d("json", "json==" + json);
			if (json.getString("code").equals("1000"))
				return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 视频状态
	 */
	public static Videoinfo getvideostate(String id, String headstr) {
		// Reads three booleans from body; getBoolean throws if any is missing, so the caller gets
		// null instead of a partly filled Videoinfo.
		Videoinfo videoinfo;
		try {
			videoinfo = new Videoinfo();
			String url = rootUrl + "/video/isLike?id=" + id;
			String data = HttpUtil.sendGet(url, headstr);
			JSONObject jbody = new JSONObject(data).getJSONObject("body");
			videoinfo.setIsstore(jbody.getBoolean("store"));
			videoinfo.setDigg(jbody.getBoolean("digg"));
			videoinfo.setBury(jbody.getBoolean("bury"));
		} catch (Exception e) {
			e.printStackTrace();
			videoinfo = null;
		}
		return videoinfo;
	}

	// upvideo
	/**
	 * 获取token,上传用
	 */
	public static Uploadvideo getuptoken(String name, String size,
			String headstr) {
		// Asks a separate upload host, not rootUrl, for a token and an upload URL; both keys must
		// be present or the result is null. The file name is URL-encoded while size is sent as
		// given.
		Uploadvideo up = new Uploadvideo();
		try {
			String url = "http://up.videoapp.example/tk.action?name="
					+ Stringcommon.toURLEncoded(name) + "&size=" + size;
			Log.d("url", "url==" + url);
			JSONObject json = new JSONObject(HttpUtil.sendGet(url, headstr));
			up.setToken(json.getString("token"));
			up.setUploadURL(json.getString("uploadURL"));
			Log.d("json", "json==" + json);
		} catch (Exception e) {
			e.printStackTrace();
			up = null;
		}
		return up;
	}
	/**
	 * Calls the given upload URL with token, size and the encoded name, and returns the raw JSON
	 * reply for the caller to interpret, or null when the request or parsing fails.
	 */
	public static JSONObject upvideoget(String name, String size,String headstr,String upurl,String token) {
		JSONObject json = null;
		try {
			String url = upurl+"?token="+token+"&size="+size+"&name="+Stringcommon.toURLEncoded(name);
			Log.d("url", "url==" + url);
			json = new JSONObject(HttpUtil.sendGet(url, headstr));
			Log.d("json", "json==" + json);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}
	/**
	 * 提交发布
	 */
	public static Boolean fabuVideo(String path, String type_id,
			String resource_name, String intro, String tag, String image,
			String id, String username, String headstr,String playtime,String bps) {
		// 多个标签用中英文的逗号都可以
		try {
			String url = "";
			tag = tag.replaceAll("，", ",");// 中文逗号转换为英文逗号
			// Publishing also goes to its own fixed host; the name, intro, tag and user name are
			// URL-encoded, while path, type_id, image, id, playtime and bps are appended as given
			// and part and flag are fixed values.
			url = "http://type.videoapp.example/resource!ajaxInput.action?res.path="
					+ path + "&res.type_id=" + type_id + "&res.resource_name="
					+ Stringcommon.toURLEncoded(resource_name) + "&res.intro="
					+ Stringcommon.toURLEncoded(intro) + "&res.tagString="
					+ Stringcommon.toURLEncoded(tag) + "&res.image=" + image
					+ "&res.user_id=" + id + "&res.user_name="
					+ Stringcommon.toURLEncoded(username)+"&res.playTime="
					+ playtime+"&bps="+bps+"&part=0&res.flag=2";
			String json = HttpUtil.sendGet(url, headstr);
			Log.d("json", "json==" + json);
			// The code is trimmed before the comparison, so a padded "1000" still counts as
			// success; a null tag throws at replaceAll inside the try and yields false.
			if (new JSONObject(json).getString("code").trim().equals("1000")) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	// ---------------------------------发布会
	/**
	 * 获取所有发布会信息
	 * */
	public static VideosLooked getFbhBytype(String kw, String status,
			String page, String pagesize, String head) {
		// Lists conferences matching kw and status; kw is trimmed inside the try, so a null kw
		// yields null rather than an exception.
		List<Videoinfo> videos = new ArrayList<Videoinfo>();
		VideosLooked vls = new VideosLooked();
		try {
			String url = rootUrl + "/conference/list?kw="
					+ Stringcommon.toURLEncoded(kw.trim()) + "&status="
					+ status + "&page=" + page + "&size=" + pagesize;
			JSONObject jsondata = new JSONObject(HttpUtil.sendGet(url, head));
			JSONObject json = new JSONObject(jsondata.getString("body"));
			Log.d("json", "json:" + json);
			vls.setTotalCount(json.getString("total"));

			// A zero total returns null; otherwise pages are rounded up exactly as in vedioeds, so
			// total 23 with size 10 gives 3.
			if (json.getString("total").equals("0")) {
				vls = null;
			} else {
				int total = Integer.parseInt(json.getString("total"));
				int size = Integer.parseInt(pagesize);
				int totalpage = (total % size == 0) ? total / size : total
						/ size + 1;
				vls.setTotalPage(totalpage + "");
				JSONArray jvs = json.getJSONArray("records");
				for (int i = 0; i < jvs.length(); i++) {
					Videoinfo v = new Videoinfo();
					JSONObject jv = jvs.getJSONObject(i);

					Userinfo user = new Userinfo();
					// A missing applicant does not discard the record: the user gets a fixed
					// placeholder name and an empty id.
					try {
						JSONObject juser = jv.getJSONObject("applicant");
						user.setName(juser.getString("name"));
						user.setId(juser.getString("id"));
					} catch (Exception e) {
						user.setName("示例站点");
						user.setId("");
					}
					v.setUser(user);

					v.setVideoid(jv.getString("id"));
					// When listing with status "all", a record status of "1" is stored as token
					// "2"; any other case stores the trimmed record status itself. So filter "all"
					// with record "1" gives "2", while filter "1" with record "1" gives "1".
					if ("all".equals(status)
							&& "1".equals(jv.getString("status").trim())) {
						v.setToken("2");
					} else {
						v.setToken(jv.getString("status").trim());
					}

					v.setVideoImgurl(jv.getString("imageUrl"));
					v.setVideoName(jv.getString("title"));
					v.setClicknum(jv.getString("videoCount"));
					v.setSize(jv.getString("teamCount"));
					v.setUpstate(jv.getString("statusWithUser"));// 发布会状态
					// The shown period is the two cuototimebyday results joined with a hyphen,
					// begin first and end second.
					v.setVideotime(Stringcommon.cuototimebyday(jv
							.getString("begin"))
							+ "-"
							+ Stringcommon.cuototimebyday(jv.getString("end")));
					videos.add(v);
				}
				vls.setRecords(videos);
			}
		} catch (Exception e) {
			e.printStackTrace();
			vls = null;
		}
		return vls;
	}

	/**
	 * 获取我参加的发布会信息
	 * */
	public static VideosLooked myjionfbh(String page, String pagesize,
			String headr) {
		// Lists the conferences the user joined; the zero-total check and page rounding match
		// getFbhBytype.
		List<Videoinfo> videos = new ArrayList<Videoinfo>();
		VideosLooked vls = new VideosLooked();
		try {
			String url = rootUrl + "/conference/myJoin?page=" + page + "&size="
					+ pagesize;
			JSONObject jsondata = new JSONObject(HttpUtil.sendGet(url, headr));
			JSONObject json = new JSONObject(jsondata.getString("body"));
			Log.d("json", "json:" + json);
			vls.setTotalCount(json.getString("total"));

			if (json.getString("total").equals("0")) {
				vls = null;
			} else {
				int total = Integer.parseInt(json.getString("total"));
				int size = Integer.parseInt(pagesize);
				int totalpage = (total % size == 0) ? total / size : total
						/ size + 1;
				vls.setTotalPage(totalpage + "");
				JSONArray jvs = json.getJSONArray("records");
				for (int i = 0; i < jvs.length(); i++) {
					Videoinfo v = new Videoinfo();
					JSONObject jv = jvs.getJSONObject(i);

					Userinfo user = new Userinfo();
					try {
						JSONObject juser = jv.getJSONObject("applicant");
						user.setName(juser.getString("name"));
						user.setId(juser.getString("id"));
					} catch (Exception e) {
						user.setName("示例站点");
						user.setId("");
					}
					v.setUser(user);

					v.setVideoid(jv.getString("id"));
					// The token is reduced to two values: record status "1" gives "2" and anything
					// else gives "3". The status is not trimmed here, unlike getFbhBytype, so " 1"
					// maps to "3".
					if ("1".equals(jv.getString("status"))) {
						v.setToken("2");
					} else {
						v.setToken("3");
					}
					v.setVideoImgurl(jv.getString("imageUrl"));
					v.setTitle(jv.getString("categoryName"));// 类型
					v.setVideoName(jv.getString("title"));
					v.setClicknum(jv.getString("videoCount"));
					v.setSize(jv.getString("teamCount"));
					v.setVideotime(Stringcommon.cuototimebyday(jv
							.getString("begin"))
							+ "-"
							+ Stringcommon.cuototimebyday(jv.getString("end")));
					videos.add(v);
				}
				vls.setRecords(videos);
			}
		} catch (Exception e) {
			e.printStackTrace();
			vls = null;
		}
		return vls;
	}

	/**
	 * 获取我的视频,添加发布会时使用
	 * */
	public static VideosLooked addVideoByfbh(String currentPage,
			String pageSize, String headstr) {
		// Sets only totalPage, taken directly from pageTotal, and reads the videos array rather
		// than records; isEnlist is stored in isok for each video.
		List<Videoinfo> videos = new ArrayList<Videoinfo>();
		VideosLooked vls = new VideosLooked();
		try {
			String url = rootUrl + "/conference/myVideo?page=" + currentPage
					+ "&size=" + pageSize;
			JSONObject jsondata = new JSONObject(HttpUtil.sendGet(url, headstr));
			JSONObject json = new JSONObject(jsondata.getString("body"));
			Log.d("url", "url:" + url);
			Log.d("json", "json:" + json);
			vls.setTotalPage(json.getString("pageTotal"));
			JSONArray jvs = json.getJSONArray("videos");
			for (int i = 0; i < jvs.length(); i++) {
				Videoinfo v = new Videoinfo();
				JSONObject jv = jvs.getJSONObject(i);
				v.setVideoid(jv.getString("id"));
				v.setVideoImgurl(jv.getString("imageUrl"));
				v.setVideoName(jv.getString("title"));
				v.setIsok(jv.getString("isEnlist"));
				videos.add(v);
			}
			vls.setRecords(videos);
		} catch (Exception e) {
			e.printStackTrace();
			vls = null;
		}
		return vls;
	}

	/**
	 * 添加视频到发布会,逐个提交
	 * */
	public static Boolean addfbhvideo(String id, ArrayList<String> ids,
			String headstr) {
		// Sends one request per video id in list order and returns false at the first reply whose
		// code is not "1000"; requests already sent for earlier ids are not undone here.
		Boolean b = false;
		try {
			// Starts as an empty object: with an empty ids list no request is made, the code
			// lookup after the loop throws, and the method returns false.
			JSONObject jsondata = new JSONObject();
			Log.d("LOGCAT", "add size:" + ids.size());
			String url;
			for (int i = 0; i < ids.size(); i++) {
				url = rootUrl + "/conference/addVideo?id=" + id + "&videoId="
						+ ids.get(i);
				jsondata = new JSONObject(HttpUtil.sendGet(url, headstr));
				Log.d("LOGCAT", "addfbhvideo id:" + id + "--url:" + url);
				if (!jsondata.getString("code").trim().equals("1000")) {
					return false;
				}
			}
			Log.d("LOGCAT", "addfbhvideo json:" + jsondata);
			// After a complete loop this checks the last reply again, which the loop has already
			// required to be "1000".
			if (jsondata.getString("code").trim().equals("1000")) {
				b = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			b = false;
		}
		return b;
	}

	/**
	 * 添加视频到发布会
	 * 
	 * @param ids
	 *            --多个使用,隔开
	 * */
	public static Boolean addpartvideo(String id, String ids, String headstr) {
		// Sends every id in one request as the videoIds value, so the caller must join them as the
		// existing comment describes; success is a trimmed code of "1000".
		Boolean b = false;
		try {
			String url = rootUrl + "/conference/addVideos?id=" + id
					+ "&videoIds=" + ids;
			JSONObject jsondata = new JSONObject(HttpUtil.sendGet(url, headstr));
			Log.d("LOGCAT", "addpartvideo id:" + id + "--url:" + url);
			Log.d("LOGCAT", "addpartvideo json:" + jsondata);
			if (jsondata.getString("code").trim().equals("1000")) {
				b = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			b = false;
		}
		return b;
	}

	/**
	 * 获取发布会视频
	 * */
	public static VideosLooked videoBypart(String id, String page, String size) {
		// Lists a conference's videos without a header; addDate defaults to empty before
		// cuototime, tt becomes minutes:seconds as in vedioeds, and status goes into jindu.
		List<Videoinfo> videos = new ArrayList<Videoinfo>();
		VideosLooked vls = new VideosLooked();
		try {
			String url = rootUrl + "/conference/videoList?page=" + page
					+ "&size=" + size + "&id=" + id;
			JSONObject jsondata = new JSONObject(HttpUtil.sendGet(url, null));
			JSONObject json = new JSONObject(jsondata.getString("body"));
			Log.d("url", "url:" + url);
			Log.d("json", "json:" + json);
			vls.setTotalCount(json.getString("total"));
			JSONArray jvs = json.getJSONArray("records");
			for (int i = 0; i < jvs.length(); i++) {
				Videoinfo v = new Videoinfo();
				JSONObject jv = jvs.getJSONObject(i);
				v.setVideoid(jv.getString("videoId"));
				v.setClicknum(jv.optString("clickNum", "0"));
				v.setVideoImgurl(jv.getString("imageUrl"));
				v.setVideotime(Stringcommon.cuototime(jv.optString("addDate", "")));
				try {
					int t = Integer.parseInt(jv.optString("tt").trim());
					String fen = t / 60 + "";
					if (t / 60 < 10)
						fen = "0" + (t / 60);
					String miao = (t % 60) + "";
					if (t % 60 < 10)
						miao = "0" + (t % 60);
					v.setVideotimelength(fen + ":" + miao);
				} catch (Exception e) {
					v.setVideotimelength("");
				}
				v.setJindu(jv.optString("status", ""));
				v.setVideoName(jv.getString("title"));
				videos.add(v);
			}
			vls.setRecords(videos);
		} catch (Exception e) {
			e.printStackTrace();
			vls = null;
		}
		return vls;
	}

	/**
	 * 参加发布会
	 * */
	public static Boolean baoming(String id, String headstr) {
		// Signs the user up for conference id; true only when the trimmed code is "1000", false on
		// any other code or failure.
		Boolean b = false;
		try {
			String url = rootUrl + "/conference/sign?id=" + id;
			JSONObject jsondata = new JSONObject(HttpUtil.sendGet(url, headstr));
			Log.d("json", "json:" + jsondata);
			if (jsondata.getString("code").trim().equals("1000")) {
				b = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			b = false;
		}
		return b;
	}

	/**
	 * 获取获奖信息
	 * */
	public static List<Userinfo> getjianginfo(String id, String headstr) {
		List<Userinfo> list = null;
		try {
			String url = rootUrl + "/live/mywin?sid=" + id;
			JSONObject jsondata = new JSONObject(HttpUtil.sendGet(url, headstr));
			Log.d("json", "json:" + jsondata);
			list = new ArrayList<Userinfo>();
			if (jsondata.getString("code").trim().equals("1000")) {

			}
			JSONObject jbody = jsondata.getJSONObject("body");
			// A total of "0" returns null; otherwise each record's nested round object supplies
			// award as the name and remark as the support field of a Userinfo.
			if ("0".equals(jbody.getString("total"))) {
				list = null;
			} else {
				JSONArray jrecords = jbody.getJSONArray("records");
				for (int i = 0; i < jrecords.length(); i++) {
					JSONObject json = jrecords.getJSONObject(i)
							.getJSONObject("round");
					Userinfo user = new Userinfo();
					user.setName(json.getString("award"));
					user.setSupport(json.getString("remark"));
					list.add(user);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			list = null;
		}
		return list;
	}

	/**
	 * 新搜索
	 * */
	public static VideosLooked searchVideo(String category, String keywords,
			String pagesize, String page) {
		// Sends an empty header string and takes totalPage from the server instead of computing
		// it; a totalCount of "0" returns null, and each resource keeps only id, imageUrl and
		// title.
		List<Videoinfo> videos = new ArrayList<Videoinfo>();
		VideosLooked vls = new VideosLooked();
		try {
			String url = rootUrl + "/search/video/by_keywords?category="
					+ category + "&keywords="
					+ Stringcommon.toURLEncoded(keywords) + "&size=" + pagesize
					+ "&page=" + page;
			JSONObject jsondata = new JSONObject(HttpUtil.sendGet(url, ""));

			JSONObject json = new JSONObject(jsondata.getString("body"));
			Log.d("json", "json:" + json);
			if (json.getString("totalCount").equals("0")) {
				vls = null;
			} else {
				vls.setTotalPage(json.getString("totalPage") + "");

				JSONArray jvs = json.getJSONArray("resources");
				for (int i = 0; i < jvs.length(); i++) {
					Videoinfo v = new Videoinfo();
					JSONObject jv = jvs.getJSONObject(i);
					v.setVideoid(jv.getString("id"));
					v.setVideoImgurl(jv.getString("imageUrl"));
					v.setVideoName(jv.getString("title"));
					videos.add(v);
				}
				vls.setRecords(videos);
			}
		} catch (Exception e) {
			e.printStackTrace();
			vls = null;
		}

		return vls;
	}

	/**
	 * 获取热门搜索
	 * */
	public static List<Map<String, String>> gethot() {
		// Requests a fixed number of hot keywords and returns them as a list of one-key maps; any
		// failure, including a body that is not an array, gives null.
		List<Map<String, String>> list = null;
		try {
			String url = rootUrl + "/search/keyword/hotkey?num=6";
			JSONObject jsondata = new JSONObject(HttpUtil.sendGet(url, ""));
			Log.d("json", "json:" + jsondata);
			list = new ArrayList<Map<String, String>>();
			if (jsondata.getString("code").trim().equals("1000")) {

			}
			JSONArray jbody = jsondata.getJSONArray("body");
			for (int i = 0; i < jbody.length(); i++) {
				Map<String, String> item = new TreeMap<String, String>();
				// Each entry is turned into text by string concatenation under the key "text", so
				// numbers or nested values keep their string form.
				item.put("text", "" + jbody.get(i));
				list.add(item);
			}
		} catch (Exception e) {
			e.printStackTrace();
			list = null;
		}
		return list;
	}

	/**
	 * 查询粉丝 params userid
	 * */
	public static VideosLooked getfensiByuserid(String currentPage,
			String pagesize, String headstr, String userid) {
		// Fan records are people but are packed into Videoinfo: name goes to videoName, city to
		// addresspath, trimmed attention to upstate, intro to content, and sex to the nested
		// Userinfo with a fixed default.
		List<Videoinfo> videos = new ArrayList<Videoinfo>();
		VideosLooked vls = new VideosLooked();
		try {
			String url = rootUrl + "/user/getFans?page=" + currentPage
					+ "&size=" + pagesize + "&id=" + userid;
			JSONObject jsondata = new JSONObject(HttpUtil.sendGet(url, headstr));
			JSONObject json = new JSONObject(jsondata.getString("body"));
			Log.i("url", "url:" + url);
			Log.i("json", "json:" + json);
			vls.setTotalCount(json.getString("total"));
			JSONArray jvs = json.getJSONArray("records");
			for (int i = 0; i < jvs.length(); i++) {
				Videoinfo v = new Videoinfo();
				JSONObject ju = jvs.getJSONObject(i);
				Userinfo user = new Userinfo();
				user.setSex(ju.optString("sex", "女"));
				v.setUser(user);
				v.setId(ju.optString("id"));
				v.setVideoName(ju.optString("name"));
				v.setUpstate(ju.optString("attention", "").trim());
				v.setAddresspath(ju.optString("city", ""));
				v.setVideoImgurl(ju.optString("imageUrl"));
				v.setContent(ju.optString("intro"));
				videos.add(v);
			}
			vls.setRecords(videos);
		} catch (Exception e) {
			e.printStackTrace();
			vls = null;
		}
		return vls;
	}

	/**
	 * 会议粉丝
	 * 
	 * @param currentPage
	 * @param pagesize
	 * @param headstr
	 * @param pid
	 *            发布会id
	 * @return
	 */
	public static VideosLooked getjionerByid(String currentPage,
			String pagesize, String headstr, String pid) {
		// Uses the same field mapping as getfensiByuserid for the participants of conference pid.
		List<Videoinfo> videos = new ArrayList<Videoinfo>();
		VideosLooked vls = new VideosLooked();
		try {
			String url = rootUrl + "/conference/participators?page="
					+ currentPage + "&size=" + pagesize + "&id=" + pid;
			JSONObject jsondata = new JSONObject(HttpUtil.sendGet(url, headstr));
			JSONObject json = new JSONObject(jsondata.getString("body"));
			Log.d("url", "url:" + url);
			Log.d("json", "json:" + json);
			vls.setTotalCount(json.getString("total"));
			JSONArray jvs = json.getJSONArray("records");
			for (int i = 0; i < jvs.length(); i++) {
				Videoinfo v = new Videoinfo();
				JSONObject ju = jvs.getJSONObject(i);
				Userinfo user = new Userinfo();
				user.setSex(ju.optString("sex", "女"));
				v.setUser(user);
				v.setId(ju.optString("id"));
				v.setVideoName(ju.optString("name"));
				v.setUpstate(ju.optString("attention", "").trim());
				v.setAddresspath(ju.optString("city", ""));
				v.setVideoImgurl(ju.optString("imageUrl"));
				v.setContent(ju.optString("intro"));
				videos.add(v);
			}
			vls.setRecords(videos);
		} catch (Exception e) {
			e.printStackTrace();
			vls = null;
		}
		return vls;
	}

	/**
	 * 我的关注 params userid
	 * */
	public static VideosLooked getguanzhuByuserid(String currentPage,
			String pagesize, String headstr, String userid) {
		// Lists the accounts the user follows, mapped the same way as getfensiByuserid.
		List<Videoinfo> videos = new ArrayList<Videoinfo>();
		VideosLooked vls = new VideosLooked();
		try {
			String url = rootUrl + "/user/getPublish?page=" + currentPage
					+ "&size=" + pagesize + "&id=" + userid;
			JSONObject jsondata = new JSONObject(HttpUtil.sendGet(url, headstr));
			JSONObject json = new JSONObject(jsondata.getString("body"));
			Log.i("url", "url:" + url);
			Log.i("json", "json:" + json);
			vls.setTotalCount(json.getString("total"));
			JSONArray jvs = json.getJSONArray("records");
			for (int i = 0; i < jvs.length(); i++) {
				Videoinfo v = new Videoinfo();
				JSONObject ju = jvs.getJSONObject(i);
				Userinfo user = new Userinfo();
				user.setSex(ju.optString("sex", "女"));
				v.setUser(user);
				v.setId(ju.optString("id"));
				v.setUpstate(ju.optString("attention", "").trim());
				v.setVideoName(ju.optString("name"));
				v.setAddresspath(ju.optString("city", ""));
				// Unlike the fan list, the raw sex value is also copied into size, with an empty
				// default instead of the fixed one used on the Userinfo.
				v.setSize(ju.optString("sex", ""));
				v.setVideoImgurl(ju.optString("imageUrl"));
				v.setContent(ju.optString("intro"));
				videos.add(v);
			}
			vls.setRecords(videos);
		} catch (Exception e) {
			e.printStackTrace();
			vls = null;
		}
		return vls;
	}

	/**
	 * 获取默认头像
	 * */
	public static VideosLooked getheads() {
		// Fetches the default avatar set without a header; imageUrl must be present, and the image
		// name falls back to "default1.jpg" when a record lacks it.
		List<Videoinfo> videos = new ArrayList<Videoinfo>();
		VideosLooked vls = new VideosLooked();
		try {
			String url = rootUrl + "/user/avatars?app=gcwapp";
			JSONObject jsondata = new JSONObject(HttpUtil.sendGet(url, null));

			JSONArray jvs = jsondata.getJSONArray("body");
			for (int i = 0; i < jvs.length(); i++) {
				Videoinfo v = new Videoinfo();
				JSONObject ju = jvs.getJSONObject(i);
				v.setVideoImgurl(ju.getString("imageUrl"));
				v.setVideoName(ju.optString("image", "default1.jpg"));
				videos.add(v);
			}
			vls.setRecords(videos);
		} catch (Exception e) {
			e.printStackTrace();
			vls = null;
		}

		return vls;
	}

	/**
	 * 修改默认图片
	 * */
	public static Boolean uploadimg(String headstr, String imagename) {
		// Selects a default avatar by image name, which is sent as given; success is an untrimmed
		// code of "1000", and any failure leaves b false.
		Boolean b = false;
		try {
			String url = rootUrl + "/user/avatars/default?image=" + imagename;

			JSONObject jsondata = new JSONObject(HttpUtil.sendGet(url, headstr));
			Log.d("json", "url:" + url);
			Log.d("json", "json:" + jsondata);
			if ("1000".equals(jsondata.getString("code"))) {
				b = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return b;
	}

	/**
	 * 查询达人
	 * 
	 * @param currentPage
	 * @param pagesize
	 * @param headstr
	 * @param userid
	 *            用户id
	 * @param sort
	 *            排序方式
	 * @return
	 */
	public static VideosLooked getdaren(String currentPage, String pagesize,
			String headstr, String userid, int sort) {
		// sort is an int appended to the query as its decimal text; records are mapped as in
		// getguanzhuByuserid, including sex copied into size.
		List<Videoinfo> videos = new ArrayList<Videoinfo>();
		VideosLooked vls = new VideosLooked();
		try {
			String url = rootUrl + "/user/getDaren?page=" + currentPage
					+ "&size=" + pagesize + "&id=" + userid + "&sort=" + sort;
			JSONObject jsondata = new JSONObject(HttpUtil.sendGet(url, headstr));
			JSONObject json = new JSONObject(jsondata.getString("body"));
			Log.d("url", "url:" + url);
			Log.d("json", "json:" + json);
			vls.setTotalCount(json.getString("total"));
			JSONArray jvs = json.getJSONArray("records");
			for (int i = 0; i < jvs.length(); i++) {
				Videoinfo v = new Videoinfo();
				JSONObject ju = jvs.getJSONObject(i);
				Userinfo user = new Userinfo();
				user.setSex(ju.optString("sex", "女"));
				v.setUser(user);
				v.setId(ju.optString("id"));
				v.setVideoName(ju.optString("name"));
				v.setUpstate(ju.optString("attention", "").trim());
				v.setAddresspath(ju.optString("city", ""));
				v.setSize(ju.optString("sex", ""));
				v.setVideoImgurl(ju.optString("imageUrl"));
				v.setContent(ju.optString("intro"));
				videos.add(v);
			}
			vls.setRecords(videos);
		} catch (Exception e) {
			e.printStackTrace();
			vls = null;
		}
		return vls;
	}

	/**
	 * 搜索按分类筛选
	 * 
	 * @return
	 */
	public static List<SearchBysort> getsearchtypes(String typeid) {
		List<SearchBysort> types = new ArrayList<SearchBysort>();

		try {
			String url = rootUrl + "/search/classification/get?typeId="
					+ typeid;
			JSONObject jsondata = new JSONObject(HttpUtil.sendGet(url, null));
			// body must be an array; each item carries a root object naming the group and a leaves
			// array of its options.
			JSONArray json = new JSONArray(jsondata.getString("body"));
			for (int i = 0; i < json.length(); i++) {
				SearchBysort sb = new SearchBysort();
				List<MessageInfo> infos = new ArrayList<MessageInfo>();
				JSONObject jitem = json.getJSONObject(i);
				JSONObject jir = jitem.getJSONObject("root");
				sb.setId(jir.optString("id"));
				sb.setTypename(jir.optString("name"));
				JSONArray jleaves = jitem.getJSONArray("leaves");
				// 首项为"全部"(msg---名称,code---type_id)
				MessageInfo info = new MessageInfo();
				info.setCode("001");
				info.setMsg("全部");
				infos.add(info);
				// Leaves follow the fixed first entry in server order, each with its id as code
				// and its name as msg.
				for (int j = 0; j < jleaves.length(); j++) {
					JSONObject jleave = jleaves.getJSONObject(j);
					MessageInfo info1 = new MessageInfo();
					info1.setCode(jleave.optString("id"));
					info1.setMsg(jleave.optString("name"));
					infos.add(info1);
				}
				// If any item lacks root or leaves, the exception discards all groups and the
				// method returns null rather than a partial list.
				sb.setNamesbytype(infos);
				types.add(sb);
			}
		} catch (Exception e) {
			e.printStackTrace();
			types = null;
		}
		return types;
	}

	/**
	 * 统一搜索
	 * 
	 * @params params --&名称=值&名称=值&名称=值
	 * @return
	 */
	public static VideosLooked searchVideoByType(String page, String size,
			String headstr, String canshu) {
		List<Videoinfo> videos = new ArrayList<Videoinfo>();
		VideosLooked vls = new VideosLooked();
		try {
			String url = rootUrl + "/search/video/by_prop?index=" + page
					+ "&size=" + size;
			// canshu is appended as raw text, so it must start with an ampersand and carry
			// already-encoded values: page "2", size "10" and canshu "&a=1" end the query with
			// index=2&size=10&a=1. A blank canshu adds nothing.
			if (Stringcommon.isNotblank(canshu)) {
				url = url + canshu;
			}
			JSONObject jsondata = new JSONObject(HttpUtil.sendGet(url, headstr));

			JSONObject json = new JSONObject(jsondata.getString("body"));
			Log.d("json", "json:" + json);
			Log.d("url", "url:" + url);
			// Like searchVideo, a totalCount of "0" returns null and totalPage comes from the
			// server.
			if (json.getString("totalCount").equals("0")) {
				vls = null;
			} else {
				vls.setTotalPage(json.getString("totalPage") + "");

				JSONArray jvs = json.getJSONArray("resources");
				for (int i = 0; i < jvs.length(); i++) {
					Videoinfo v = new Videoinfo();
					JSONObject jv = jvs.getJSONObject(i);
					v.setVideoid(jv.getString("id"));
					v.setVideoImgurl(jv.getString("imageUrl"));
					v.setVideoName(jv.getString("title"));
					v.setTitle(jv.optString("tag", ""));// 标签
					videos.add(v);
				}
				vls.setRecords(videos);
			}
		} catch (Exception e) {
			e.printStackTrace();
			vls = null;
		}

		return vls;
	}

	// -------------------------------消息提醒---------------------------//

	/**
	 * 获取一级消息
	 * 
	 * @param headstr
	 * @return
	 */
	public static VideosLooked getnewgroups(String headstr) {
		// Reads the top-level notice groups: id, name, icon (empty default) and bubblesCount,
		// which uses getString, so a group without it discards the list.
		List<Videoinfo> videos = new ArrayList<Videoinfo>();
		VideosLooked vls = new VideosLooked();
		try {
			String url = rootUrl + "/notice/firstLevelNotice";

			JSONObject jsondata = new JSONObject(HttpUtil.sendGet(url, headstr));
			Log.d("LOGCAT", "got newgroups:" + jsondata);

			JSONObject json = new JSONObject(jsondata.getString("body"));

			JSONArray jvs = json.getJSONArray("records");
			vls.setTotalCount("" + json.getString("total"));
			for (int i = 0; i < jvs.length(); i++) {
				Videoinfo v = new Videoinfo();
				JSONObject jv = jvs.getJSONObject(i);
				v.setVideoid(jv.getString("id"));
				v.setVideoName(jv.getString("name"));
				v.setVideoImgurl(jv.optString("iconUrl", ""));
				v.setClicknum(jv.getString("bubblesCount"));
				videos.add(v);
			}
			vls.setRecords(videos);
		} catch (Exception e) {
			e.printStackTrace();
			vls = null;
		}
		return vls;
	}

	/**
	 * 通过分组获取新消息
	 * 
	 * @param headstr
	 * @return
	 */
	public static VideosLooked getnewBygroupid(String headstr, String groupId,
			String page, String size) {
		List<Videoinfo> videos = new ArrayList<Videoinfo>();
		VideosLooked vls = new VideosLooked();
		try {
			String url = rootUrl + "/notice/secondLevel?groupId=" + groupId
					+ "&page=" + page + "&size=" + size;

			JSONObject jsondata = new JSONObject(HttpUtil.sendGet(url, headstr));
			JSONObject json = new JSONObject(jsondata.getString("body"));
			Log.d("json", "json:" + json);
			Log.d("url", "url:" + url);
			JSONArray jvs = json.getJSONArray("records");
			// total defaults to "0" here, whereas the other lists require it.
			vls.setTotalCount(json.optString("total", "0"));
			for (int i = 0; i < jvs.length(); i++) {
				Videoinfo v = new Videoinfo();
				Userinfo user = new Userinfo();
				JSONObject jv = jvs.getJSONObject(i);
				JSONObject js = jv.getJSONObject("source");
				// The source's type is written first and then replaced by the message's own type
				// at the next setSource, so the stored value is the message's type.
				v.setSource(js.optString("type", ""));
				user.setId(js.optString("id", ""));
				user.setName(js.optString("title"));
				user.setImageUrl(js.optString("icon"));
				v.setSource(jv.optString("type", ""));
				v.setUser(user);// 消息来源
				v.setContent(jv.optString("content", ""));// 消息内容
				v.setId(jv.optString("id"));// 消息id
				v.setVideotime(Stringcommon.cuototime(jv.optString("createTime", "")));// 消息时间
				// The target block runs only when target has text; optJSONObject returns null if
				// target is not an object, and the resulting exception discards the page.
				if (Stringcommon.isNotblank(jv.optString("target", ""))) {// 非空
					JSONObject jt = jv.optJSONObject("target");
					v.setIsok(jt.optString("id", ""));// 回复id
					v.setTitle(jt.optString("title"));// 回复title
					v.setSupport(jt.optString("type", ""));// 评论来源
					v.setAddresspath(jt.optString("icon", ""));
				}
				videos.add(v);
			}
			vls.setRecords(videos);
		} catch (Exception e) {
			e.printStackTrace();
			vls = null;
		}
		return vls;
	}

	/**
	 * 删除消息
	 * */
	public static Boolean delenews(String ids, String headstr) {
		// Deletes the notices listed in ids with one request; true only for code "1000".
		try {
			String url = rootUrl + "/notice/delete?ids=" + ids;
			System.out.println("url==" + url);
			JSONObject json = HttpUtil.getdatabyheadstr(url, headstr);
			Log.d("json", "json==" + json);
			if (json.getString("code").equals("1000"))
				return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 获取是否有新消息
	 * */
	public static Boolean ishavanews(String headstr) {
		// True only when the code is "1000" and body.total parses to a number above zero; a
		// missing body or total ends in the catch and returns false.
		try {
			String url = rootUrl + "/notice/bubbles";
			System.out.println("url==" + url);
			JSONObject json = HttpUtil.getdatabyheadstr(url, headstr);
			Log.d("json", "json==" + json);
			if (json.getString("code").equals("1000")) {
				int total = Integer
						.parseInt(json.optJSONObject("body").optString("total"));
				return total > 0 ? true : false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

}
