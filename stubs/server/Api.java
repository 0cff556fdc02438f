// Stand-in for the app's server, which can't be had here: see README.md, "The replacement server".
package server;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import server.Main.Part;
import server.Main.Req;

/** The server's state (in memory, started from seed.json) and one handler per call. */
class Api {
	/** A record: a JSON object with typed getters. */
	@SuppressWarnings("serial")
	static class M extends LinkedHashMap<String, Object> {
		M() {
		}

		M(Map<String, Object> m) {
			super(m);
		}

		String s(String k) {
			Object v = get(k);
			return v == null ? "" : v.toString();
		}

		long l(String k) {
			Object v = get(k);
			if (v instanceof Number)
				return ((Number) v).longValue();
			try {
				return Long.parseLong(s(k).trim());
			} catch (Exception e) {
				return 0;
			}
		}

		double d(String k) {
			Object v = get(k);
			return v instanceof Number ? ((Number) v).doubleValue() : Double.NaN;
		}

		boolean b(String k) {
			return Boolean.TRUE.equals(get(k)) || "true".equals(get(k));
		}
	}

	/** A business error: answered as {"code":code,"msg":msg}. */
	@SuppressWarnings("serial")
	static class Fail extends RuntimeException {
		final long code;

		Fail(long code, String msg) {
			super(msg);
			this.code = code;
		}
	}

	/** A reply written as it is, without the envelope (f_hls, dl, tk.action, the upload URL). */
	static class Top {
		final M v;

		Top(M v) {
			this.v = v;
		}
	}

	interface H {
		Object run(Req r) throws Exception;
	}

	static final long DAY = 86400000L, HOUR = 3600000L;
	static final int OK = 1000, SESSION = 917505, MOBILE_USED = 929793, MOBILE_BAD = 917504, TEAM_GONE = 14749703,
			LOGIN_BAD = 917506, CODE_BAD = 917507, DENIED = 917508, NOT_FOUND = 917509;

	final File dir;
	final String base;
	final M seed, text;
	final Map<String, List<M>> db = new HashMap<>();
	final Map<String, Long> sessions = new HashMap<>();
	final Map<String, String> smsCodes = new HashMap<>();
	final Map<String, byte[]> uploads = new HashMap<>();
	final Map<String, ByteArrayOutputStream> upBuffers = new HashMap<>();
	final Map<String, H> routes = new LinkedHashMap<>();
	final SecureRandom rnd = new SecureRandom();
	long seq = 1000;

	static final String[] TABLES = { "users", "follows", "music", "videos", "comments", "square", "conferences",
			"participants", "confVideos", "teams", "members", "teamVideos", "bulletins", "expLog", "notices", "live",
			"liveWins", "liveSigns" };

	@SuppressWarnings("unchecked")
	Api(File dir, String base) throws Exception {
		this.dir = dir;
		this.base = base;
		seed = new M((Map<String, Object>) Json.parse(
				new String(java.nio.file.Files.readAllBytes(new File(dir, "seed.json").toPath()), StandardCharsets.UTF_8)));
		text = m(seed.get("text"));
		long now = now();
		for (String tn : TABLES)
			for (Object o : (List<Object>) seed.getOrDefault(tn, new ArrayList<>())) {
				M x = m(o);
				if (!x.containsKey("id"))
					x.put("id", seq++);
				x.put("time", now - x.l("daysAgo") * DAY - x.l("hoursAgo") * HOUR);
				t(tn).add(x);
			}
		for (M c : t("conferences")) {
			c.put("begin", now + c.l("beginDays") * DAY);
			c.put("end", now + c.l("endDays") * DAY);
		}
		for (M l : t("live"))
			l.put("begin", now + l.l("beginHours") * HOUR);
		for (M v : t("videos"))
			v.put("changed", v.get("time"));
		for (M n : t("notices")) {
			M u = get("users", n.l("src")), v = get("videos", n.l("vid"));
			n.put("source", u != null ? srcUser(u) : m("type", "system", "id", "0", "title", "", "icon", ""));
			if (v != null)
				n.put("target", targetVideo(v));
		}
		for (M tm : t("teams"))
			addMissions(tm);
		routes();
	}

	// ------------------------------------------------------------------ helpers

	static M m(Object... kv) {
		if (kv.length == 1 && kv[0] instanceof Map)
			return kv[0] instanceof M ? (M) kv[0] : new M(cast(kv[0]));
		M x = new M();
		for (int i = 0; i + 1 < kv.length; i += 2)
			x.put((String) kv[i], kv[i + 1]);
		return x;
	}

	@SuppressWarnings("unchecked")
	static Map<String, Object> cast(Object o) {
		return (Map<String, Object>) o;
	}

	static List<Object> list(Object... a) {
		return new ArrayList<>(Arrays.asList(a));
	}

	long now() {
		return System.currentTimeMillis();
	}

	List<M> t(String table) {
		return db.computeIfAbsent(table, k -> new ArrayList<>());
	}

	M get(String table, long id) {
		for (M x : t(table))
			if (x.l("id") == id)
				return x;
		return null;
	}

	/** Records of table whose keys equal the given values (compared as text). */
	List<M> where(String table, Object... kv) {
		List<M> out = new ArrayList<>();
		next: for (M x : t(table)) {
			for (int i = 0; i < kv.length; i += 2)
				if (!x.s((String) kv[i]).equals(String.valueOf(kv[i + 1])))
					continue next;
			out.add(x);
		}
		return out;
	}

	M one(String table, Object... kv) {
		List<M> l = where(table, kv);
		return l.isEmpty() ? null : l.get(0);
	}

	M add(String table, Object... kv) {
		M x = m(kv);
		x.put("id", seq++);
		if (!x.containsKey("time"))
			x.put("time", now());
		t(table).add(x);
		return x;
	}

	static List<M> sorted(List<M> l, String key, boolean desc) {
		List<M> c = new ArrayList<>(l);
		Comparator<M> cmp = Comparator.comparingDouble(x -> x.get(key) instanceof Number ? ((Number) x.get(key)).doubleValue() : x.l(key));
		c.sort(desc ? cmp.reversed() : cmp);
		return c;
	}

	/** One page of l: page numbers start at base (0 or 1). */
	static <T> List<T> page(List<T> l, int page, int size, int base) {
		if (size <= 0)
			size = 10;
		int from = Math.max(0, (page - base) * size);
		return from >= l.size() ? new ArrayList<T>() : new ArrayList<T>(l.subList(from, Math.min(l.size(), from + size)));
	}

	static int pages(int n, int size) {
		return size <= 0 ? 1 : (n + size - 1) / size;
	}

