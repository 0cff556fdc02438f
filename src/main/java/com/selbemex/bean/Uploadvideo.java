/*
 * A serializable pair of a token string and an upload URL string, read and written through plain
 * accessors; both stay null until set.
 */
package com.selbemex.bean;

import java.io.Serializable;

public class Uploadvideo implements Serializable 
{
	private static final long serialVersionUID = 1L;

	private String token;
	
	private String uploadURL;

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getUploadURL() {
		return uploadURL;
	}

	public void setUploadURL(String uploadURL) {
		this.uploadURL = uploadURL;
	}
	
    
}
