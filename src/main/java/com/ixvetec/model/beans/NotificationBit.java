/*
 * Holds one notification as a serializable record. It keeps the notification and dismiss ids, the
 * thread and forum it concerns, two long timestamps, a preview, and the users involved along with
 * a separate count of other users. Only getThreadTitle cleans HTML entities on read. Every other
 * getter returns its field as stored.
 */
package com.ixvetec.model.beans;

import com.ixvetec.util.HTMLEntitiesCleaner;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class NotificationBit implements Serializable{

	private static final long serialVersionUID = 6863182037782685413L;
	private String notificationId;
	private String dismissId;

	private String threadId;
	private String threadTitle;
	private String forumTitle;
	private String forumId;
	
	private long notitificationTime;
	private long postTime;
	private String preview;
	
	/**
	 * Starts as an empty ArrayList, so getUsers is non-null unless setUsers is given null.
	 * setUsers replaces the list object instead of copying into it.
	 */
	private List<Friend> users = new ArrayList<Friend>();
	/**
	 * Set separately and never derived from the size of users.
	 */
	private int otherUsersCount;
	
	/**
	 * Returned as stored, with no entity cleaning, unlike getThreadTitle.
	 */
	public String getPreview() {
		return preview;
	}

	public void setPreview(String preview) {
		this.preview = preview;
	}

	public long getPostTime() {
		return postTime;
	}

	public void setPostTime(long postTime) {
		this.postTime = postTime;
	}
	
	public String getForumId() {
		return forumId;
	}

	public void setForumId(String forumId) {
		this.forumId = forumId;
	}

	public String getForumTitle() {
		return forumTitle;
	}

	public void setForumTitle(String forumTitle) {
		this.forumTitle = forumTitle;
	}

	public long getNotitificationTime() {
		return notitificationTime;
	}

	public void setNotitificationTime(long notitificationTime) {
		this.notitificationTime = notitificationTime;
	}

	public String getNotificationId() {
		return notificationId;
	}

	public void setNotificationId(String notificationId) {
		this.notificationId = notificationId;
	}

	public String getDismissId() {
		return dismissId;
	}

	public void setDismissId(String dismissId) {
		this.dismissId = dismissId;
	}

	public String getThreadTitle() {
		return HTMLEntitiesCleaner.cleanHTMLEntities(threadTitle);
	}

	public void setThreadTitle(String threadTitle) {
		this.threadTitle = threadTitle;
	}

	public String getThreadId() {
		return threadId;
	}

	public void setThreadId(String threadId) {
		this.threadId = threadId;
	}

	public List<Friend> getUsers() {
		return users;
	}

	public void setUsers(List<Friend> users) {
		this.users = users;
	}

	public int getOtherUsersCount() {
		return otherUsersCount;
	}

	public void setOtherUsersCount(int otherUsersCount) {
		this.otherUsersCount = otherUsersCount;
	}

	@Override
	public String toString() {
		return "NotificationBit [type=" + notificationId + ", threadId=" + threadId + ", threadTitle=" + threadTitle
				+ "]";
	}

}
