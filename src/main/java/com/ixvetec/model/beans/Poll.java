package com.ixvetec.model.beans;

import java.util.ArrayList;
import java.util.List;

/**
 * A thread's poll. It is a Post so that it can head the thread's list of rows.
 */
public class Poll extends Post {

	private static final long serialVersionUID = -2630167281427930161L;

	private long id;
	private boolean isPublic;
	private String question;
	private int numberVotes;
	private boolean multipleSelect;
	private boolean active;
	private long closingDate;
	private boolean hasVoted;
	/**
	 * Starts empty, so a poll without "pollbits" has no options rather than a null list.
	 */
	private List<PollOption> pollOptions = new ArrayList<PollOption>();

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setPublic(boolean isPublic) {
		this.isPublic = isPublic;
	}

	public String getQuestion() {
		return question;
	}

	public void setQuestion(String question) {
		this.question = question;
	}

	public int getNumberVotes() {
		return numberVotes;
	}

	public void setNumberVotes(int numberVotes) {
		this.numberVotes = numberVotes;
	}

	public boolean isMultipleSelect() {
		return multipleSelect;
	}

	public void setMultipleSelect(boolean multipleSelect) {
		this.multipleSelect = multipleSelect;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public void setClosingDate(long closingDate) {
		this.closingDate = closingDate;
	}

	public boolean isHasVoted() {
		return hasVoted;
	}

	public void setHasVoted(boolean hasVoted) {
		this.hasVoted = hasVoted;
	}

	/**
	 * Returns the live list, not a copy. setPollOptions may replace it with null, which undoes the
	 * empty default.
	 */
	public List<PollOption> getPollOptions() {
		return pollOptions;
	}

	public void setPollOptions(List<PollOption> pollOptions) {
		this.pollOptions = pollOptions;
	}
}
