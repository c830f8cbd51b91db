/*
 * Holds one poll option, with an id, the option text, a vote count and a percentage, and prints
 * all four through toString.
 */
package com.ixvetec.model.beans;

import java.io.Serializable;

public class PollOption implements Serializable {

	private static final long serialVersionUID = 6863182037782685413L;
	private long id;
	private String question;
	private int votesCount;
	/**
	 * Kept as a string exactly as set and never computed from votesCount, so the two can disagree.
	 */
	private String votesPercentage;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getVotesPercentage() {
		return votesPercentage;
	}

	public void setVotesPercentage(String votesPercentage) {
		this.votesPercentage = votesPercentage;
	}

	public String getQuestion() {
		return question;
	}

	public void setQuestion(String question) {
		this.question = question;
	}

	public int getVotesCount() {
		return votesCount;
	}

	public void setVotesCount(int votesCount) {
		this.votesCount = votesCount;
	}

	@Override
	public String toString() {
		return "PollOption [id=" + id + ", question=" + question + ", votesCount=" + votesCount
				+ ", votesPercentage=" + votesPercentage + "]";
	}

}
