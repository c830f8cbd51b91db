package com.ixvetec.model.beans;

import java.io.Serializable;

/**
 * The forum's content type ids (from the init call), used to limit searches.
 */
public class ContentTypes implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The id is kept as text, as the init call gives it, and is null until set.
	 */
	private String blogEntry;

	public String getBlogEntry() {
		return blogEntry;
	}

	public void setBlogEntry(String blogEntry) {
		this.blogEntry = blogEntry;
	}
}
