/*
 * A plain holder for one forumdisplay page, filled by ForumDisplayResponseFactory. Unlike most of
 * the beans beside it, it is not Serializable.
 */
package com.ixvetec.model.beans;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of a forum: the forum itself, its subforums and its threads.
 */
public class ForumDisplayResponse {

	/**
	 * Stays null when the answer has no foruminfo object.
	 */
	private Forum forum;
	/**
	 * Starts empty; the factory replaces it with a new list, empty when there are no forumbits.
	 */
	private List<Forum> subforums = new ArrayList<Forum>();
	private List<Thread> threads = new ArrayList<Thread>();

	public Forum getForum() {
		return forum;
	}

	public void setForum(Forum forum) {
		this.forum = forum;
	}

	public List<Forum> getSubforums() {
		return subforums;
	}

	public void setSubforums(List<Forum> subforums) {
		this.subforums = subforums;
	}

	public List<Thread> getThreads() {
		return threads;
	}

	public void setThreads(List<Thread> threads) {
		this.threads = threads;
	}
}
