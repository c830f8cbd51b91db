/*
 * A serializable forum record filled by ForumFactory. Title and description are stored as the
 * server sent them and decoded through HTMLEntitiesCleaner each time a getter is called.
 */
package com.ixvetec.model.beans;

import com.ixvetec.util.HTMLEntitiesCleaner;

import java.io.Serializable;

/**
 * One forum: its id, title, description and counters.
 */
public class Forum implements Serializable {

	private static final long serialVersionUID = 7145532920718290834L;

	private String forumid;
	private String title;
	private String description;
	/**
	 * Both counters stay 0 when the factory finds no value for them.
	 */
	private int threadcount;
	private int replycount;

	public String getForumid() {
		return forumid;
	}

	public void setForumid(String forumid) {
		this.forumid = forumid;
	}

	/**
	 * Entities are decoded on read, as in the other beans.
	 */
	public String getTitle() {
		// Decoding happens on every call rather than once in the setter, so the stored field keeps
		// the server's text unchanged.
		return HTMLEntitiesCleaner.cleanHTMLEntities(title);
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return HTMLEntitiesCleaner.cleanHTMLEntities(description);
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getThreadcount() {
		return threadcount;
	}

	public void setThreadcount(int threadcount) {
		this.threadcount = threadcount;
	}

	public int getReplycount() {
		return replycount;
	}

	public void setReplycount(int replycount) {
		this.replycount = replycount;
	}
}
