/*
 * A serializable holder for the content type ids that the forum's configuration answer carries.
 */
package com.ixvetec.model.beans;

import java.io.Serializable;

/**
 * The forum configuration that the init call returns.
 */
public class ConfigurationInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Starts as an empty ContentTypes, so the getter returns a non-null value until the setter
	 * replaces it.
	 */
	private ContentTypes contenttypes = new ContentTypes();

	public ContentTypes getContenttypes() {
		return contenttypes;
	}

	public void setContenttypes(ContentTypes contenttypes) {
		this.contenttypes = contenttypes;
	}
}
