/*
 * A serializable title/value pair, the innermost part of a member profile. Both fields stay null
 * when the answer lacks them.
 */
package com.ixvetec.model.beans;

import java.io.Serializable;

/**
 * One profile field: a title and its value.
 */
public class ProfileField implements Serializable {

	private static final long serialVersionUID = 2386006213442016327L;

	private String title;
	private String value;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
