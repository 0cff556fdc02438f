/*
 * Holds an id, dname, address, peonum and dtail as strings, plus a list of Userinfo objects and a
 * list of Videoinfo objects. Every field starts as null and changes only through its setter. The
 * list setters keep the list passed in rather than copying it, so later changes made by the caller
 * show through the getters.
 */
package com.selbemex.bean;

import java.util.List;

public class DanceTeam {
	private String id;
	private String dname;
	private String address;
	private String peonum;
	private String dtail;
	private List<Userinfo> users_dance;
	private List<Videoinfo> videos_dance;
	

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public List<Userinfo> getUsers_dance() {
		return users_dance;
	}

	public void setUsers_dance(List<Userinfo> users_dance) {
		this.users_dance = users_dance;
	}

	public List<Videoinfo> getVideos_dance() {
		return videos_dance;
	}

	public void setVideos_dance(List<Videoinfo> videos_dance) {
		this.videos_dance = videos_dance;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}
	public String getPeonum() {
		return peonum;
	}

	public void setPeonum(String peonum) {
		this.peonum = peonum;
	}
	public String getDtail() {
		return dtail;
	}

	public void setDtail(String dtail) {
		this.dtail = dtail;
	}
	public String getDname() {
		return dname;
	}

	public void setDname(String dname) {
		this.dname = dname;
	}
	

}
