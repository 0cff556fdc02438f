/*
 * A serializable record of one list entry. It holds user and video ids, a name, a title, click,
 * support and comment counts and two image references as strings, plus int type, acttype and time
 * and a long pubDate. Each accessor puts the field name in lowercase right after get or set, such
 * as getuid and setpubDate, so callers must use those exact names. Values are stored as given,
 * with no parsing or checks here.
 */
package com.selbemex.bean;

import java.io.Serializable;

public class squareViewInfo implements Serializable{
	private String uid;
	private String vid;
	private String uname;
	private String title;
	/**
	 * Counts are kept as text, so a caller that needs arithmetic must parse them itself.
	 */
	private String click;
	private String supportCount;
	private String commentCount;
	private String userImg;
	private String videoImg;
	/**
	 * type and acttype are raw ints with no range check in this class.
	 */
	private int type;
	private int acttype;
	private int time;
	/**
	 * pubDate is a long stored as given; this class applies no unit or conversion.
	 */
	private long pubDate;

	public String getuid() {
		return uid;
	}

	public void setuid(String _uid) {
		this.uid = _uid;
	}
	
	public String getvid() {
		return vid;
	}
	
	public void setvid(String _vid) {
		this.vid = _vid;
	}
	
	public String getuname() {
		return uname;
	}

	public void setuname(String _uname) {
		this.uname = _uname;
	}

	public String gettitle() {
		return title;
	}

	public void settitle(String _title) {
		this.title = _title;
	}

	public String getclick() {
		return click;
	}

	public void setclick(String _click) {
		this.click = _click;
	}

	public String getsupportCount() {
		return supportCount;
	}

	public void setsupportCount(String _supportCount) {
		this.supportCount = _supportCount;
	}

	public String getcommentCount() {
		return commentCount;
	}

	public void setcommentCount(String _commentCount) {
		this.commentCount = _commentCount;
	}

	public String getuserImg() {
		return userImg;
	}

	public void setuserImg(String _userImg) {
		this.userImg = _userImg;
	}
	
	public String getvideoImg() {
		return videoImg;
	}

	public void setvideoImg(String _videoImg) {
		this.videoImg = _videoImg;
	}

	public int gettype() {
		return type;
	}

	public void settype(int _type) {
		this.type = _type;
	}
	
	public int getacttype() {
		return acttype;
	}

	public void setacttype(int _acttype) {
		this.acttype = _acttype;
	}
	
	public int gettime() {
		return time;
	}

	public void settime(int _time) {
		this.time = _time;
	}
	public long getpubDate() {
		return pubDate;
	}

	public void setpubDate(long _pubDate) {
		this.pubDate = _pubDate;
	}


}
