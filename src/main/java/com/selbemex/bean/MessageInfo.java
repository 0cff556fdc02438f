package com.selbemex.bean;

/**
 * A code and message pair: a server answer, or a search filter leaf (code = type id, msg = name).
 */
public class MessageInfo {
	private String code;
	private String msg;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}
}
