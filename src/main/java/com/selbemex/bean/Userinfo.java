/*
 * Holds one user's profile as plain fields behind getters and setters, with no checks or logic of
 * its own. Java serialisation writes every field except the two Bitmaps. Each Videoinfo row
 * carries a Userinfo, so a change here also changes how those rows serialise. A copy read back
 * from a stream has null bitmaps that must be loaded again, while the text and team fields keep
 * whatever values were written.
 */
package com.selbemex.bean;

import android.graphics.Bitmap;

import java.io.Serializable;

/**
 * A user. head is the passport sent as the selbemex-passport header. teamId "0" and teamPosition
 * -1 mean not in a team (teamPosition 1 leader, 0 member). The bitmaps stay in memory only.
 */
public class Userinfo implements Serializable {
	/**
	 * Fixed at 1, so adding fields keeps earlier serialised users readable; changing it makes them
	 * fail to read with InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private String head;
	private String imageUrl;
	/**
	 * Starts as "", so a fresh user's getCoverpath gives "" rather than null; setCoverpath can
	 * still store null.
	 */
	private String coverpath = "";
	private String link;
	private String visited;
	private String sex;
	private String address;
	private String birday;
	private String tephone;
	private String qq;
	private String qian;
	private String realname;
	private String support;
	private String teamId = "0";
	private int teamPosition = -1;
	/**
	 * Both bitmaps are transient because Bitmap is not Serializable, so writing them would throw;
	 * a deserialised copy has null here even if the original held an image.
	 */
	private transient Bitmap bitmapImage;
	private transient Bitmap coverImage;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getHead() {
		return head;
	}

	public void setHead(String head) {
		this.head = head;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getCoverpath() {
		return coverpath;
	}

	public void setCoverpath(String coverpath) {
		this.coverpath = coverpath;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public void setVisited(String visited) {
		this.visited = visited;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getBirday() {
		return birday;
	}

	public void setBirday(String birday) {
		this.birday = birday;
	}

	public String getTephone() {
		return tephone;
	}

	public void setTephone(String tephone) {
		this.tephone = tephone;
	}

	public String getQq() {
		return qq;
	}

	public void setQq(String qq) {
		this.qq = qq;
	}

	public String getQian() {
		return qian;
	}

	public void setQian(String qian) {
		this.qian = qian;
	}

	public String getRealname() {
		return realname;
	}

	public void setRealname(String realname) {
		this.realname = realname;
	}

	public void setSupport(String support) {
		this.support = support;
	}

	public String getTeamId() {
		return teamId;
	}

	public void setTeamId(String teamId) {
		this.teamId = teamId;
	}

	public int getTeamPosition() {
		return teamPosition;
	}

	public void setTeamPosition(int teamPosition) {
		this.teamPosition = teamPosition;
	}

	public Bitmap getBitmapImage() {
		return bitmapImage;
	}

	public void setBitmapImage(Bitmap bitmapImage) {
		this.bitmapImage = bitmapImage;
	}

	public void setCoverImage(Bitmap coverImage) {
		this.coverImage = coverImage;
	}
}
