package com.ixvetec.model.beans;

import java.io.Serializable;

/**
 * A user named in a notification (one of its "users").
 */
public class Friend implements Serializable {

	private static final long serialVersionUID = -4049380517330442585L;

	/**
	 * Id and name are kept as text and stay null when the notification leaves them out.
	 */
	private String userid;
	private String username;

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}
}
