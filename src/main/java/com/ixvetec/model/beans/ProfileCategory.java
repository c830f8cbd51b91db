/*
 * One titled group of a member's profile, holding its ProfileField rows in the order the server
 * sent them.
 */
package com.ixvetec.model.beans;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A titled group of profile fields.
 */
public class ProfileCategory implements Serializable {

	private static final long serialVersionUID = -6360939402446536290L;

	private String title;
	/**
	 * Starts empty; ProfileCategoryFactory replaces it with a new list, empty when the category
	 * has no fields.
	 */
	private List<ProfileField> fields = new ArrayList<ProfileField>();

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public List<ProfileField> getFields() {
		return fields;
	}

	public void setFields(List<ProfileField> fields) {
		this.fields = fields;
	}
}
