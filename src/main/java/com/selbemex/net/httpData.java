/*
 * Wraps the app's HTTP API as static GET calls that return the parsed JSON reply, or null when the
 * request or parse fails. configInfo has to run first: it fetches the config file, sets rootUrl
 * (falling back to a fixed root on any failure) and builds the User-Agent that every request
 * sends. Most endpoint methods build a URL from rootUrl and a path field, store the caller's
 * passport in the shared static field, then call getResult, which appends deviceInfo.myToken and
 * hands off to getResponse. The login path also copies the passport from the response header into
 * the result under "head".
 */
package com.selbemex.net;

import android.content.Context;
import android.util.Log;

import com.selbemex.Common.Stringcommon;
import com.selbemex.Service.UserService;
import com.selbemex.config.deviceInfo;
import com.selbemex.math.mathFactory;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class httpData {
	// http资源共享管理
	private static JSONObject configInfoJO;
	private static JSONObject homeInfoJO;
	private static JSONObject playerInfoJO;
	private static JSONObject playerRelatedJO;
	private static JSONObject partyRelatedJO;
	private static JSONObject userRecommendJO;
	private static JSONObject keywordsJO;
	private static JSONObject searchJO;
	private static JSONObject smsJO;

	private static Context context;
	public static String testurl80 = "http://192.168.18.58:8080/"; // 测试服务器
	public static String configRoot = "app-conf.videoapp.example"; // 配置服务器根目录
	public static String configUrl = "conf.json"; //  配置文件地址最新
	private static  String upDateUrl = "version"; // 升级信息
	/**
	 * Empty until configInfo runs; rootUrl-based methods prepend it unchanged, and configInfo
	 * always leaves it ending in '/'.
	 */
	public static String rootUrl = ""; // 请求服务器根目录
	private static String homeUrl = "layout/main_page?version=4.1"; // 首页信息
	private static  String playerUrl = "video/detail"; // 详情根据ID
	private static  String playRelatedUrl = "video/getRelatedVideos"; // 相关视频根据ID
	private static String partyRelatedUrl = "conference/videoList"; // 视频根据会议ID
	private static String userRecommendUrl = "user/recommend"; // 首页推荐用户
	/**
	 * Base for the video link and download requests, which go through getResult2 and so carry no
	 * device token.
	 */
	private static String gslbUrl = "http://gslb.videoapp.example/"; // C端面调取服务器
	private static String ipUrl = "ip.json"; // 请求IP
	private static String videoConUrl = "html"; // 获取视频连接地址
	private static String videoConUrlForHls = "f_hls"; // 获取视频连接地址
	private static String downUrl = "dl"; // 获取视频下载地址
	private static String keywordUrl = "search/keyword/complete"; // 关键字补全
	private static String searchTypeUrl = "search/video/by_type"; // 分类列表
	private static String searchKeyUrl = "search/video/by_keywords"; // 关键字列表
	private static String downloadCollect = "collect/downInfo"; // 下载统计
	private static String ploginUrl = "user/login";// 登录接口
	private static String sign = "user/sign";// 签到
	private static String liveSign = "live/sign";// 直播签到
	private static String supportUrl = "user/support";// 点赞接口
	private static String attentionUrl = "user/attention";// 关注接口
	private static String partyUrl = "conference/detail"; // 会议信息
	private static String liveUrl = "live/program"; // 直播信息
	private static String partyMemberUrl = "conference/participators"; // 会议成员
	private static String isAttentionUrl = "user/isAttention"; // 是否已关注
	private static String adUrl = "ad?app=gcwapp"; // 是否有广告
	private static String userInfoUrl = "user/info"; // 用户信息
	private static String reportUrl = "user/report"; // 举报或拉黑
	private static String acountCheckUrl = "passport/check"; // 注册时验证帐号是否邦定
	private static String smsUrl = "passport/sendsms"; // 获取验证码
	private static String smsLoginUrl = "passport/register";//根据验证码注册或修改
	private static String resetPasswordUrl = "passport/reset";;//重置密码
	private static String squareUrl = "square"; // 广场一级 二级
	private static String partyListUrl = "conference/listActivity"; // 会议列表
	private static String partyInfoUrl = "conference/detail"; // 新会议详情
	/**
	 * Inserted between squareUrl and the query by getSquareInfo when _isMe is true.
	 */
	private static String squareAddUrl = "/my"; // 我的
	private static String activityUrl = "activity"; // 活动
	private static String danceVideoUrl = "search/video/by_music"; // 广场/舞曲别名视频信息
	private static String danceUrl = "music/"; // 广场舞曲别名
	private static String teacherUrl = "/goldTeacher/list"; // 广场教师
	public static String updataChannelUrl = "/layout/main_page/exchange"; // 更换频道
	public static String commitLocalUrl  =  "coordinates"; // 提交位置
	private static String teamNoticeListUrl = "team/bulletin/list"; // 队伍通知列表
	private static String teamNoticeDelUrl = "team/bulletin/delete"; // 队伍通知删除
	private static String teamNoticeCommitUrl = "team/bulletin/create"; // 通知创建
	private static String checkTeamUrl = "team/isInTeam"; // 检测是否已有队伍
	private static String dissolveUrl = "team/dissolve"; // 解散队伍
	private static String quitUrl = "team/member/leave"; // 退出队伍
	public static String saveTeamSettingUrl = "team/modify"; // 储存队伍设定信息
	private static String teamInfoUrl = "team/detail"; // 队伍信息
	private static String add2TeamUrl = "team/video/add"; // 添加到队伍
	public  static String createTeamUrl =  "team/create"; // 创建新队伍
	public  static String joinTeamUrl = "team/member/join"; // 添加到新队伍
	public  static String accepetJoinUrl	=  "team/member/accept";//同意加入队伍
	public  static String teamListByLevelUrl	= "team/rank/level";//分段的队伍列表
	public  static String missionListUrl = "team/mission/detail"; // 队伍任务
	public  static String contributeListUrl = "team/mission/expLog/my"; // 队伍任务中用户个人的贡献排名

	/**
	 * One value shared by all requests: endpoint methods overwrite it with their caller's passport
	 * before sending, and the one-argument getResponse and getResponse4login read it at send time.
	 * Methods that take no passport send whatever the previous caller left here.
	 */
	private static String passport;

	/**
	 * @功能 设置root地址
	 */
	public static String configInfo(Context _context) {
		context = _context;
		// userAgentStr is assigned only here, so configInfo has to run before any other request in
		// this class.
		userAgentStr = "Mozilla/5.0 (Linux; Android 4.2.1) Chrome/18.0.1025.166 phone/Build("+deviceInfo.getPhoneModel()+") selbemex_" + deviceInfo.appVersion;
		try {
			String _url = "http://" + configRoot + "/" + configUrl;
			// The ?nothing=0 parameter gives the URL a query string of its own; getResult appends
			// deviceInfo.myToken directly after it.
			configInfoJO = getResult(_url+"?nothing=0");
			if (configInfoJO != null){
				try {
					// The API root is body.name from the config reply plus a slash, so a name of
					// "X" gives a rootUrl of "X/".
					rootUrl = configInfoJO.getJSONObject("body").getString("name")+"/";
					Log.d("LOGCAT", "rootUrl:"+rootUrl);
					UserService.setRootUrl(rootUrl);
				} catch (Exception e) {
					// A reply without body.name, a null reply and any thrown exception all end
					// with the same fixed default root, which is also pushed to UserService so
					// both classes use one root.
					rootUrl = "http://open.videoapp.example/";
					UserService.setRootUrl(rootUrl);
				}
			} else {
				rootUrl = "http://open.videoapp.example/";
				UserService.setRootUrl(rootUrl);
			}
		} catch (Exception ex) {
			rootUrl = "http://open.videoapp.example/";
			UserService.setRootUrl(rootUrl);
		}
		return rootUrl;
	}

	/**
	 * @功能 设置passport
	 */
	public static void setPassport(String _p){
		passport = _p;
	}
	/**
	 * @功能 获取首页信息
	 */
	public static JSONObject homeInfo(String _passport) {
		try {
			String _url = rootUrl + homeUrl;
			// The passport is stored before getResult because getResponse reads the field, not a
			// parameter.
			passport = _passport;
			// Logs only whether a passport is present, never its value.
			Log.d("LOGCAT", "passport set:"+Stringcommon.isNotblank(passport));
			homeInfoJO = getResult(_url);
			if (homeInfoJO != null)
				return homeInfoJO;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * @功能 获取播放信息
	 */
	public static JSONObject PlayerInfo(String _vid) {
		// _vid goes into the query unencoded, so the caller must pass a URL-safe id.
		String _url = rootUrl + playerUrl + "?id=" + _vid;
		playerInfoJO = getResult(_url);
		return playerInfoJO != null ? playerInfoJO : null;
	}

	/**
	 * @功能 获取相关视频信息
	 */
	public static JSONObject playerRelated(String _vid) {
		String _url = rootUrl + playRelatedUrl + "?id=" + _vid;
		playerRelatedJO = getResult(_url);
		return playerRelatedJO != null ? playerRelatedJO : null;
	}

	/**
	 * @功能 会议相关视频
	 */
	public static JSONObject partyRelated(String _vid, String _passport,
			int pageIndex, int pageSize) {
		// Page and size are appended as plain integers, for example page 2 and size 10 give
		// "&page=2&size=10".
		String _url = rootUrl + partyRelatedUrl + "?id=" + _vid + "&page="
				+ pageIndex + "&size=" + pageSize;
		passport = _passport;
		partyRelatedJO = getResult(_url);
		return partyRelatedJO != null ? partyRelatedJO : null;
	}

	/**
	 * @功能 推荐用户
	 */
	public static JSONObject getUserRecommendInfo() {
		String _url = rootUrl + userRecommendUrl;
		// getUserRecommendInfo takes no passport, so the request carries whatever passport the
		// last caller stored.
		userRecommendJO = getResult(_url+"?nothing=0");
		return userRecommendJO != null ? userRecommendJO : null;
	}

	/**
	 * @功能 会议信息
	 */
	public static JSONObject partyInfo(String _vid) {
		String _url = rootUrl + partyUrl + "?id=" + _vid;
		JSONObject result = getResult(_url);
		result = result != null ? result : null;
		return result;
	}

	/**
	 * @功能 会议成员列表
	 */
	public static JSONObject partyMember(String _id, int _page, int _size,
			String _passport) {
		String _url = rootUrl + partyMemberUrl + "?id=" + _id + "&page="
				+ _page + "&size=" + _size;
		passport = _passport;
		JSONObject result = getResult(_url);
		result = result != null ? result : null;
		return result;

	}

	/**
	 * @功能 直播信息
	 */
	public static JSONObject liveInfo() {
		String _url = rootUrl + liveUrl;
		JSONObject result = getResult(_url+"?nothing=0");
		result = result != null ? result : null;
		return result;
	}

	/**
	 * @功能 获取视频连接
	 */
	public static JSONObject getVideoConnectInfo(String _vid) {
		if ("hls".equals("mp4")) {
			JSONObject ipJson = deviceInfo.getIpInfo();
			try {
				String country = ipJson.getString("country");
				String area = ipJson.getString("area");
				String region = ipJson.getString("region");
				String operator = ipJson.getString("isp");
				String ip = ipJson.getString("ip");
				String s = ipJson.getString("s");
				String _url = gslbUrl + videoConUrl + "?_id=" + _vid
						+ "&country=" + country + "&area=" + area + "&region="
						+ region + "&operator=" + operator + "&ip=" + ip + "&s="
						+ s + "&length=1";
				return getResult2(_url);
			} catch (Exception e) {
			}
		} else if ("hls".equals("hls")) {
			try {
				// Builds the HLS link request from gslbUrl, the video id and a t value computed by
				// mathFactory.md5Encode with mode 0; any exception falls through to return null.
				String _url = gslbUrl + videoConUrlForHls + "?_id=" + _vid
						+ "&t=" + mathFactory.md5Encode(_vid, 0);
				return getResult2(_url);
			} catch (Exception e) {
			}
		}
		return null;
	}
	/**
	 * @功能 获取视频下载连接
	 */
	public static JSONObject getVideoDownloadInfo(String _vid) {
		// Same shape as the HLS request but on the download path and with md5Encode mode 1;
		// getResult2 sends it without the device token.
		String _url = gslbUrl + downUrl + "?_id=" + _vid + "&t="
				+ mathFactory.md5Encode(_vid, 1);
		JSONObject vInfoObj = getResult2(_url);
		vInfoObj = vInfoObj != null ? vInfoObj : null;
		return vInfoObj;
	}

	/**
	 * @功能 获取关键字
	 */
	public static JSONObject getKeywordsInfo(String _key) {
		try {
			// The keyword is UTF-8 encoded; if encoding throws, no request is sent and keywordsJO
			// keeps the reply from the previous call.
			String _url = rootUrl + keywordUrl + "?keywords="
					+ java.net.URLEncoder.encode(_key, "UTF-8");
			keywordsJO = getResult(_url);
		} catch (Exception e) {
		}
		return keywordsJO != null ? keywordsJO : null;
	}

	/**
	 * @功能 获取搜索结果
	 */
	public static JSONObject getSearchInfo(String _type, String _key,
			int _pageSize, int _currentPage, String _sort) {
		// 拼接搜索地址
		String _url = "";
		// Category search uses the orderby parameter, while keyword search below uses sort; _sort
		// must not be null because equals is called on it.
		if (_type.equals("type")) {
			_url = rootUrl + searchTypeUrl + "?category=" + _key + "&size="
					+ _pageSize + "&page=" + _currentPage;
			if (!_sort.equals("")) {
				_url += "&orderby=" + _sort;
			} else {
				// An empty _sort falls back to published, so "type", "5", 20, 1, "" yields
				// "?category=5&size=20&page=1&orderby=published".
				_url += "&orderby=published"; // 默认按照时间排序
			}
		} else if (_type.equals("key")) {
			// The literal "keywordisnothing" means no keyword: the request lists category 1362
			// without a keywords parameter.
			if (_key.equals("keywordisnothing")) {
				_url = rootUrl + searchKeyUrl + "?category=1362&size="
						+ _pageSize + "&page=" + _currentPage;
				if (!_sort.equals("")) {
					_url += "&sort=" + _sort;
				} else {
					_url += "&sort=published"; // 默认按照时间排序
				}
			} else {
				// With a real keyword the URL carries no sort parameter, so _sort is ignored on
				// this path.
				try {
					_url = rootUrl
							+ searchKeyUrl
							+ "?category=1362&keywords="
							+ java.net.URLEncoder.encode(_key, "UTF-8")
							+ "&size=" + _pageSize + "&page=" + _currentPage;
				} catch (Exception e) {
				}
			}
		}
		// When _type is neither "type" nor "key" no request is sent and the method returns
		// searchJO as left by the last call, or null if none.
		if (_url != "") {
			searchJO = getResult(_url);
		}

		return searchJO != null ? searchJO : null;
	}

	/**
	 * @功能 下载数统计
	 */
	public static Boolean getDownloadCollect(String _vid) {
		String _url = rootUrl + downloadCollect + "?id=" + _vid;
		JSONObject _Jo = getResult(_url);
		if (_Jo != null) {
			try {
				// Only an exact msg of "成功" counts as success; a missing msg, null reply or other
				// text all return false.
				if (_Jo.getString("msg").equals("成功")) {
					return true;
				} else {
					return false;
				}
			} catch (Exception e) {
				return false;
			}
		} else {
			return false;
		}
	}
	
	/**
	 * @功能 登陆
	 */
	public static JSONObject pLogin(String  Arr) {
		// Arr is appended directly after the path, so the caller supplies the whole query part;
		// getResult4Login then appends the device token.
		String _url = rootUrl + ploginUrl + Arr;
		// Uses the login variant so the returned object also carries the response's passport
		// header under "head".
		JSONObject _json = getResult4Login(_url);
		_json = _json != null ? _json : null;
		return _json;
	}
	
	/**
	 * @功能 签到
	 */
	public static JSONObject getSignInfo(String _passport) {
		String _url = rootUrl + sign;
		_url +="?nothing=0";
		passport = _passport;
		JSONObject _json = getResult(_url);
		_json = _json != null ? _json : null;
		return _json;
	}
	
	/**
	 * @功能 直播签到
	 */
	public static String getLiveSignInfo(String _passport,String _sid,String _type) {
		String _url = rootUrl + liveSign+ "?sid="+_sid+"&type="+_type;
		passport = _passport;
		JSONObject _Jo = getResult(_url);
		// Default message returned when there is no reply or the reply lacks code or msg.
		String signMsg  = "签到失败";
		if (_Jo != null) {
			try {
				// Code "1000" is only logged; whatever msg the server sends is returned either
				// way.
				if (_Jo.getString("code").equals("1000")) {
					Log.d("LOGCAT", "签到成功");
				} 
				signMsg  = _Jo.getString("msg");
				
			} catch (Exception e) {
				
			}
		} 
		return signMsg;
	}
	
	/**
	 * @功能 点赞
	 */
	public static String getSupportInfo(String _passport,String _id,int _action) {
		String _url = rootUrl + supportUrl + "?id=" + _id+"&action="+_action;
		passport = _passport;
		JSONObject _Jo = getResult(_url);
		// Returns "操作成功" for code "1000", the server's msg for any other code, and "操作失败" when
		// there is no reply or a field is missing.
		String Msg = "操作失败";
		try {
			if (_Jo != null) {
				if (_Jo.getString("code").equals("1000")) {
					Msg = "操作成功";
				}else{
					Msg = _Jo.getString("msg");
				}
			}
		} catch (Exception e) {
		}
		return Msg;
	}
	
	/**
	 * @功能 关注
	 */
	public static String getAttentionInfo(String _passport,String _id,int _action) {
		String _url = rootUrl + attentionUrl + "?id=" + _id+"&action="+_action;
		passport = _passport;
		JSONObject _Jo = getResult(_url);
		// Same result rules as getSupportInfo, against the attention endpoint.
		String Msg = "操作失败";
		try {
			if (_Jo != null) {
				if (_Jo.getString("code").equals("1000")) {
					Msg = "操作成功";
				}else{
					 Msg = _Jo.getString("msg");
				}
			}
		} catch (Exception e) {
		}
		return Msg;
	}
	
	/**
	 * @功能 判断关注
	 */
	public static JSONObject getIsAttentionInfo(String _passport,String _id) {
		String _url = rootUrl + isAttentionUrl + "?id=" + _id;
		passport = _passport;
		JSONObject _Jo = getResult(_url);
		_Jo = _Jo != null ? _Jo : null;
		return _Jo;
	}
	
	
	/**
	 * @功能 升级信息
	 */
	public static JSONObject getUpDateInfo() {
		String _url = rootUrl + upDateUrl;
		JSONObject _json = getResult(_url+"?nothing=0");
		_json = _json != null ? _json : null;
		return _json;
	}
	
	/**
	 * @功能 广告信息
	 */
	public static JSONObject getAdInfo() {
		String _url = rootUrl + adUrl;
		JSONObject _json = getResult(_url);
		_json = _json != null ? _json : null;
		return _json;
	}
	
	/**
	 * @功能 用户信息
	 */
	public static JSONObject getUserInfo(String _passport,String _id) {
		String _url = rootUrl + userInfoUrl+"?id="+_id;
		passport = _passport;
		JSONObject _Jo = getResult(_url);
		_Jo = _Jo != null ? _Jo : null;
		return _Jo;
	}
	
	/**
	 * @功能 验证账户是否已绑定
	 */
	public static JSONObject getAcountCheck(String _number) {
		// The mobile number is appended unencoded; digits-only numbers need no encoding.
		String _url = rootUrl + acountCheckUrl+"?mobile="+_number;
		JSONObject _Jo = getResult(_url);
		_Jo = _Jo != null ? _Jo : null;
		return _Jo;
	}
	/**
	 * @功能 获取验证码
	 */
	public static JSONObject getSms(String _number) {
		String _url = rootUrl + smsUrl+"?mobile="+_number;
		smsJO = getResult(_url);
		return smsJO != null ? smsJO : null ;
	}
	
	/**
	 * @功能 根据验证码注册或已注册登陆
	 */
	public static JSONObject getSmsLogin(String _number,String _code,String _pwd) {
		// Only the password goes through Stringcommon.toURLEncoded; getResponse masks it in the
		// log, so the logged URL shows "pwd=***".
		String _url = rootUrl + smsLoginUrl+"?mobile="+_number+"&pwd="+Stringcommon.toURLEncoded(_pwd)+"&code="+_code;
		JSONObject _Jo = getResult(_url);
		_Jo = _Jo != null ? _Jo : null;
		return _Jo;
	}
	
	/**
	 * @功能 举报和拉黑
	 */
	public static JSONObject getReport(String _passport,String _id,int _type) {
		String _url = rootUrl + reportUrl + "?id=" + _id+"&type="+_type;
		passport = _passport;
		JSONObject _Jo = getResult(_url);
		_Jo = _Jo != null ? _Jo : null;
		return _Jo;
	}

	/**
	 * @功能 重置密码
	 */
	public static JSONObject getResetPasswod(String _number,String _code,String _pwd) {
		// Same URL shape as getSmsLogin on the reset path, with only the password encoded.
		String _url = rootUrl + resetPasswordUrl + "?mobile=" + _number+"&pwd="+Stringcommon.toURLEncoded(_pwd)+"&code="+_code;
		JSONObject _Jo =getResult(_url);
		_Jo = _Jo != null ? _Jo : null;
		return _Jo;
	}


	/**
	 * @功能 获取广场一级、二级信息
	 */
	public static JSONObject getSquareInfo(Boolean _isMe, long _id, int _page,
			int _size,String _passport) {
		// With _isMe true, page 1, size 20 and id -1 the URL is rootUrl +
		// "square/my?page=1&size=20"; a null _isMe throws on unboxing.
		String _url = rootUrl + squareUrl;
		if (_isMe) {
			_url += squareAddUrl;
		}
		_url += "?page=" + _page + "&size=" + _size;
		// Any negative id, such as -1, leaves the id parameter out.
		if (_id > -1) {
			_url += "&id=" + _id;
		}
		passport = _passport;
		Log.d("LOGCAT", "getSquareInfo passport set:"+Stringcommon.isNotblank(passport));
		JSONObject _Jo = getResult(_url);
		_Jo = _Jo != null ? _Jo : null;
		return _Jo;
	}

	/**
	 * @功能 会议列表
	 */
	public static JSONObject getPartyList(int _page, int _size) {
		String _url = rootUrl + partyListUrl;
		// getPartyList takes no passport, so the request sends whatever passport the previous
		// caller stored.
		JSONObject _Jo = getResult(_url + "?page=" + _page + "&size=" + _size);
		_Jo = _Jo != null ? _Jo : null;
		return _Jo;
	}

	/**
	 * @功能 新会议信息
	 */
	public static JSONObject getPartyInfo(String _id, String _passport) {
		String _url = rootUrl + partyInfoUrl + "?id=" + _id;
		passport = _passport;
		JSONObject _Jo = getResult(_url);
		_Jo = _Jo != null ? _Jo : null;
		return _Jo;
	}
	
	/**
	 * @功能 舞曲别名
	 */
	public static JSONObject getDanceInfo(String _type) {
		// _type becomes a path segment after "music/", not a query parameter.
		String _url = rootUrl + danceUrl +_type;
		JSONObject _Jo =getResult(_url+"?nothing=0");
		_Jo = _Jo != null ? _Jo : null;
		return _Jo;
	}
	
	/**
	 * @功能 指导老师
	 */
	public static JSONObject getTeacherInfo(String _passport) {
		String _url = rootUrl + teacherUrl ;
		passport = _passport;
		JSONObject _Jo =getResult(_url+"?nothing=0");
		_Jo = _Jo != null ? _Jo : null;
		return _Jo;
	}
	
	/**
	 * @功能 舞曲信息
	 */
	public static JSONObject getDanceVideoInfo(String _id, String _name
			,int _pageIndex,int _pageSize) {
		String _url ="";
		try {
			// Only the name is UTF-8 encoded; the id and paging values go in as they are.
			_url = rootUrl + danceVideoUrl + "?id=" + _id + "&name="
					+ java.net.URLEncoder.encode(_name, "UTF-8")+"&page="+_pageIndex+"&size="+_pageSize;
		} catch (Exception e) {
		}
		JSONObject _Jo = getResult(_url);
		_Jo = _Jo != null ? _Jo : null;
		return _Jo;
	}
	
	/**
	 * @功能 当前活动
	 */
	public static JSONObject getActivityInfo() {
		String _url = rootUrl + activityUrl ;
		JSONObject _Jo =getResult(_url+"?nothing=0");
		_Jo = _Jo != null ? _Jo : null;
		return _Jo;
	}

	/**
	 * @功能 个人所在团队信息
	 */
	public static JSONObject getCheckTeamInfo(String _passport) {
		String _url = rootUrl + checkTeamUrl ;
		passport = _passport;
		JSONObject _Jo = getResult(_url+"?nothing=0");
		_Jo = _Jo != null ? _Jo : null;
		return _Jo;
	}
	
	/**
	 * @功能 团队详情
	 */
	public static JSONObject getTeamInfo(String _passport,String _tid) {
		String _url = rootUrl + teamInfoUrl;
		passport = _passport;
		JSONObject _Jo =getResult(_url+"?tid="+_tid);
		_Jo = _Jo != null ? _Jo : null;
		return _Jo;
	}

	/**
	 * @功能 团队解散
	 */
	public static JSONObject getDissolveInfo(String _passport) {
		String _url = rootUrl + dissolveUrl ;;
		passport = _passport;
		JSONObject _Jo = getResult(_url+"?nothing=0");
		_Jo = _Jo != null ? _Jo : null;
		return _Jo;
	}

	/**
	 * @功能 退出团队
	 */
	public static JSONObject getQuitInfo(String _passport) {
		String _url = rootUrl + quitUrl;
		passport = _passport;
		JSONObject _Jo = getResult(_url+"?nothing=0");
		_Jo = _Jo != null ? _Jo : null;
		return _Jo;
	}

	/**
	 * @功能 添加到团队
	 */
	public static JSONObject add2TeamInfo(String _passport,String _id,String _teamId) {
		String _url = rootUrl + add2TeamUrl;
		// Only the video id is sent; _teamId is not placed in this URL.
		_url+="?vid="+_id;
		passport = _passport;
		JSONObject _Jo =getResult(_url);
		_Jo = _Jo != null ? _Jo : null;
		return _Jo;
	}
	
	/**
	 * @功能 添加到新团队
	 */
	public static JSONObject getJoinInfo(String _passport,String _id) {
		String _url = rootUrl + joinTeamUrl;
		_url+="?tid="+_id;
		passport = _passport;
		JSONObject _Jo =getResult(_url);
		_Jo = _Jo != null ? _Jo : null;
		return _Jo;
	}
	
	/**
	 * @功能 同意加入团队
	 */
	public static JSONObject getAcceptInfo(String _passport,String _id) {
		String _url = rootUrl + accepetJoinUrl;
		_url+="?mid="+_id;
		passport = _passport;
		JSONObject _Jo =getResult(_url);
		_Jo = _Jo != null ? _Jo : null;
		return _Jo;
	}
	
	/**
	 * @功能 团队任务列表
	 */
	public static JSONObject getMissionListInfo(String _passport,String _id) {
		String _url = rootUrl + missionListUrl;
		_url+="?id="+_id;
		passport = _passport;
		JSONObject _Jo =getResult(_url);
		_Jo = _Jo != null ? _Jo : null;
		return _Jo;
	}
	
	/**
	 * @功能 团队任务个人贡献排名
	 */
	public static JSONObject getContributeListInfo(String _passport,String _id,int _index,int _size) {
		String _url = rootUrl + contributeListUrl;
		// Paging here uses page and size, unlike getNoticeList, which sends pageSize.
		_url+="?id="+_id+"&page="+_index+"&size="+_size;
		passport = _passport;
		JSONObject _Jo =getResult(_url);
		_Jo = _Jo != null ? _Jo : null;
		return _Jo;
	}
	
	/**
	 * @功能 提交位置
	 */
	public static JSONObject getLocalCommit(String _passport,double _la ,double _lo) {
		String _url = rootUrl + commitLocalUrl;
		// Doubles are appended with Java's default formatting, so 39.9 becomes "lat=39.9" while a
		// value as small as 0.0001 becomes "1.0E-4".
		_url += "?lat="+_la+"&lon="+_lo;
		passport = _passport;
		JSONObject _Jo =getResult(_url);
		_Jo = _Jo != null ? _Jo : null;
		return _Jo;
	}
	
	/**
	 * @功能 分段的团队列表
	 */
	public static JSONObject getTeamList(String _passport) {
		String _url = rootUrl + teamListByLevelUrl;
		_url+="?nothing=0";
		passport = _passport;
		JSONObject _Jo =getResult(_url);
		_Jo = _Jo != null ? _Jo : null;
		return _Jo;
	}
	
	/**
	 * @功能 团队通知列表
	 */
	public static JSONObject getNoticeList(String _passport,String _id, int _page ,int _size) {
		String _url = rootUrl + teamNoticeListUrl;
		// This endpoint takes its page length as pageSize rather than size.
		_url+="?tid="+_id+"&page="+_page+"&pageSize="+_size;
		passport = _passport;
		JSONObject _Jo =getResult(_url);
		_Jo = _Jo != null ? _Jo : null;
		return _Jo;
	}
	
	/**
	 * @功能 删除团队通知
	 */
	public static JSONObject getDeleteNotice(String _passport,String _nid) {
		String _url = rootUrl + teamNoticeDelUrl;
		_url+="?id="+_nid;
		passport = _passport;
		JSONObject _Jo =getResult(_url);
		_Jo = _Jo != null ? _Jo : null;
		return _Jo;
	}
	
	/**
	 * @功能 创建团队通知
	 */
	public static JSONObject getCreateNotice(String _passport,String _tid,String _content) {
		String _url = rootUrl + teamNoticeCommitUrl;
		try {
			// Notice text is UTF-8 encoded since it can hold spaces and non-ASCII characters; the
			// team id is appended raw.
			_url += "?content="
					+ java.net.URLEncoder.encode(_content, "UTF-8")+"&tid="+_tid;
		} catch (Exception e) {
		}
		passport = _passport;
		JSONObject _Jo =getResult(_url);
		_Jo = _Jo != null ? _Jo : null;
		return _Jo;
	}


	/**
	 * @功能 请求连接
	 */
	private static JSONObject getResult(String _url) {
		// When no token is cached, mathFactory.getDeviceToken() is called first, and
		// deviceInfo.myToken is read again when building the URL.
		if (deviceInfo.myToken.equals("")){
			mathFactory.getDeviceToken();
		}
		return getResponse(_url + deviceInfo.myToken);
	}
	/**
	 * Same token step as getResult, but sends through the login path so the reply also gets
	 * "head".
	 */
	private static JSONObject getResult4Login(String _url) {
		if (deviceInfo.myToken.equals("")){
			mathFactory.getDeviceToken();
		}
		return getResponse4login(_url + deviceInfo.myToken);
	}

	/**
	 * @功能 请求连接
	 */
	private static JSONObject getResult2(String _url) {
		// Skips the device token and sends the URL exactly as built.
		return getResponse(_url);
	}

	private static String userAgentStr;

	private static JSONObject json2 = null;

	/**
	 * @功能 请求连接返回信息
	 */
	private static JSONObject getResponse(String _url) {
		return getResponse(_url, passport);
	}

	/** GET with the given passport; also used by Common.HttpUtil. */
	public static JSONObject getResponse(String _url, String passport) {
		HttpURLConnection urlConn = null;
		InputStreamReader in = null;
		try {
			// The regex hides passwords in logs: "pwd=abc&code=1" is logged as "pwd=***&code=1".
			Log.d("LOGCAT", "url:" + _url.replaceAll("pwd=[^&]*", "pwd=***"));
			URL url = new URL(_url);
			urlConn = (HttpURLConnection) url
					.openConnection();
			urlConn.setRequestMethod("GET");
			urlConn.setRequestProperty("accept", "*/*");
			urlConn.setRequestProperty("connection", "Keep-Alive");
			// The passport header is sent only when the value is non-blank, so a null or empty
			// passport yields an anonymous request.
			if (Stringcommon.isNotblank(passport)) {
				urlConn.setRequestProperty("selbemex-passport", passport);
			}
			urlConn.setRequestProperty("Content-Type",
					"application/json;charset=UTF-8");
			urlConn.setRequestProperty("referer", "http://app.videoapp.example");
			urlConn.setRequestProperty("User-Agent", userAgentStr);
			// Connect and read each wait up to 5000 ms; a timeout throws and the method returns
			// null.
			urlConn.setConnectTimeout(5000);
			urlConn.setReadTimeout(5000);
			urlConn.connect();
			in = new InputStreamReader(
					urlConn.getInputStream());
			BufferedReader buffer = new BufferedReader(in);
			String inputLine = null;
			String result = "";
			// Any status other than 200 leaves result empty, and new JSONObject("") then throws,
			// so the method returns null.
			switch (urlConn.getResponseCode()) {
			case 200:
				while (((inputLine = buffer.readLine()) != null)) {
					// Lines are joined without separators, which keeps a JSON body intact.
					result += inputLine;
				}
				break;
			default:
				Log.d("LOGCAT", "code error");
				break;
			}
			Log.d("LOGCAT", "get:" + result);
			JSONObject object = new JSONObject(result);
			// On success the reader and connection are closed here; the catch path closes them
			// through release.
			in.close();
			urlConn.disconnect();
			return object;
		} catch (Exception e) {
			Log.d("LOGCAT", "get url fail:" + e.toString());
			release(in, urlConn);
			return null;
		}
	}
	
	/** Closes what a failed request left open. */
	private static void release(InputStreamReader in, HttpURLConnection urlConn) {
		// Close errors are swallowed so disconnect still runs.
		try {
			if (in != null) {
				in.close();
			}
		} catch (Exception ex) {
		}
		if (urlConn != null) {
			urlConn.disconnect();
		}
	}

	// 登录请求，额外从响应头取出passport放入"head"
	private static JSONObject getResponse4login(String _url) {
		// Reads the shared passport field at send time, like the one-argument getResponse.
		return getResponse4login(_url, passport);
	}

	/** Login GET with the given passport; also used by Common.HttpUtil. */
	public static JSONObject getResponse4login(String _url, String passport) {
		HttpURLConnection urlConn = null;
		InputStreamReader in = null;
		try {
			Log.d("LOGCAT", "url:" + _url.replaceAll("pwd=[^&]*", "pwd=***"));
			URL url = new URL(_url);
			urlConn = (HttpURLConnection) url
					.openConnection();
			urlConn.setRequestMethod("GET");
			// Unlike getResponse this sends no accept or connection header, uses its own referer
			// and sets no read timeout, so only the connect step is capped at 5000 ms.
			if (Stringcommon.isNotblank(passport)) {
				urlConn.setRequestProperty("selbemex-passport", passport);
			}
			urlConn.setRequestProperty("Content-Type",
					"application/json;charset=UTF-8");
			urlConn.setRequestProperty("referer", "videoapp.example");
			urlConn.setRequestProperty("User-Agent", userAgentStr);
			urlConn.setConnectTimeout(5000);
			urlConn.connect();
			in = new InputStreamReader(
					urlConn.getInputStream());
			BufferedReader buffer = new BufferedReader(in);
			String inputLine = null;
			String result = "";
			switch (urlConn.getResponseCode()) {
			case 200:
				while (((inputLine = buffer.readLine()) != null)) {
					result += inputLine;
				}
				break;
			default:
				Log.d("LOGCAT", "code error");
				break;
			}
			Log.d("LOGCAT", "get:" + result);
			JSONObject object = new JSONObject(result);
			// The header map is read after the body so the passport the server returns can be
			// added to the parsed reply.
			Map<String, List<String>> map = urlConn.getHeaderFields();
		
			// String.valueOf on the header list gives bracketed text, e.g. a single value abc
			// becomes "[abc]" and substring strips it to "abc"; two values become "a, b".
			String head = ""+String.valueOf(map.get("selbemex-passport"));
			// When the header is absent, "head" is set to an empty string rather than left out.
			object.put("head", map.get("selbemex-passport") != null ? head.substring(1,head.length()-1) : "");
			in.close();
			urlConn.disconnect();
			return object;
		} catch (Exception e) {
			Log.d("LOGCAT", "get url fail:" + e.toString());
			release(in, urlConn);
			return null;
		}
	}
	
	
}