	static String fmt(long ms) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(ms));
	}

	static String day(long ms) {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(ms));
	}

	String url(String file) {
		return file == null || file.isEmpty() || file.startsWith("http") ? (file == null ? "" : file) : base + "/files/" + file;
	}

	String tx(String key, Object... args) {
		String s = text.s(key);
		return args.length == 0 ? s : String.format(s, args);
	}

	M me(Req r) {
		M u = meOpt(r);
		if (u == null)
			throw new Fail(SESSION, tx("login"));
		return u;
	}

	M meOpt(Req r) {
		Long id = r.passport == null ? null : sessions.get(r.passport.trim());
		return id == null ? null : get("users", id);
	}

	static long meId(M me) {
		return me == null ? -1 : me.l("id");
	}

	M need(String table, long id) {
		M x = get(table, id);
		if (x == null)
			throw new Fail(NOT_FOUND, tx("notFound"));
		return x;
	}

	String newToken() {
		byte[] b = new byte[16];
		rnd.nextBytes(b);
		StringBuilder s = new StringBuilder();
		for (byte x : b)
			s.append(String.format("%02x", x));
		return s.toString();
	}

	/** Keeps an uploaded file in memory; it is served at /files/NAME. */
	String store(Part p, String prefix) {
		String ext = p.filename != null && p.filename.lastIndexOf('.') > 0 ? p.filename.substring(p.filename.lastIndexOf('.')).replaceAll("[^.A-Za-z0-9]", "") : ".png";
		String name = prefix + (seq++) + ext;
		uploads.put(name, p.data);
		return name;
	}

	synchronized byte[] fileData(String name) {
		if (uploads.containsKey(name))
			return uploads.get(name);
		if (name.contains("/") || name.contains("\\") || name.startsWith("."))
			return null;
		File f = new File(new File(dir, "files"), name);
		return f.isFile() ? Main.read(f) : null;
	}

	/** The entry point from Main: routes on the path and wraps the answer in the envelope. */
	synchronized Object call(Req r) {
		H h = routes.get(r.path);
		if (h == null)
			return m("code", 404, "msg", tx("noCall"), "body", null);
		try {
			Object body = h.run(r);
			if (body instanceof Top)
				return ((Top) body).v;
			return m("code", OK, "msg", r.q.containsKey("#msg") ? r.q.get("#msg") : tx("ok"), "body", body == null ? new M() : body);
		} catch (Fail f) {
			return m("code", f.code, "msg", f.getMessage(), "body", new M());
		} catch (Exception e) {
			e.printStackTrace();
			return m("code", 500, "msg", tx("fail"), "body", new M());
		}
	}

	static Object msg(Req r, String msg, Object body) {
		r.q.put("#msg", msg);
		return body;
	}

	// ------------------------------------------------------------------ shapes

	boolean approved(M v) {
		return v != null && v.l("status") == 1002;
	}

	List<M> approvedVideos() {
		List<M> out = new ArrayList<>();
		for (M v : t("videos"))
			if (approved(v) && !v.containsKey("live"))
				out.add(v);
		return out;
	}

	@SuppressWarnings("unchecked")
	boolean inCat(M v, long cat) {
		if (cat == 1362 || cat == 0)
			return true;
		for (Object c : (List<Object>) v.getOrDefault("cats", new ArrayList<>()))
			if (((Number) c).longValue() == cat)
				return true;
		return false;
	}

	M userRef(M u) {
		return u == null ? m("id", "0", "name", tx("anon"), "imageUrl", "") : m("id", u.l("id"), "name", u.s("name"), "imageUrl", url(u.s("image")));
	}

	int fans(long uid) {
		return where("follows", "b", uid).size();
	}

	boolean follows(long a, long b) {
		return one("follows", "a", a, "b", b) != null;
	}

	/** The video summary used by every video list. */
	M vsum(M v) {
		M u = get("users", v.l("uid"));
		M ur = userRef(u);
		ur.put("fansCount", fans(v.l("uid")));
		return m("id", v.l("id"), "videoId", v.l("id"), "title", v.s("title"), "imageUrl", url(v.s("image")), "thumb", url(v.s("image")),
				"click", v.l("play"), "playTime", v.l("playTime"), "changeTime", fmt(v.l("changed")), "tag", v.s("tags"),
				"intro", v.s("intro"), "subtitle", v.s("intro"), "status", v.l("status"), "type", "video", "link", url(v.s("file")),
				"user", ur, "count", m("play", v.l("play"), "comment", commentCount(v), "digg", v.l("digg")),
				"detail", m("id", v.l("id"), "up_time", fmt(v.l("time")), "total_pv", v.l("play")));
	}

	int commentCount(M v) {
		return where("comments", "type", 1000, "rid", v.l("id")).size();
	}

	List<Object> vsums(List<M> vs) {
		List<Object> out = new ArrayList<>();
		for (M v : vs)
			out.add(vsum(v));
		return out;
	}

	/** The user-list record (fans, follows, masters, participants). */
	M usum(M u, M me) {
		long id = u.l("id");
		String att = id == meId(me) ? "-1" : me != null && follows(meId(me), id) ? "1" : "0";
		return m("id", id, "name", u.s("name"), "attention", att, "city", u.s("city"), "imageUrl", url(u.s("image")),
				"intro", u.s("intro"), "sex", u.s("sex"), "fansCount", fans(id));
	}

	Object userList(List<M> users, Req r, int base) {
		M me = meOpt(r);
		int size = r.i("size", 10);
		List<Object> recs = new ArrayList<>();
		for (M u : page(users, r.i("page", base), size, base))
			recs.add(usum(u, me));
		return m("total", users.size(), "totalPage", pages(users.size(), size), "records", recs);
	}

	M srcUser(M u) {
		return m("type", "user", "id", u.l("id"), "title", u.s("name"), "icon", url(u.s("image")));
	}

	M targetVideo(M v) {
		return m("id", v.l("id"), "title", v.s("title"), "type", "video", "icon", url(v.s("image")));
	}

	void notice(long uid, int group, String type, String content, M source, M target, long ref) {
		add("notices", "uid", uid, "group", group, "type", type, "content", content,
				"source", source == null ? m("type", "system", "id", "0", "title", "", "icon", "") : source, "target", target, "ref", ref);
	}

	void event(M user, int opt, int catalog, long obj) {
		if (user != null)
			add("square", "uid", user.l("id"), "opt", opt, "catalog", catalog, "obj", obj);
	}

	static int distance(double lat1, double lon1, double lat2, double lon2) {
		double r = Math.toRadians(lat2 - lat1), o = Math.toRadians(lon2 - lon1);
		double a = Math.sin(r / 2) * Math.sin(r / 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(o / 2) * Math.sin(o / 2);
		return (int) (6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a)));
	}

	// ------------------------------------------------------------------ teams

	M memberOf(long uid) {
		return one("members", "uid", uid);
	}

	int level(M team) {
		return (int) Math.min(20, 1 + team.l("exp") / 100);
	}

	M team(long tid) {
		M tm = get("teams", tid);
		if (tm == null)
			throw new Fail(TEAM_GONE, tx("teamGone"));
		return tm;
	}

	M leaderTeam(M me) {
		M mb = memberOf(me.l("id"));
		if (mb == null)
			throw new Fail(DENIED, tx("notInTeam"));
		M tm = team(mb.l("tid"));
		if (tm.l("leader") != me.l("id"))
			throw new Fail(DENIED, tx("notLeader"));
		return tm;
	}

	@SuppressWarnings("unchecked")
	void addMissions(M tm) {
		for (Object o : (List<Object>) seed.getOrDefault("missions", new ArrayList<>())) {
			M x = add("missions", "tid", tm.l("id"));
			x.putAll(cast(o));
		}
	}

	int today(M tm, String kind) {
		String d = day(now());
		int n = 0;
		for (M x : where("expLog", "tid", tm.l("id"), "kind", kind))
			if (day(x.l("time")).equals(d))
				n++;
		return n;
	}

	/** Adds experience to the team, logs it, and completes the day's missions that reach their target. */
	void addExp(M tm, long uid, long exp, String note, String kind) {
		tm.put("exp", tm.l("exp") + exp);
		add("expLog", "tid", tm.l("id"), "uid", uid, "note", note, "exp", exp, "kind", kind);
		String d = day(now());
		for (M ms : where("missions", "tid", tm.l("id")))
			if (!d.equals(ms.s("doneDay")) && today(tm, ms.s("kind")) >= ms.l("target")) {
				ms.put("doneDay", d);
				tm.put("exp", tm.l("exp") + ms.l("reward"));
				add("expLog", "tid", tm.l("id"), "uid", uid, "note", tx("missionLog", ms.s("name")), "exp", ms.l("reward"), "kind", "mission");
			}
	}

	M mission(M tm, M ms) {
		int p = today(tm, ms.s("kind"));
		return m("missionId", ms.l("id"), "name", ms.s("name"), "note", ms.s("note"), "reward", ms.l("reward"),
				"progressNum", Math.min(p, ms.l("target")), "target", ms.l("target"), "status", day(now()).equals(ms.s("doneDay")) ? 1 : 0);
	}

	String dist(M tm, double lat, double lon) {
		return Double.isNaN(lat) || Double.isNaN(lon) || Double.isNaN(tm.d("lat")) ? "none" : "" + distance(lat, lon, tm.d("lat"), tm.d("lon"));
	}

	// ------------------------------------------------------------------ routes

	void routes() {
		// A boot, config, misc
		routes.put("conf.json", r -> m("name", base));
		routes.put("version", this::version);
		routes.put("ad", this::ad);
		routes.put("coordinates", this::coordinates);
		routes.put("user/sign", this::sign);
		// B account
		routes.put("user/login", this::login);
		routes.put("passport/check", this::check);
		routes.put("passport/sendsms", this::sendSms);
		routes.put("passport/register", this::register);
		routes.put("passport/reset", this::reset);
		// C profile and social graph
		routes.put("user/info", this::userInfo);
		routes.put("user/updateInfo", this::updateInfo);
		routes.put("user/avatars", this::avatars);
		routes.put("user/avatars/default", this::avatarDefault);
		routes.put("upload/avatar", r -> upload(r, "image"));
		routes.put("upload/cover", r -> upload(r, "cover"));
		routes.put("user/attention", this::attention);
		routes.put("user/isAttention", r -> m("attention", follows(me(r).l("id"), r.l("id", 0)) ? 1 : 0));
		routes.put("user/support", this::support);
		routes.put("user/report", this::report);
		routes.put("user/getFans", this::fansList);
		routes.put("user/getPublish", this::followList);
		routes.put("user/getDaren", this::daren);
		routes.put("user/recommend", this::recommend);
		routes.put("goldTeacher/list", this::teachers);
		// D home, discovery, search, music
		routes.put("layout/main_page", this::home);
		routes.put("layout/main_page/exchange", this::exchange);
		routes.put("layout/main_page/exclusive", this::exclusive);
		routes.put("search/video/by_type", this::byType);
		routes.put("search/video/by_keywords", this::byKeywords);
		routes.put("search/keyword/hotkey", r -> page(cast2(seed.get("hotKeywords")), 1, r.i("num", 6), 1));
		routes.put("search/classification/get", r -> seed.get("categories"));
		routes.put("search/video/by_prop", this::byProp);
		routes.put("music/new", r -> musicList("time"));
		routes.put("music/hot", r -> musicList("plays"));
		routes.put("search/video/by_music", this::byMusic);
		// E video detail and actions
		routes.put("video/detail", this::videoDetail);
		routes.put("video/getRelatedVideos", this::related);
		routes.put("f_hls", r -> stream(r, false));
		routes.put("dl", r -> stream(r, true));
		routes.put("video/isLike", this::isLike);
		routes.put("video/view/create", this::viewCreate);
		routes.put("video/support", this::digg);
		routes.put("video/myStore/create", this::storeCreate);
		routes.put("team/video/add", this::teamVideoAdd);
		// F comments
		routes.put("comment/video", this::comments);
		routes.put("comment/create", this::commentCreate);
		routes.put("comment/like", this::commentLike);
		// G my lists
		routes.put("video/myView", this::myView);
		routes.put("video/view/delete", this::viewDelete);
		routes.put("video/myStore", this::myStore);
		routes.put("video/myStore/delete", this::storeDelete);
		routes.put("video/myVideo", this::myVideo);
		routes.put("video/by_userId", this::byUser);
		// H square
		routes.put("square", r -> square(r, null));
		routes.put("square/my", r -> square(r, me(r)));
		// I conferences
		routes.put("conference/listActivity", this::confActivity);
		routes.put("conference/detail", this::confDetail);
		routes.put("conference/list", this::confList);
		routes.put("conference/myJoin", this::confMyJoin);
		routes.put("conference/sign", this::confSign);
		routes.put("conference/myVideo", this::confMyVideo);
		routes.put("conference/addVideo", r -> confAdd(r, r.s("videoId")));
		routes.put("conference/addVideos", r -> confAdd(r, r.s("videoIds")));
		routes.put("conference/videoList", this::confVideos);
		routes.put("conference/participators", this::confPeople);
		// J live
		routes.put("live/program", this::liveProgram);
		routes.put("live/sign", this::liveSign);
		routes.put("live/mywin", this::liveWin);
		// K notices
		routes.put("notice/firstLevelNotice", this::noticeGroups);
		routes.put("notice/secondLevel", this::noticeList);
		routes.put("notice/delete", this::noticeDelete);
		routes.put("notice/bubbles", r -> m("total", unread(me(r), 0)));
		// L teams
		routes.put("team/isInTeam", this::isInTeam);
		routes.put("team/rank/level", this::teamRank);
		routes.put("team/detail", this::teamDetail);
		routes.put("team/create", this::teamCreate);
		routes.put("team/modify", this::teamModify);
		routes.put("team/dissolve", this::teamDissolve);
		routes.put("team/member/leave", this::teamLeave);
		routes.put("team/member/join", this::teamJoin);
		routes.put("team/member/accept", this::teamAccept);
		routes.put("team/mission/detail", this::missionDetail);
		routes.put("team/mission/expLog/my", this::expLog);
		routes.put("team/bulletin/list", this::bulletins);
		routes.put("team/bulletin/create", this::bulletinCreate);
		routes.put("team/bulletin/delete", this::bulletinDelete);
		// DanceService calls (paths agreed with the client)
		routes.put("team/video/list", this::teamVideos);
		routes.put("team/member/list", this::teamMembers);
		routes.put("team/search", this::teamSearch);
		routes.put("team/keyword/hot", r -> seed.get("teamKeywords"));
		routes.put("team/video/delete", this::teamVideoDelete);
		routes.put("team/member/kick", this::teamKick);
		routes.put("team/member/remark", this::teamRemark);
		// M video upload
		routes.put("tk.action", this::uploadToken);
		routes.put("upload/video", this::uploadVideo);
		routes.put("resource!ajaxInput.action", this::publish);
		// operator call (not in the app): the review result of an uploaded video
		routes.put("admin/review", this::review);
	}

	@SuppressWarnings("unchecked")
	static List<Object> cast2(Object o) {
		return (List<Object>) o;
	}

	// ------------------------------------------------------------------ A

	Object version(Req r) {
		M v = m(seed.get("version"));
		return m("android", m("vcode", v.l("vcode"), "vname", v.s("vname"), "download", url(v.s("file")), "updatelog", v.s("updatelog")));
	}

	Object ad(Req r) {
		M a = m(seed.get("ad"));
		long now = now();
		return list(m("ad", list(m("title", a.s("title"), "link", a.s("link"), "thumb", url(a.s("image")), "updateTime", now - now % DAY,
				"begin", "" + (now - DAY), "end", "" + (now + a.l("days") * DAY), "type", a.s("type"), "detail", a.s("detail")))));
	}

	Object coordinates(Req r) {
		M me = me(r);
		if (!Double.isNaN(r.d("lat")) && !Double.isNaN(r.d("lon"))) {
			me.put("lat", r.d("lat"));
			me.put("lon", r.d("lon"));
		}
		return null;
	}

	/** Daily sign-in: keeps a streak and gives the user's team experience. */
	Object sign(Req r) {
		M me = me(r);
		String d = day(now()), yesterday = day(now() - DAY);
		M s = one("signs", "uid", me.l("id"));
		if (s == null)
			s = add("signs", "uid", me.l("id"), "day", "", "streak", 0);
		if (d.equals(s.s("day")))
			return m("info", tx("signedAgain"), "runningDays", s.l("streak"));
		s.put("streak", yesterday.equals(s.s("day")) ? s.l("streak") + 1 : 1);
		s.put("day", d);
		M mb = memberOf(me.l("id"));
		if (mb != null && get("teams", mb.l("tid")) != null)
			addExp(get("teams", mb.l("tid")), me.l("id"), signExp(s.l("streak")), tx("signLog"), "sign");
		return m("info", tx("signed", s.l("streak")), "runningDays", s.l("streak"), "exp", signExp(s.l("streak")));
	}

	long signExp(long streak) {
		M c = m(seed.get("sign"));
		return streak >= c.l("afterDays") ? c.l("nextExp") : c.l("exp");
	}

	// ------------------------------------------------------------------ B

	M loginBody(M u) {
		return m("id", u.l("id"), "name", u.s("name"), "link", base + "/u/" + u.l("id"), "visited", u.l("visited"),
				"imageUrl", url(u.s("image")), "cover", url(u.s("cover")), "sex", u.s("sex"));
	}

	Object login(Req r) {
		M u;
		if (r.has("platformName")) {
			u = one("users", "platform", r.s("platformName"), "usid", r.s("usid"));
			if (u == null)
				u = add("users", "platform", r.s("platformName"), "usid", r.s("usid"), "name", r.s("userName", tx("anon")),
						"image", r.s("iconUrl"), "sex", "", "city", "", "intro", "", "cover", "");
		} else {
			u = one("users", "mobile", r.s("account").trim());
			if (u == null || u.s("mobile").isEmpty() || !u.s("pwd").equals(r.s("pwd")))
				throw new Fail(LOGIN_BAD, tx("badPwd"));
		}
		String p = newToken();
		sessions.put(p, u.l("id"));
		r.outHeaders.put("selbemex-passport", p);
		return loginBody(u);
	}

	static boolean validMobile(String m) {
		return m.matches("1\\d{10}");
	}

	Object check(Req r) {
		String mob = r.s("mobile").trim();
		if (!validMobile(mob))
			throw new Fail(MOBILE_BAD, tx("badMobile"));
		if (one("users", "mobile", mob) != null)
			throw new Fail(MOBILE_USED, tx("registered"));
		return null;
	}

	/** No SMS gateway: the code goes to stdout and to the file named by server.log. */
	Object sendSms(Req r) throws Exception {
		String mob = r.s("mobile").trim();
		if (!validMobile(mob))
			throw new Fail(MOBILE_BAD, tx("badMobile"));
		String code = String.format("%06d", rnd.nextInt(1000000));
		smsCodes.put(mob, code);
		String line = "SMS to " + mob + ": " + code;
		System.out.println(line);
		String log = System.getProperty("server.log");
		if (log != null && !log.isEmpty())
			try (FileWriter w = new FileWriter(log, true)) {
				w.write(line + "\n");
			}
		return null;
	}

	void checkCode(Req r, String mob, boolean needPwd) {
		if (!validMobile(mob))
			throw new Fail(MOBILE_BAD, tx("badMobile"));
		if (!r.s("code").trim().equals(smsCodes.get(mob)))
			throw new Fail(CODE_BAD, tx("badCode"));
		if (needPwd && r.s("pwd").isEmpty())
			throw new Fail(DENIED, tx("fail"));
	}

	/** Registers a new user; with a signed-in user's passport and no pwd it changes (binds) that user's mobile instead. */
	Object register(Req r) {
		String mob = r.s("mobile").trim();
		M me = r.s("pwd").isEmpty() ? meOpt(r) : null;
		checkCode(r, mob, me == null);
		M other = one("users", "mobile", mob);
		if (other != null && other != me)
			throw new Fail(MOBILE_USED, tx("registered"));
		smsCodes.remove(mob);
		if (me != null) {
			me.put("mobile", mob);
			return m("id", me.l("id"));
		}
		M u = add("users", "mobile", mob, "pwd", r.s("pwd"), "name", tx("newUser", mob.substring(7)), "sex", "", "city", "", "intro", "",
				"image", ((List<?>) seed.get("avatars")).get(0), "cover", "");
		notice(u.l("id"), 4, "system", tx("welcome"), null, null, 0);
		return m("id", u.l("id"));
	}

	/** A new password by SMS code; it ends the user's sessions. */
	Object reset(Req r) {
		String mob = r.s("mobile").trim();
		checkCode(r, mob, true);
		M u = one("users", "mobile", mob);
		if (u == null)
			throw new Fail(NOT_FOUND, tx("noUser"));
		smsCodes.remove(mob);
		u.put("pwd", r.s("pwd"));
		sessions.values().removeIf(id -> id == u.l("id"));
		return null;
	}

	// ------------------------------------------------------------------ C

	Object userInfo(Req r) {
		M me = meOpt(r);
		if (me == null && r.passport != null && !r.passport.trim().isEmpty())
			throw new Fail(SESSION, tx("login"));
		M u = need("users", r.l("id", meId(me)));
		if (u.l("id") != meId(me))
			u.put("visited", u.l("visited") + 1);
		M b = loginBody(u);
		b.putAll(m("selbemexAge", tx("ageDays", Math.max(1, (now() - u.l("time")) / DAY)), "city", u.s("city"), "birth", u.s("birthday"),
				"intro", u.s("intro"), "fansCount", fans(u.l("id")), "attention", me != null && follows(meId(me), u.l("id")) ? 1 : 0,
				"extend", m("address", u.s("address"), "birthday", u.s("birthday"), "mobile", u.s("mobile"), "qqNum", u.s("qqNum"), "realName", u.s("realName"))));
		M mb = memberOf(u.l("id"));
		M tm = mb == null ? null : get("teams", mb.l("tid"));
		if (tm != null)
			b.put("team", m("id", tm.l("id"), "name", tm.s("name"), "level", level(tm), "position", mb.l("position")));
		return b;
	}

	Object updateInfo(Req r) {
		M me = me(r);
		String[][] keys = { { "nickname", "name" }, { "birthday", "birthday" }, { "intro", "intro" }, { "name", "realName" },
				{ "mobile", "mobile" }, { "address", "address" }, { "qqNum", "qqNum" }, { "sex", "sex" } };
		for (String[] k : keys) {
			String v = r.s(k[0]).trim();
			M other = k[0].equals("mobile") ? one("users", "mobile", v) : null;
			if (r.q.containsKey(k[0]) && !(k[0].equals("nickname") && v.isEmpty())
					&& !(k[0].equals("mobile") && (!validMobile(v) || (other != null && other != me))))
				me.put(k[1], v);
		}
		return loginBody(me);
	}

	Object avatars(Req r) {
		List<Object> out = new ArrayList<>();
		for (Object a : cast2(seed.get("avatars")))
			out.add(m("imageUrl", url(a.toString()), "image", a.toString()));
		return out;
	}

	Object avatarDefault(Req r) {
		M me = me(r);
		if (!cast2(seed.get("avatars")).contains(r.s("image")))
			throw new Fail(NOT_FOUND, tx("notFound"));
		me.put("image", r.s("image"));
		return m("url", url(r.s("image")));
	}

	/** upload/avatar, upload/cover: multipart part "file". */
	Object upload(Req r, String key) {
		M me = me(r);
		Part p = r.files.containsKey("file") ? r.files.get("file") : r.files.isEmpty() ? null : r.files.values().iterator().next();
		if (p == null || p.data.length == 0)
			throw new Fail(DENIED, tx("fail"));
		String name = store(p, key + me.l("id") + "-");
		me.put(key, name);
		return m("url", url(name));
	}

	Object attention(Req r) {
		M me = me(r);
		M u = need("users", r.l("id", 0));
		if (u == me)
			throw new Fail(DENIED, tx("self"));
		M f = one("follows", "a", me.l("id"), "b", u.l("id"));
		if (r.i("action", 0) == 0 && f == null)
			add("follows", "a", me.l("id"), "b", u.l("id"));
		if (r.i("action", 0) == 1 && f != null)
			t("follows").remove(f);
		return m("fansCount", fans(u.l("id")));
	}

	Object support(Req r) {
		M me = me(r);
		M u = need("users", r.l("id", 0));
		M s = one("supports", "a", me.l("id"), "b", u.l("id"));
		if (r.i("action", 1) == 1 && s == null)
			add("supports", "a", me.l("id"), "b", u.l("id"));
		if (r.i("action", 1) == 0 && s != null)
			t("supports").remove(s);
		return m("support", where("supports", "b", u.l("id")).size());
	}

	Object report(Req r) {
		M me = me(r);
		need("users", r.l("id", 0));
		add("reports", "uid", me.l("id"), "target", r.l("id", 0), "type", r.i("type", 1));
		return null;
	}

	Object fansList(Req r) {
		List<M> us = new ArrayList<>();
		for (M f : sorted(where("follows", "b", r.l("id", 0)), "time", true))
			if (get("users", f.l("a")) != null)
				us.add(get("users", f.l("a")));
		return userList(us, r, 1);
	}

	Object followList(Req r) {
		List<M> us = new ArrayList<>();
		for (M f : sorted(where("follows", "a", r.l("id", 0)), "time", true))
			if (get("users", f.l("b")) != null)
				us.add(get("users", f.l("b")));
		return userList(us, r, 1);
	}

	Object daren(Req r) {
		List<M> us = new ArrayList<>(t("users"));
		if (r.i("sort", 1) == 1)
			us = sorted(us, "time", true);
		else
			us.sort((a, b) -> fans(b.l("id")) - fans(a.l("id")));
		return userList(us, r, 1);
	}

	Object recommend(Req r) {
		M me = meOpt(r);
		List<Object> out = new ArrayList<>();
		for (M u : t("users"))
			if (u.b("recommend"))
				out.add(m("id", u.l("id"), "name", u.s("name"), "fansCount", "" + fans(u.l("id")), "imageUrl", url(u.s("image")),
						"following", me != null && follows(meId(me), u.l("id"))));
		return out;
	}

	Object teachers(Req r) {
		M me = meOpt(r);
		List<Object> out = new ArrayList<>();
		for (M u : t("users"))
			if (u.b("teacher")) {
				List<Object> works = new ArrayList<>();
				String thumb = url(u.s("cover").isEmpty() ? u.s("image") : u.s("cover"));
				for (M v : sorted(where("videos", "uid", u.l("id"), "status", 1002), "time", true)) {
					works.add(m("id", v.l("id"), "title", v.s("title"), "imageUrl", url(v.s("image"))));
					if (works.size() == 1)
						thumb = url(v.s("image"));
				}
				out.add(m("detail", m("id", u.l("id"), "nick", u.s("name"), "fansCount", "" + fans(u.l("id")), "imageUrl", url(u.s("image"))),
						"summary", u.s("summary"), "attention", meId(me) == u.l("id") ? "-1" : me != null && follows(meId(me), u.l("id")) ? "1" : "0",
						"works", works, "thumb", thumb));
			}
		return m("results", out, "total", out.size());
	}

	// ------------------------------------------------------------------ D

	M videoItem(M v) {
		return m("type", "video", "title", v.s("title"), "subtitle", v.s("intro"), "thumb", url(v.s("image")), "link", url(v.s("file")),
				"detail", m("id", v.l("id"), "up_time", fmt(v.l("time")), "total_pv", v.l("play")));
	}

	M confItem(M c) {
		return m("type", "conference", "title", c.s("title"), "subtitle", c.s("city"), "thumb", url(c.s("image")), "link", base + "/c/" + c.l("id"),
				"detail", m("id", c.l("id"), "up_time", fmt(c.l("begin"))));
	}

	M userItem(M u) {
		return m("type", "user", "title", u.s("name"), "subtitle", u.s("intro"), "thumb", url(u.s("image")), "link", base + "/u/" + u.l("id"),
				"detail", m("id", u.l("id"), "up_time", fmt(u.l("time"))));
	}

	M liveItem(M l) {
		return m("type", "liveshow", "title", l.s("title"), "subtitle", "", "thumb", url(l.s("image")), "link", url(l.s("file")),
				"detail", m("id", l.l("sid"), "up_time", fmt(l.l("begin"))));
	}

	/** The items of a home box: way names the list (WV2PTL newest, WV2HOT most played, WV2CNF conferences, WV2USR users). */
	List<M> wayItems(String way, long cid) {
		List<M> out = new ArrayList<>();
		if (way.equals("WV2CNF")) {
			for (M c : sorted(t("conferences"), "begin", true))
				out.add(confItem(c));
		} else if (way.equals("WV2USR")) {
			for (M u : t("users"))
				if (u.b("recommend"))
					out.add(userItem(u));
		} else {
			for (M v : sorted(approvedVideos(), way.equals("WV2HOT") ? "play" : "time", true))
				if (inCat(v, cid))
					out.add(videoItem(v));
		}
		return out;
	}

	Object home(Req r) {
		M h = m(seed.get("home"));
		List<Object> slider = new ArrayList<>();
		for (Object o : cast2(h.get("slider"))) {
			M s = m(o);
			String type = s.s("type");
			M x = type.equals("video") ? get("videos", s.l("id")) : type.equals("conference") ? get("conferences", s.l("id"))
					: type.equals("user") ? get("users", s.l("id")) : type.equals("liveshow") ? one("live", "sid", s.l("id")) : s;
			if (x != null)
				slider.add(type.equals("video") ? videoItem(x) : type.equals("conference") ? confItem(x) : type.equals("user") ? userItem(x)
						: type.equals("liveshow") ? liveItem(x) : m("type", type, "title", s.s("title"), "thumb", url(s.s("image")), "link", s.s("link")));
		}
		List<Object> body = list(m("is_slider", true, "title", "", "results", slider));
		for (Object o : cast2(h.get("sections"))) {
			M s = m(o);
			M box = m("title", s.s("title"), "action", s.s("action"), "way", s.s("way"), "is_exchange", s.s("is_exchange"), "is_slider", false);
			if (s.containsKey("cid"))
				box.put("cid", s.s("cid"));
			box.put("results", page(wayItems(s.s("way"), s.l("cid")), 1, (int) s.l("size"), 1));
			body.add(box);
		}
		return body;
	}

	/** The exchange button (no cid: pages wrap around), and the more page / scroll loading (with cid). */
	Object exchange(Req r) {
		List<M> all = wayItems(r.s("way", "WV2PTL"), r.l("cid", 1362));
		int size = r.i("size", 6), tp = pages(all.size(), size), p = r.i("page", 1);
		if (!r.has("cid") && tp > 0)
			p = (p - 1) % tp + 1;
		return m("results", page(all, p, size, 1), "page", m("page", p, "size", size, "total", all.size(), "totalPage", tp));
	}

	Object exclusive(Req r) {
		List<Object> latest = new ArrayList<>(), programs = new ArrayList<>();
		for (M v : page(sorted(approvedVideos(), "time", true), 1, 5, 1))
			latest.add(m("id", v.l("id"), "title", v.s("title"), "imageUrl", url(v.s("image"))));
		for (Object o : cast2(seed.get("programs"))) {
			M p = m(o);
			String thumb = "";
			for (M v : sorted(approvedVideos(), "time", true))
				if (inCat(v, p.l("id")) && thumb.isEmpty())
					thumb = url(v.s("image"));
			programs.add(m("detail", m("id", p.l("id")), "title", p.s("title"), "subtitle", p.s("subtitle"), "thumb", thumb));
		}
		return m("latestVideos", latest, "programs", programs);
	}

	M videoPage(List<M> vs, int page, int size, int base) {
		return m("totalCount", vs.size(), "totalPage", pages(vs.size(), size), "page", page, "resources", vsums(page(vs, page, size, base)));
	}

	Object byType(Req r) {
		List<M> vs = new ArrayList<>();
		for (M v : sorted(approvedVideos(), "hot".equals(r.s("orderby")) ? "play" : "time", true))
			if (inCat(v, r.l("category", 1362)))
				vs.add(v);
		return videoPage(vs, r.i("page", 1), r.i("size", 20), 1);
	}

	Object byKeywords(Req r) {
		String k = r.s("keywords").trim().toLowerCase();
		List<M> vs = new ArrayList<>();
		for (M v : sorted(approvedVideos(), r.has("sort") ? "time" : "play", true))
			if (inCat(v, r.l("category", 1362)) && (k.isEmpty() || (v.s("title") + " " + v.s("intro") + " " + v.s("tags")).toLowerCase().contains(k)))
				vs.add(v);
		return videoPage(vs, r.i("page", 1), r.i("size", 15), 1);
	}

	/** Filters p<rootId>=<leafId> (any number of them). */
	Object byProp(Req r) {
		List<M> vs = new ArrayList<>();
		next: for (M v : sorted(approvedVideos(), "time", true)) {
			for (Map.Entry<String, String> e : r.q.entrySet())
				if (e.getKey().matches("p\\d+") && !e.getValue().isEmpty() && !e.getValue().equals("001") && !inCat(v, r.l(e.getKey(), 0)))
					continue next;
			vs.add(v);
		}
		return videoPage(vs, r.i("index", 1), r.i("size", 10), 1);
	}

	Object musicList(String key) {
		List<Object> recs = new ArrayList<>();
		for (M x : sorted(t("music"), key, true))
			recs.add(m("id", x.l("id"), "name", x.s("name"), "url", url(x.s("file")), "plays", x.l("plays")));
		return m("records", recs, "total", recs.size());
	}

	Object byMusic(Req r) {
		String name = r.s("name").trim();
		List<M> vs = new ArrayList<>();
		for (M v : sorted(approvedVideos(), "time", true)) {
			M mu = get("music", v.l("music"));
			if (mu != null && (r.has("id") ? mu.l("id") == r.l("id", 0) : !name.isEmpty() && mu.s("name").contains(name)))
				vs.add(v);
		}
		return videoPage(vs, r.i("page", 1), r.i("size", 20), 1);
	}

	// ------------------------------------------------------------------ E

	M visibleVideo(Req r, long id) {
		M v = need("videos", id);
		if (!approved(v) && v.l("uid") != meId(meOpt(r)))
			throw new Fail(NOT_FOUND, tx("notFound"));
		return v;
	}

	Object videoDetail(Req r) {
		M v = visibleVideo(r, r.l("id", 0));
		M b = vsum(v);
		M mu = get("music", v.l("music"));
		if (mu != null)
			b.put("musics", list(m("id", mu.l("id"), "name", mu.s("name"), "url", url(mu.s("file")))));
		return b;
	}

	@SuppressWarnings("unchecked")
	Object related(Req r) {
		M v = visibleVideo(r, r.l("id", 0));
		List<M> vs = new ArrayList<>(), rest = new ArrayList<>();
		for (M x : sorted(approvedVideos(), "play", true)) {
			if (x == v)
				continue;
			boolean shared = false;
			for (Object c : (List<Object>) v.getOrDefault("cats", new ArrayList<>()))
				shared |= inCat(x, ((Number) c).longValue());
			(shared ? vs : rest).add(x);
		}
		vs.addAll(rest);
		vs = page(vs, 1, 15, 1);
		return m("total", vs.size(), "resources", vsums(vs));
	}

	/** f_hls and dl: top-level {url, t}; the client fetches url + "?" + t. */
	Object stream(Req r, boolean download) {
		M v = get("videos", r.l("_id", 0));
		if (v == null)
			return new Top(m("code", NOT_FOUND, "msg", tx("notFound")));
		if (download) {
			v.put("download", v.l("download") + 1);
			event(meOpt(r), 4, 1, v.l("id"));
		}
		return new Top(m("url", url(v.s("file")), "t", "t=" + r.s("t"), "code", OK));
	}

	Object isLike(Req r) {
		M me = me(r);
		long id = r.l("id", 0);
		return m("store", one("stores", "uid", me.l("id"), "vid", id) != null, "digg", one("diggs", "uid", me.l("id"), "vid", id, "opt", 1) != null,
				"bury", one("diggs", "uid", me.l("id"), "vid", id, "opt", 0) != null);
	}

	Object viewCreate(Req r) {
		M me = me(r);
		M v = visibleVideo(r, r.l("vid", 0));
		M h = one("views", "uid", me.l("id"), "vid", v.l("id"));
		if (h == null)
			h = add("views", "uid", me.l("id"), "vid", v.l("id"), "vt", 0);
		h.put("vt", Math.max(0, Math.min(100, r.i("vt", 0))));
		h.put("time", now());
		M mu = get("music", v.l("music"));
		if (r.i("vt", 0) == 0) {
			v.put("play", v.l("play") + 1);
			if (mu != null)
				mu.put("plays", mu.l("plays") + 1);
		}
		return null;
	}

	/** video/support: opt 1 digg, otherwise bury; anonymous diggs only count. */
	Object digg(Req r) {
		M me = meOpt(r);
		M v = visibleVideo(r, r.l("resource_id", 0));
		int opt = r.i("opt", 1) == 1 ? 1 : 0;
		String key = opt == 1 ? "digg" : "bury";
		if (me != null) {
			if (one("diggs", "uid", me.l("id"), "vid", v.l("id"), "opt", opt) != null)
				return m(key, v.l(key));
			add("diggs", "uid", me.l("id"), "vid", v.l("id"), "opt", opt);
		}
		v.put(key, v.l(key) + 1);
		if (opt == 1)
			event(me, 2, 1, v.l("id"));
		return m(key, v.l(key));
	}

	Object storeCreate(Req r) {
		M me = me(r);
		M v = visibleVideo(r, r.l("videoId", 0));
		M s = one("stores", "uid", me.l("id"), "vid", v.l("id"));
		return m("id", (s == null ? add("stores", "uid", me.l("id"), "vid", v.l("id")) : s).l("id"));
	}

	Object teamVideoAdd(Req r) {
		M me = me(r);
		M tm = leaderTeam(me);
		M v = visibleVideo(r, r.l("vid", 0));
		M x = one("teamVideos", "tid", tm.l("id"), "vid", v.l("id"));
		return m("id", (x == null ? add("teamVideos", "tid", tm.l("id"), "vid", v.l("id")) : x).l("id"));
	}

	// ------------------------------------------------------------------ F

	M comment(M c, M me) {
		M u = get("users", c.l("uid"));
		return m("id", c.l("id"), "support", c.l("support"), "hasSupport", "" + (me != null && one("likes", "uid", meId(me), "cid", c.l("id")) != null),
				"source", c.s("source").isEmpty() ? "null" : c.s("source"), "content", c.s("content"), "published", fmt(c.l("time")), "user", userRef(u));
	}

	Object comments(Req r) {
		M me = meOpt(r);
		List<M> all = sorted(where("comments", "type", r.i("commentType", 1000), "rid", r.l("resourceId", 0)), "time", true);
		int size = r.i("size", 10), p = r.i("page", 1);
		List<Object> list = new ArrayList<>(), hot = new ArrayList<>();
		for (M c : page(all, p, size, 1))
			list.add(comment(c, me));
		if (p <= 1)
			for (M c : sorted(all, "support", true))
				if (c.l("support") > 0 && hot.size() < 3)
					hot.add(comment(c, me));
		M b = m("total", all.size(), "totalPage", pages(all.size(), size), "comments", list);
		if (!hot.isEmpty())
			b.put("hot", hot);
		return b;
	}

	Object commentCreate(Req r) {
		M me = me(r);
		int type = r.i("commentType", 1000);
		long rid = r.l("resourceId", 0);
		String content = r.s("content").trim();
		if (content.isEmpty())
			throw new Fail(DENIED, tx("fail"));
		M v = type == 1000 ? visibleVideo(r, rid) : null;
		M c = add("comments", "type", type, "rid", rid, "uid", me.l("id"), "content", content, "source", r.s("source", "android"), "support", 0);
		if (type == 1000) {
			event(me, 1, 1, rid);
			if (v.l("uid") != me.l("id"))
				notice(v.l("uid"), 2, "comment", tx("commentOn", content), srcUser(me), targetVideo(v), c.l("id"));
		}
		return m("id", c.l("id"));
	}

	Object commentLike(Req r) {
		M me = me(r);
		M c = need("comments", r.l("id", 0));
		if (one("likes", "uid", me.l("id"), "cid", c.l("id")) == null) {
			add("likes", "uid", me.l("id"), "cid", c.l("id"));
			c.put("support", c.l("support") + 1);
		}
		return m("support", c.l("support"));
	}

	// ------------------------------------------------------------------ G

	Object myView(Req r) {
		M me = me(r);
		List<M> all = sorted(where("views", "uid", me.l("id")), "time", true);
		List<Object> recs = new ArrayList<>();
		for (M h : page(all, r.i("currentPage", 1), r.i("pagesize", 10), 1)) {
			M v = get("videos", h.l("vid"));
			if (v != null)
				recs.add(m("id", h.l("id"), "vid", v.l("id"), "vt", h.l("vt"), "tt", v.l("playTime"), "click", v.l("play"),
						"imageUrl", url(v.s("image")), "ct", fmt(h.l("time")), "vtitle", v.s("title")));
		}
		return m("total", all.size(), "records", recs);
	}

	Object viewDelete(Req r) {
		M me = me(r);
		for (String id : r.s("ids").split(","))
			if (!id.trim().isEmpty())
				t("views").removeAll(where("views", "id", id.trim(), "uid", me.l("id")));
		return null;
	}

	Object myStore(Req r) {
		M me = me(r);
		List<M> all = sorted(where("stores", "uid", me.l("id")), "time", true);
		List<Object> recs = new ArrayList<>();
		for (M s : page(all, r.i("currentPage", 1), r.i("pagesize", 10), 1)) {
			M v = get("videos", s.l("vid"));
			if (v != null)
				recs.add(m("id", s.l("id"), "videoId", v.l("id"), "video", vsum(v)));
		}
		return m("total", all.size(), "records", recs);
	}

	Object storeDelete(Req r) {
		M me = me(r);
		if (r.has("id"))
			t("stores").removeAll(where("stores", "id", r.s("id").trim(), "uid", me.l("id")));
		for (String vid : r.s("ids").split(","))
			if (!vid.trim().isEmpty())
				t("stores").removeAll(where("stores", "vid", vid.trim(), "uid", me.l("id")));
		return null;
	}

	Object myVideo(Req r) {
		M me = me(r);
		List<M> all = new ArrayList<>();
		for (M v : sorted(where("videos", "uid", me.l("id")), "time", true))
			if (r.i("status", 0) == 0 || v.l("status") == r.i("status", 0))
				all.add(v);
		return m("total", all.size(), "records", vsums(page(all, r.i("currentPage", 1), r.i("pageSize", 10), 1)));
	}

	Object byUser(Req r) {
		List<M> all = sorted(where("videos", "uid", r.l("uid", 0), "status", 1002), "time", true);
		return m("total", all.size(), "records", vsums(page(all, r.i("currentPage", 1), r.i("pageSize", 10), 1)));
	}

	// ------------------------------------------------------------------ H

	/** The feed (0-based pages; id = the newest id the client has seen, as the anchor). */
	Object square(Req r, M me) {
		long anchor = r.l("id", 0);
		List<M> all = new ArrayList<>();
		for (M e : sorted(t("square"), "id", true)) {
			M v = get("videos", e.l("obj"));
			if (approved(v) && get("users", e.l("uid")) != null && (anchor <= 0 || e.l("id") <= anchor)
					&& (me == null || follows(me.l("id"), e.l("uid"))))
				all.add(e);
		}
		int size = r.i("size", 10);
		List<Object> recs = new ArrayList<>();
		for (M e : page(all, r.i("page", 0), size, 0)) {
			M v = get("videos", e.l("obj"));
			recs.add(m("id", e.l("id"), "user", userRef(get("users", e.l("uid"))), "obj", m("id", v.l("id"), "title", v.s("title"), "click", v.l("play"),
					"playTime", v.l("playTime"), "imageUrl", url(v.s("image"))), "objOptType", e.l("opt"), "objCatalog", e.l("catalog"),
					"pubDate", e.l("time"), "supportCount", v.l("digg"), "commentCount", commentCount(v)));
		}
		return m("total", all.size(), "totalPage", pages(all.size(), size), "records", recs);
	}

	// ------------------------------------------------------------------ I

	int confStatus(M c) {
		long now = now();
		return now < c.l("begin") ? 2 : now > c.l("end") ? 3 : 1;
	}

	M conf(M c, M me) {
		M a = get("users", c.l("applicant"));
		return m("id", c.l("id"), "title", c.s("title"), "categoryName", c.s("categoryName"), "imageUrl", url(c.s("image")), "intro", c.s("intro"),
				"city", c.s("city"), "begin", c.l("begin"), "end", c.l("end"), "status", confStatus(c), "videoId", c.l("video"),
				"videoCount", where("confVideos", "cid", c.l("id")).size(), "teamCount", where("participants", "cid", c.l("id")).size(),
				"statusWithUser", me != null && one("participants", "cid", c.l("id"), "uid", meId(me)) != null ? "1" : "0",
				"applicant", a == null ? null : m("id", a.l("id"), "name", a.s("name")));
	}

	Object confPage(List<M> cs, Req r, M me, int base) {
		int size = r.i("size", 10);
		List<Object> recs = new ArrayList<>();
		for (M c : page(cs, r.i("page", base), size, base))
			recs.add(conf(c, me));
		return m("total", cs.size(), "totalPage", pages(cs.size(), size), "records", recs);
	}

	Object confActivity(Req r) {
		return confPage(sorted(t("conferences"), "begin", true), r, meOpt(r), 0);
	}

	Object confDetail(Req r) {
		return conf(need("conferences", r.l("id", 0)), meOpt(r));
	}

	Object confList(Req r) {
		String kw = r.s("kw").trim();
		List<M> cs = new ArrayList<>();
		for (M c : sorted(t("conferences"), "begin", true))
			if ((kw.isEmpty() || c.s("title").contains(kw) || c.s("city").contains(kw))
					&& (!r.s("status").matches("[123]") || confStatus(c) == r.i("status", 0)))
				cs.add(c);
		return confPage(cs, r, meOpt(r), 1);
	}

	Object confMyJoin(Req r) {
		M me = me(r);
		List<M> cs = new ArrayList<>();
		for (M p : sorted(where("participants", "uid", me.l("id")), "time", true))
			if (get("conferences", p.l("cid")) != null)
				cs.add(get("conferences", p.l("cid")));
		return confPage(cs, r, me, 1);
	}

	Object confSign(Req r) {
		M me = me(r);
		M c = need("conferences", r.l("id", 0));
		if (one("participants", "cid", c.l("id"), "uid", me.l("id")) == null)
			add("participants", "cid", c.l("id"), "uid", me.l("id"));
		return conf(c, me);
	}

	Object confMyVideo(Req r) {
		M me = me(r);
		List<M> vs = sorted(where("videos", "uid", me.l("id"), "status", 1002), "time", true);
		int size = r.i("size", 10);
		List<Object> out = new ArrayList<>();
		for (M v : page(vs, r.i("page", 1), size, 1)) {
			boolean in = r.has("id") ? one("confVideos", "cid", r.l("id", 0), "vid", v.l("id")) != null : one("confVideos", "vid", v.l("id")) != null;
			out.add(m("id", v.l("id"), "imageUrl", url(v.s("image")), "title", v.s("title"), "isEnlist", "" + in));
		}
		return m("pageTotal", pages(vs.size(), size), "total", vs.size(), "videos", out);
	}

	Object confAdd(Req r, String ids) {
		M me = me(r);
		M c = need("conferences", r.l("id", 0));
		for (String id : ids.split(",")) {
			M v = id.trim().isEmpty() ? null : get("videos", Long.parseLong(id.trim()));
			if (v != null && v.l("uid") == me.l("id") && one("confVideos", "cid", c.l("id"), "vid", v.l("id")) == null)
				add("confVideos", "cid", c.l("id"), "vid", v.l("id"), "uid", me.l("id"));
		}
		return m("videoCount", where("confVideos", "cid", c.l("id")).size());
	}

	Object confVideos(Req r) {
		List<M> all = sorted(where("confVideos", "cid", r.l("id", 0)), "time", true);
		int size = r.i("size", 10);
		List<Object> recs = new ArrayList<>();
		for (M x : page(all, r.i("page", 1), size, 1)) {
			M v = get("videos", x.l("vid"));
			if (v != null)
				recs.add(m("videoId", v.l("id"), "clickNum", v.l("play"), "imageUrl", url(v.s("image")), "addDate", fmt(x.l("time")),
						"tt", v.l("playTime"), "status", v.l("status"), "title", v.s("title")));
		}
		return m("total", all.size(), "totalPage", pages(all.size(), size), "records", recs);
	}

	Object confPeople(Req r) {
		List<M> us = new ArrayList<>();
		for (M p : sorted(where("participants", "cid", r.l("id", 0)), "time", true))
			if (get("users", p.l("uid")) != null)
				us.add(get("users", p.l("uid")));
		return userList(us, r, 1);
	}

	// ------------------------------------------------------------------ J

	Object liveProgram(Req r) {
		List<Object> out = new ArrayList<>();
		for (M l : t("live")) {
			List<Object> signers = new ArrayList<>(), wins = new ArrayList<>();
			for (M s : sorted(where("liveSigns", "sid", l.l("sid")), "time", true))
				signers.add(m("imageUrl", userRef(get("users", s.l("uid"))).get("imageUrl")));
			for (M w : where("liveWins", "sid", l.l("sid")))
				wins.add(m("imageUrl", userRef(get("users", w.l("uid"))).get("imageUrl"), "award", w.s("award")));
			out.add(m("sid", l.l("sid"), "title", l.s("title"), "liveUrl", url(l.s("file")), "url", url(l.s("file")), "imageUrl", url(l.s("image")),
					"isLive", l.s("isLive"), "begin", l.l("begin"), "items", l.get("items"), "latestSigners", signers, "winInfos", wins));
		}
		return out;
	}

	Object liveSign(Req r) {
		M me = me(r);
		M l = one("live", "sid", r.l("sid", 0));
		if (l == null)
			throw new Fail(NOT_FOUND, tx("notFound"));
		if (one("liveSigns", "sid", l.l("sid"), "uid", me.l("id")) == null)
			add("liveSigns", "sid", l.l("sid"), "uid", me.l("id"), "type", r.i("type", 1));
		return msg(r, tx("signedLive"), null);
	}

	Object liveWin(Req r) {
		M me = me(r);
		List<Object> recs = new ArrayList<>();
		for (M w : where("liveWins", "sid", r.l("sid", 0), "uid", me.l("id")))
			recs.add(m("round", m("award", w.s("award"), "remark", w.s("remark"))));
		return m("total", recs.size(), "records", recs);
	}

	// ------------------------------------------------------------------ K

	int unread(M me, int group) {
		int n = 0;
		for (M x : where("notices", "uid", me.l("id")))
			if (!x.b("read") && (group == 0 || x.l("group") == group))
				n++;
		return n;
	}

	/** Five groups, in the order the client shows them: video, comment, review, system, team. */
	Object noticeGroups(Req r) {
		M me = me(r);
		List<Object> recs = new ArrayList<>();
		List<Object> names = cast2(text.get("groups"));
		for (int g = 1; g <= 5; g++)
			recs.add(m("id", g, "name", names.get(g - 1), "iconUrl", "", "bubblesCount", unread(me, g)));
		return m("total", unread(me, 0), "records", recs);
	}

	Object noticeList(Req r) {
		M me = me(r);
		List<M> all = sorted(where("notices", "uid", me.l("id"), "group", r.l("groupId", 0)), "time", true);
		List<Object> recs = new ArrayList<>();
		for (M n : page(all, r.i("page", 1), r.i("size", 10), 1)) {
			n.put("read", true);
			M x = m("id", n.l("id"), "type", n.s("type"), "content", n.s("content"), "createTime", fmt(n.l("time")), "source", n.get("source"));
			if (n.get("target") != null)
				x.put("target", n.get("target"));
			recs.add(x);
		}
		return m("total", all.size(), "totalPage", pages(all.size(), r.i("size", 10)), "records", recs);
	}

	Object noticeDelete(Req r) {
		M me = me(r);
		for (String id : r.s("ids").split(","))
			if (!id.trim().isEmpty())
				t("notices").removeAll(where("notices", "id", id.trim(), "uid", me.l("id")));
		return null;
	}

	// ------------------------------------------------------------------ L

	Object isInTeam(Req r) {
		M me = me(r);
		M mb = memberOf(me.l("id"));
		M tm = mb == null ? null : get("teams", mb.l("tid"));
		if (tm == null)
			return m("inTeam", false, "info", m("position", -1, "team", m("id", "0")));
		return m("inTeam", true, "info", m("position", mb.l("position"), "team", m("id", tm.l("id"), "name", tm.s("name"), "level", level(tm))));
	}

	M teamRec(M tm, double lat, double lon) {
		M ld = get("users", tm.l("leader"));
		return m("id", tm.l("id"), "avatar", url(tm.s("avatar")), "name", tm.s("name"), "memberCount", where("members", "tid", tm.l("id")).size(),
				"leaderId", tm.l("leader"), "leaderName", ld == null ? "" : ld.s("name"), "isRecommend", tm.b("recommend") ? "1" : "0",
				"distance", dist(tm, lat, lon), "square", tm.s("square"), "exp", tm.l("exp"), "level", level(tm), "levelName", tx("level", level(tm)));
	}

	Object teamRank(Req r) {
		M me = meOpt(r);
		List<Object> recs = new ArrayList<>();
		for (M tm : sorted(t("teams"), "exp", true))
			recs.add(teamRec(tm, me == null ? Double.NaN : me.d("lat"), me == null ? Double.NaN : me.d("lon")));
		return m("total", recs.size(), "totalPage", 1, "records", recs);
	}

	Object teamDetail(Req r) {
		M me = meOpt(r);
		M tm = team(r.l("tid", 0));
		M b = teamRec(tm, me == null ? Double.NaN : me.d("lat"), me == null ? Double.NaN : me.d("lon"));
		List<M> bs = sorted(where("bulletins", "tid", tm.l("id")), "time", true);
		List<Object> ms = new ArrayList<>();
		for (M x : where("missions", "tid", tm.l("id")))
			ms.add(mission(tm, x));
		M mb = me == null ? null : memberOf(meId(me));
		b.putAll(m("latestBulletin", bs.isEmpty() ? "" : bs.get(0).s("content"), "missionList", ms,
				"position", mb != null && mb.l("tid") == tm.l("id") ? mb.l("position") : -1));
		return b;
	}

	void teamFields(Req r, M tm) {
		if (r.has("name"))
			tm.put("name", r.s("name").trim());
		if (r.q.containsKey("square"))
			tm.put("square", r.s("square").trim());
		if (!Double.isNaN(r.d("lat")) && !Double.isNaN(r.d("lon"))) {
			tm.put("lat", r.d("lat"));
			tm.put("lon", r.d("lon"));
		}
		Part p = r.files.containsKey("image") ? r.files.get("image") : r.files.isEmpty() ? null : r.files.values().iterator().next();
		if (p != null && p.data.length > 0)
			tm.put("avatar", store(p, "team"));
	}

	Object teamCreate(Req r) {
		M me = me(r);
		if (memberOf(me.l("id")) != null)
			throw new Fail(DENIED, tx("inTeam"));
		if (r.s("name").trim().isEmpty())
			throw new Fail(DENIED, tx("needName"));
		M tm = add("teams", "name", "", "avatar", "team1.png", "square", "", "leader", me.l("id"), "exp", 0, "recommend", false);
		teamFields(r, tm);
		add("members", "tid", tm.l("id"), "uid", me.l("id"), "position", 1, "remark", "");
		addMissions(tm);
		t("requests").removeAll(where("requests", "uid", me.l("id")));
		return m("id", tm.l("id"));
	}

	Object teamModify(Req r) {
		M tm = leaderTeam(me(r));
		teamFields(r, tm);
		return m("id", tm.l("id"));
	}

	Object teamDissolve(Req r) {
		M me = me(r);
		M tm = leaderTeam(me);
		long tid = tm.l("id");
		for (M mb : where("members", "tid", tid))
			if (mb.l("uid") != me.l("id"))
				notice(mb.l("uid"), 5, "13", tx("dissolved", tm.s("name")), srcUser(me), null, tid);
		for (String tn : new String[] { "members", "requests", "teamVideos", "bulletins", "missions", "expLog" })
			t(tn).removeAll(where(tn, "tid", tid));
		t("teams").remove(tm);
		return null;
	}

	Object teamLeave(Req r) {
		M me = me(r);
		M mb = memberOf(me.l("id"));
		if (mb == null)
			throw new Fail(DENIED, tx("notInTeam"));
		if (mb.l("position") == 1)
			throw new Fail(DENIED, tx("leaderLeave"));
		t("members").remove(mb);
		return null;
	}

	Object teamJoin(Req r) {
		M me = me(r);
		M tm = team(r.l("tid", 0));
		if (memberOf(me.l("id")) != null)
			throw new Fail(DENIED, tx("inTeam"));
		if (one("requests", "tid", tm.l("id"), "uid", me.l("id")) == null) {
			M q = add("requests", "tid", tm.l("id"), "uid", me.l("id"));
			notice(tm.l("leader"), 5, "12", tx("joinReq", me.s("name"), tm.s("name")), srcUser(me), null, q.l("id"));
		}
		return msg(r, tx("applied"), null);
	}

	/** mid is the id of the join-request notice (type 12) the leader got. */
	Object teamAccept(Req r) {
		M me = me(r);
		M n = one("notices", "id", r.l("mid", 0), "uid", me.l("id"), "type", "12");
		M q = n == null ? null : get("requests", n.l("ref"));
		if (q == null)
			throw new Fail(NOT_FOUND, tx("notFound"));
		M tm = team(q.l("tid"));
		if (tm.l("leader") != me.l("id"))
			throw new Fail(DENIED, tx("notLeader"));
		t("requests").remove(q);
		if (memberOf(q.l("uid")) != null)
			throw new Fail(DENIED, tx("inTeam"));
		add("members", "tid", tm.l("id"), "uid", q.l("uid"), "position", 0, "remark", "");
		t("requests").removeAll(where("requests", "uid", q.l("uid")));
		notice(q.l("uid"), 5, "13", tx("joinOk", tm.s("name")), srcUser(me), null, tm.l("id"));
		return msg(r, tx("accepted"), null);
	}

	Object missionDetail(Req r) {
		M me = me(r);
		M tm = team(r.l("id", 0));
		List<Object> ms = new ArrayList<>();
		for (M x : where("missions", "tid", tm.l("id")))
			ms.add(mission(tm, x));
		M s = one("signs", "uid", me.l("id"));
		long streak = s == null || !(s.s("day").equals(day(now())) || s.s("day").equals(day(now() - DAY))) ? 0 : s.l("streak");
		M sc = m(seed.get("sign")), uc = m(seed.get("upload"));
		long mine = 0, uploads = 0;
		for (M x : where("expLog", "tid", tm.l("id"), "uid", me.l("id"))) {
			mine += x.l("exp");
			if (x.s("kind").equals("upload") && day(x.l("time")).equals(day(now())))
				uploads++;
		}
		return m("teamMission", ms, "signInfo", m("runningDays", streak, "currentSignExp", signExp(Math.max(1, streak)), "afterDays", sc.l("afterDays"),
				"nextSignExp", sc.l("nextExp")), "uploadInfo", m("videoCountToday", uploads, "expPerVideo", uc.l("expPerVideo"), "maxCount", uc.l("maxCount")),
				"helpUrl", base + "/files/mission-help.html", "contribution", mine);
	}

	Object expLog(Req r) {
		M me = me(r);
		List<M> all = sorted(where("expLog", "tid", r.l("id", 0), "uid", me.l("id")), "time", true);
		int size = r.i("size", 20);
		List<Object> recs = new ArrayList<>();
		for (M x : page(all, r.i("page", 0), size, 0))
			recs.add(m("createDate", x.l("time"), "logNote", x.s("note"), "expResult", x.l("exp")));
		return m("total", all.size(), "totalPage", pages(all.size(), size), "records", recs);
	}

	Object bulletins(Req r) {
		me(r);
		List<M> all = sorted(where("bulletins", "tid", r.l("tid", 0)), "time", true);
		int size = r.i("pageSize", 10);
		List<Object> recs = new ArrayList<>();
		for (M b : page(all, r.i("page", 1), size, 1))
			recs.add(m("id", b.l("id"), "context", b.s("content"), "issuerName", userRef(get("users", b.l("uid"))).get("name"), "issueTime", b.l("time")));
		return m("total", all.size(), "totalPage", pages(all.size(), size), "records", recs);
	}

	Object bulletinCreate(Req r) {
		M me = me(r);
		M tm = leaderTeam(me);
		if (r.has("tid") && r.l("tid", 0) != tm.l("id"))
			throw new Fail(DENIED, tx("notLeader"));
		String content = r.s("content").trim();
		if (content.isEmpty())
			throw new Fail(DENIED, tx("fail"));
		M b = add("bulletins", "tid", tm.l("id"), "uid", me.l("id"), "content", content);
		for (M mb : where("members", "tid", tm.l("id")))
			if (mb.l("uid") != me.l("id"))
				notice(mb.l("uid"), 5, "13", tx("bulletin", content), srcUser(me), null, b.l("id"));
		return m("id", b.l("id"));
	}

	Object bulletinDelete(Req r) {
		M tm = leaderTeam(me(r));
		M b = one("bulletins", "id", r.l("id", 0), "tid", tm.l("id"));
		if (b == null)
			throw new Fail(NOT_FOUND, tx("notFound"));
		t("bulletins").remove(b);
		return null;
	}

	// DanceService lists: {total, totalPage, records}, pages from 1

	static M dsPage(List<Object> all, Req r) {
		int size = r.i("size", 10);
		return m("total", all.size(), "totalPage", pages(all.size(), size), "records", page(all, r.i("page", 1), size, 1));
	}

	Object teamVideos(Req r) {
		List<Object> all = new ArrayList<>();
		for (M x : sorted(where("teamVideos", "tid", r.l("tid", 0)), "time", true)) {
			M v = get("videos", x.l("vid"));
			if (v != null)
				all.add(m("id", x.l("id"), "videoId", v.l("id"), "title", v.s("title"), "click", v.l("play"), "playTime", v.l("playTime"),
						"changeTime", fmt(x.l("time")), "imageUrl", url(v.s("image"))));
		}
		return dsPage(all, r);
	}

	Object teamMembers(Req r) {
		List<Object> all = new ArrayList<>();
		List<M> ms = where("members", "tid", r.l("tid", 0));
		ms.sort((a, b) -> Long.compare(b.l("position"), a.l("position")));
		for (M mb : ms) {
			M u = get("users", mb.l("uid"));
			if (u != null)
				all.add(m("id", u.l("id"), "mid", mb.l("id"), "name", u.s("name"), "imageUrl", url(u.s("image")), "position", mb.l("position"),
						"remark", mb.s("remark")));
		}
		return dsPage(all, r);
	}

	Object teamSearch(Req r) {
		M me = meOpt(r);
		double lat = r.d("lat"), lon = r.d("lon");
		if ((Double.isNaN(lat) || Double.isNaN(lon)) && me != null) {
			lat = me.d("lat");
			lon = me.d("lon");
		}
		String k = r.s("keywords").trim();
		List<M> ts = new ArrayList<>();
		for (M tm : sorted(t("teams"), "exp", true)) {
			M ld = get("users", tm.l("leader"));
			if (k.isEmpty() || tm.s("name").contains(k) || tm.s("square").contains(k) || (ld != null && ld.s("name").contains(k)))
				ts.add(tm);
		}
		final double la = lat, lo = lon;
		if (!Double.isNaN(lat) && !Double.isNaN(lon))
			ts.sort(Comparator.comparingDouble(tm -> Double.isNaN(tm.d("lat")) ? Double.MAX_VALUE : distance(la, lo, tm.d("lat"), tm.d("lon"))));
		List<Object> all = new ArrayList<>();
		for (M tm : ts)
			all.add(teamRec(tm, lat, lon));
		return dsPage(all, r);
	}

	Object teamVideoDelete(Req r) {
		M tm = leaderTeam(me(r));
		M x = one("teamVideos", "id", r.l("id", 0), "tid", tm.l("id"));
		if (x == null)
			throw new Fail(NOT_FOUND, tx("notFound"));
		t("teamVideos").remove(x);
		return null;
	}

	Object teamKick(Req r) {
		M me = me(r);
		M tm = leaderTeam(me);
		if (r.l("uid", 0) == me.l("id"))
			throw new Fail(DENIED, tx("self"));
		M mb = one("members", "tid", tm.l("id"), "uid", r.l("uid", 0));
		if (mb == null)
			throw new Fail(NOT_FOUND, tx("notFound"));
		t("members").remove(mb);
		notice(mb.l("uid"), 5, "13", tx("kicked", tm.s("name")), srcUser(me), null, tm.l("id"));
		return null;
	}

	Object teamRemark(Req r) {
		M tm = leaderTeam(me(r));
		M mb = one("members", "id", r.l("mid", 0), "tid", tm.l("id"));
		if (mb == null)
			throw new Fail(NOT_FOUND, tx("notFound"));
		mb.put("remark", r.s("remark").trim());
		return null;
	}

	// ------------------------------------------------------------------ M

	/** tk.action: top-level {token, uploadURL}. */
	Object uploadToken(Req r) {
		M me = meOpt(r);
		if (me == null)
			return new Top(m("code", SESSION, "msg", tx("login")));
		String tok = newToken();
		add("uploadSessions", "token", tok, "uid", me.l("id"), "name", r.s("name"), "size", r.l("size", 0));
		upBuffers.put(tok, new ByteArrayOutputStream());
		return new Top(m("token", tok, "uploadURL", base + "/upload/video"));
	}

	/**
	 * GET: {start: bytes received}; POST ?token&start with the raw bytes as body: appends, {start, path when complete}.
	 * An unknown token answers without "start", so MyTask stops instead of posting the same offset forever.
	 */
	Object uploadVideo(Req r) {
		M s = one("uploadSessions", "token", r.s("token"));
		if (s == null)
			return new Top(m("error", "token"));
		ByteArrayOutputStream buf = upBuffers.get(s.s("token"));
		if ("POST".equals(r.method) && r.l("start", -1) == buf.size() && !s.containsKey("path")) {
			buf.write(r.body, 0, (int) Math.min(r.body.length, Math.max(0, s.l("size") - buf.size())));
			if (buf.size() >= s.l("size")) {
				Part p = new Part();
				p.filename = s.s("name").contains(".") ? s.s("name") : s.s("name") + ".mp4";
				p.data = buf.toByteArray();
				s.put("path", store(p, "video"));
			}
		}
		M out = m("start", buf.size(), "size", s.l("size"));
		if (s.containsKey("path"))
			out.put("path", s.s("path"));
		return new Top(out);
	}

	static long seconds(String t) {
		long n = 0;
		try {
			for (String p : t.trim().split(":"))
				n = n * 60 + (long) Double.parseDouble(p);
		} catch (Exception e) {
			return 0;
		}
		return n;
	}

	/** resource!ajaxInput.action: the uploaded file becomes a video in review (101). */
	Object publish(Req r) {
		M me = meOpt(r);
		if (me == null)
			me = get("users", r.l("res.user_id", 0));
		if (me == null)
			throw new Fail(SESSION, tx("login"));
		String path = r.s("res.path").trim();
		if (path.startsWith(base + "/files/"))
			path = path.substring(base.length() + 7);
		if (fileData(path) == null)
			throw new Fail(NOT_FOUND, tx("notFound"));
		String img = r.s("res.image").trim();
		if (img.startsWith(base + "/files/"))
			img = img.substring(base.length() + 7);
		if (img.isEmpty() || (!img.startsWith("http") && fileData(img) == null))
			img = "thumb1.png";
		List<Object> cats = new ArrayList<>();
		if (r.l("res.type_id", 0) > 0)
			cats.add(r.l("res.type_id", 0));
		String title = r.s("res.resource_name").trim();
		M v = add("videos", "uid", me.l("id"), "title", title.isEmpty() ? path : title, "intro", r.s("res.intro"), "tags", r.s("res.tagString").replace('\uff0c', ','),
				"cats", cats, "image", img, "file", path, "playTime", seconds(r.s("res.playTime")), "status", 101, "play", 0, "digg", 0);
		v.put("changed", v.get("time"));
		event(me, 5, 3, v.l("id"));
		M mb = memberOf(me.l("id"));
		M tm = mb == null ? null : get("teams", mb.l("tid"));
		if (tm != null) {
			M uc = m(seed.get("upload"));
			int n = 0;
			for (M x : where("expLog", "tid", tm.l("id"), "uid", me.l("id"), "kind", "upload"))
				if (day(x.l("time")).equals(day(now())))
					n++;
			addExp(tm, me.l("id"), n < uc.l("maxCount") ? uc.l("expPerVideo") : 0, tx("uploadLog", v.s("title")), "upload");
		}
		return m("id", v.l("id"), "status", 101);
	}

	/** admin/review?id&status=1002|1001: the review result, with its notices. */
	Object review(Req r) {
		M v = need("videos", r.l("id", 0));
		long st = r.l("status", 1002) == 1001 ? 1001 : 1002;
		v.put("status", st);
		v.put("changed", now());
		notice(v.l("uid"), 3, "review", tx(st == 1002 ? "approved" : "rejected", v.s("title")), null, targetVideo(v), v.l("id"));
		M owner = get("users", v.l("uid"));
		if (st == 1002 && owner != null)
			for (M f : where("follows", "b", owner.l("id")))
				notice(f.l("a"), 1, "video", tx("newVideo", v.s("title")), srcUser(owner), targetVideo(v), v.l("id"));
		return vsum(v);
	}
}
