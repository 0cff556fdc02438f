package com.selbemex.Service;

import com.selbemex.Common.HttpUtil;
import com.selbemex.Common.Stringcommon;
import com.selbemex.bean.Videoinfo;
import com.selbemex.bean.VideosLooked;
import com.selbemex.math.mathFactory;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Team (舞队) requests. GET under the root url with the passport; answers are {code, msg, body}
 * and code 1000 is success. The lists answer body {"total":N, "totalPage":N, "records":[...]}.
 */
public class DanceService {

	/**
	 * The videos of team teamId. Records {id (team-video id), videoId, title, click, playTime
	 * (s), changeTime, imageUrl}.
	 */
	public static VideosLooked dancevideolist(String page, String size, String head, String teamId) {
		try {
			JSONObject body = body("/team/video/list?tid=" + teamId + "&page=" + page + "&size=" + size, head);
			VideosLooked vls = page(body);
			JSONArray jvs = body.getJSONArray("records");
			for (int i = 0; i < jvs.length(); i++) {
				JSONObject jv = jvs.getJSONObject(i);
				Videoinfo v = new Videoinfo();
				v.setId(jv.getString("id"));
				v.setVideoid(jv.getString("videoId"));
				v.setVideoName(jv.optString("title", ""));
				v.setClicknum(jv.optString("click", "0"));
				v.setVideotimelength(mathFactory.ms2HMS(jv.optInt("playTime", 0) * 1000));
				v.setVideotime(Stringcommon.cuototime(jv.optString("changeTime", "")));
				v.setVideoImgurl(jv.optString("imageUrl", ""));
				vls.getRecords().add(v);
			}
			return vls;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * The members of team teamId. Records {id (user id), mid (membership id), name, imageUrl,
	 * position (1 leader, 0 member), remark}.
	 */
	public static VideosLooked memberlist(String page, String size, String head, String teamId) {
		try {
			JSONObject body = body("/team/member/list?tid=" + teamId + "&page=" + page + "&size=" + size, head);
			VideosLooked vls = page(body);
			JSONArray jvs = body.getJSONArray("records");
			for (int i = 0; i < jvs.length(); i++) {
				JSONObject jv = jvs.getJSONObject(i);
				Videoinfo v = new Videoinfo();
				v.setId(jv.getString("id"));
				v.setVideoid(jv.getString("mid"));
				v.setVideoName(jv.optString("name", ""));
				v.setVideoImgurl(jv.optString("imageUrl", ""));
				v.setBiaoqian(jv.optInt("position", 0) == 1 ? "1" : "0");
				v.setTitle(jv.optString("remark", ""));
				vls.getRecords().add(v);
			}
			return vls;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Teams near lon/lat whose name matches keyword. Records as team/rank/level: {id, avatar,
	 * name, memberCount, leaderName, isRecommend, distance (m or "none"), square, level,
	 * levelName}.
	 */
	public static VideosLooked teamlist(String page, String size, String head, String lon, String lat, String keyword) {
		try {
			JSONObject body = body("/team/search?page=" + page + "&size=" + size + "&lon="
					+ (Stringcommon.isblank(lon) ? "" : lon) + "&lat=" + (Stringcommon.isblank(lat) ? "" : lat)
					+ "&keywords=" + Stringcommon.toURLEncoded(keyword), head);
			VideosLooked vls = page(body);
			JSONArray jvs = body.getJSONArray("records");
			for (int i = 0; i < jvs.length(); i++) {
				JSONObject jv = jvs.getJSONObject(i);
				Videoinfo v = new Videoinfo();
				v.setVideoid(jv.getString("id"));
				v.setVideoImgurl(jv.optString("avatar", ""));
				v.setVideoName(jv.optString("name", ""));
				v.setSize(jv.optString("memberCount", "0"));
				v.setTitle(jv.optString("leaderName", ""));
				v.setIsok(jv.optString("isRecommend", "0"));
				v.setVideotime(jv.optString("distance", "none"));
				v.setAddresspath(jv.optString("square", ""));
				v.setLevelImg(jv.optInt("level", -1));
				v.setLevelName(jv.optString("levelName", ""));
				vls.getRecords().add(v);
			}
			return vls;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** Hot team search words as {"text": word}; body is an array of strings. */
	public static List<Map<String, String>> gethotbywudui(String head) {
		try {
			JSONArray words = new JSONObject(HttpUtil.sendGet(UserService.getRootUrl() + "/team/keyword/hot", head))
					.getJSONArray("body");
			List<Map<String, String>> list = new ArrayList<Map<String, String>>();
			for (int i = 0; i < words.length(); i++) {
				Map<String, String> item = new TreeMap<String, String>();
				item.put("text", words.getString(i));
				list.add(item);
			}
			return list;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** Takes the team video with team-video id id out of the team. */
	public static Boolean delelookedvideo(String id, String head) {
		return ok("/team/video/delete?id=" + id, head);
	}

	/** Removes the member with user id memberId from the team; the answer as it came ({} on failure). */
	public static JSONObject kickOutmember(String memberId, String head) {
		JSONObject json = HttpUtil.getdatabyheadstr(UserService.getRootUrl() + "/team/member/kick?uid=" + memberId, head);
		return json == null ? new JSONObject() : json;
	}

	/** Sets the remark of the membership membershipId. */
	public static Boolean updatebeizhu(String membershipId, String remark, String head) {
		return ok("/team/member/remark?mid=" + membershipId + "&remark=" + Stringcommon.toURLEncoded(remark), head);
	}

	private static JSONObject body(String path, String head) throws Exception {
		JSONObject json = new JSONObject(HttpUtil.sendGet(UserService.getRootUrl() + path, head));
		if (!json.getString("code").equals("1000"))
			throw new Exception(json.optString("msg"));
		return json.getJSONObject("body");
	}

	private static VideosLooked page(JSONObject body) {
		VideosLooked vls = new VideosLooked();
		vls.setTotalCount(body.optString("total", "0"));
		vls.setTotalPage(body.optString("totalPage", "0"));
		vls.setRecords(new ArrayList<Videoinfo>());
		return vls;
	}

	private static Boolean ok(String path, String head) {
		JSONObject json = HttpUtil.getdatabyheadstr(UserService.getRootUrl() + path, head);
		return json != null && json.optString("code").equals("1000");
	}
}
