/*
 * Carries the result of showing a thread: its posts, the Thread bean, an optional poll, the page
 * count and two post ids. Only toString has logic.
 */
package com.ixvetec.model.beans;

import java.util.List;

public class ShowThreadResponse {
	private List<Post> postbits;
	private String firstUnreadPostId;
	private String lastPostId; //last postId from response
	/**
	 * This is the same-package Thread bean, not java.lang.Thread, because a same-package type
	 * shadows the implicit java.lang import.
	 */
	private Thread thread;
	/**
	 * Defaults to 1, so a response whose count is never set reports a single page.
	 */
	private int totalPages = 1;
	private Poll poll;

	public Poll getPoll() {
		return poll;
	}

	public void setPoll(Poll poll) {
		this.poll = poll;
	}

	public int getTotalPages() {
		return totalPages;
	}

	public void setTotalPages(int totalPages) {
		this.totalPages = totalPages;
	}

	public String getFirstUnreadPostId() {
		return firstUnreadPostId;
	}
	
	public void setFirstUnreadPostId(String firstUnreadPost) {
		this.firstUnreadPostId = firstUnreadPost;
	}
	
	public String getLastPostId() {
		return lastPostId;
	}

	public void setLastPostId(String lastPostId) {
		this.lastPostId = lastPostId;
	}

	public List<Post> getPostbits() {
		return postbits;
	}

	public void setPostbits(List<Post> postbits) {
		this.postbits = postbits;
	}

	public Thread getThread() {
		return thread;
	}

	public void setThread(Thread thread) {
		this.thread = thread;
	}

	/**
	 * Each post is followed by "; ", and the last separator is then cut off.
	 */
	@Override
	public String toString() {
	    StringBuffer sb=new StringBuffer();
	    sb.append("[ ");
	    // A null or empty list skips both the loop and the cut, which gives "[  ]" with two
	    // spaces.
	    if (postbits != null && !postbits.isEmpty()) {
		    for (Post post : postbits) {
		        sb.append(post.toString() + "; ");
		    }
		    sb.setLength(sb.length()-2);
	    }
	    sb.append(" ]");
	    return sb.toString();
	}

}
