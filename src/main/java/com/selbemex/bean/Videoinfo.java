/*
 * Carries one list row as mutable fields behind getters and setters, with no checks or logic. Any
 * field without a starting value may be null. Serialising a row also writes its nested Userinfo,
 * so that class must stay Serializable or writing any row that has a user will throw. Only the ad
 * marker is skipped, so a row read back from a stream never carries it.
 */
package com.selbemex.bean;

import com.telnenor.config.MMUAdInfo;

import java.io.Serializable;

/**
 * One row of any list: a video, comment, user, team, team member, message or local upload. The
 * meaning of each field depends on the list that filled it. isok, upstate, source and jindu start
 * as "" because callers compare them without a null check. adFlag is set only on feed ad rows and
 * is not serialised.
 */
public class Videoinfo implements Serializable {
	/**
	 * Fixed at 1 so fields can be added without making earlier serialised rows unreadable;
	 * changing it makes them fail with InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;

	private String id;
	private String videoid;
	private String videoName;
	private String videoImgurl;
	private String videotime;
	private String videotimelength;
	private String clicknum;
	private String jindu = "";
	private String upstate = "";
	private String source = "";
	private String support;
	private String content;
	private String title;
	private String token;
	private String size;
	/**
	 * The four "" defaults hold only until a setter runs; the setters store null as given, so
	 * setIsok(null) brings the null back.
	 */
	private String isok = "";
	private String addresspath;
	private String biaoqian;
	private String miaoshu;
	private String upurl;
	private String levelName;
	/**
	 * Defaults to 0, which is also a real position, so an index that was never set can't be told
	 * from the first one.
	 */
	private int index;
	/**
	 * Starts at -1 rather than 0, so an untouched row can be told apart from one given any value
	 * of 0 or more.
	 */
	private int levelImg = -1;
	private boolean hot;
	private boolean issupport;
	private boolean isstore;
	/**
	 * All five flags start false and are set independently; nothing here stops digg and bury from
	 * both being true.
	 */
	private boolean digg;
	private boolean bury;
	/**
	 * May be null; when present it is serialised with the row, and its own bitmaps are dropped the
	 * same way.
	 */
	private Userinfo user;
	private transient MMUAdInfo adFlag;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getVideoid() {
		return videoid;
	}

	public void setVideoid(String videoid) {
		this.videoid = videoid;
	}

	public String getVideoName() {
		return videoName;
	}

	public void setVideoName(String videoName) {
		this.videoName = videoName;
	}

	public String getVideoImgurl() {
		return videoImgurl;
	}

	public void setVideoImgurl(String videoImgurl) {
		this.videoImgurl = videoImgurl;
	}

	public String getVideotime() {
		return videotime;
	}

	public void setVideotime(String videotime) {
		this.videotime = videotime;
	}

	public String getVideotimelength() {
		return videotimelength;
	}

	public void setVideotimelength(String videotimelength) {
		this.videotimelength = videotimelength;
	}

	public String getClicknum() {
		return clicknum;
	}

	public void setClicknum(String clicknum) {
		this.clicknum = clicknum;
	}

	public String getJindu() {
		return jindu;
	}

	public void setJindu(String jindu) {
		this.jindu = jindu;
	}

	public String getUpstate() {
		return upstate;
	}

	public void setUpstate(String upstate) {
		this.upstate = upstate;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getSupport() {
		return support;
	}

	public void setSupport(String support) {
		this.support = support;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public String getIsok() {
		return isok;
	}

	public void setIsok(String isok) {
		this.isok = isok;
	}

	public String getAddresspath() {
		return addresspath;
	}

	public void setAddresspath(String addresspath) {
		this.addresspath = addresspath;
	}

	public String getBiaoqian() {
		return biaoqian;
	}

	public void setBiaoqian(String biaoqian) {
		this.biaoqian = biaoqian;
	}

	public String getMiaoshu() {
		return miaoshu;
	}

	public void setMiaoshu(String miaoshu) {
		this.miaoshu = miaoshu;
	}

	public String getUpurl() {
		return upurl;
	}

	public void setUpurl(String upurl) {
		this.upurl = upurl;
	}

	public void setLevelName(String levelName) {
		this.levelName = levelName;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public int getLevelImg() {
		return levelImg;
	}

	public void setLevelImg(int levelImg) {
		this.levelImg = levelImg;
	}

	public boolean getHot() {
		return hot;
	}

	public void setHot(boolean hot) {
		this.hot = hot;
	}

	public boolean getIssupport() {
		return issupport;
	}

	public void setIssupport(boolean issupport) {
		this.issupport = issupport;
	}

	public boolean getIsstore() {
		return isstore;
	}

	public void setIsstore(boolean isstore) {
		this.isstore = isstore;
	}

	public boolean getDigg() {
		return digg;
	}

	public void setDigg(boolean digg) {
		this.digg = digg;
	}

	public boolean getBury() {
		return bury;
	}

	public void setBury(boolean bury) {
		this.bury = bury;
	}

	public Userinfo getUser() {
		return user;
	}

	public void setUser(Userinfo user) {
		this.user = user;
	}

	/**
	 * Null unless setAdFlag stored a value on this same object; a deserialised copy always returns
	 * null here.
	 */
	public MMUAdInfo getAdFlag() {
		return adFlag;
	}

	public void setAdFlag(MMUAdInfo adFlag) {
		this.adFlag = adFlag;
	}
}
