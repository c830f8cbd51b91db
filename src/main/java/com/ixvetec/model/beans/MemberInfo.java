/*
 * A serializable member profile built by MemberInfoFactory. The scalar user fields come from the
 * answer's "prepared" object, and categories nest ProfileCategory, which in turn nests
 * ProfileField.
 */
package com.ixvetec.model.beans;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A member's profile: who they are, their avatar (a URL, often relative to the forum's base URL)
 * and their profile categories.
 */
public class MemberInfo implements Serializable {

	private static final long serialVersionUID = 4500858939937227853L;

	private String userid;
	private String username;
	private String usertitle;
	/**
	 * Stored exactly as sent; no base URL is joined here, so a relative value has to be resolved
	 * by whoever displays it.
	 */
	private String avatarurl;
	/**
	 * Starts empty; the factory always replaces it with a new list, empty when the answer has no
	 * categories.
	 */
	private List<ProfileCategory> categories = new ArrayList<ProfileCategory>();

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

	public String getUsertitle() {
		return usertitle;
	}

	public void setUsertitle(String usertitle) {
		this.usertitle = usertitle;
	}

	public String getAvatarurl() {
		return avatarurl;
	}

	public void setAvatarurl(String avatarurl) {
		this.avatarurl = avatarurl;
	}

	public List<ProfileCategory> getCategories() {
		return categories;
	}

	public void setCategories(List<ProfileCategory> categories) {
		this.categories = categories;
	}
}
