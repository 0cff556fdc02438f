package com.selbemex.bean;

import java.util.List;

/**
 * A search filter group: id and name of the group, and its leaves.
 */
public class SearchBysort {
	private String id;
	private String typename;
	private List<MessageInfo> namesbytype;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTypename() {
		return typename;
	}

	public void setTypename(String typename) {
		this.typename = typename;
	}

	public List<MessageInfo> getNamesbytype() {
		return namesbytype;
	}

	public void setNamesbytype(List<MessageInfo> namesbytype) {
		this.namesbytype = namesbytype;
	}
}
