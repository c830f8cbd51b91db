package com.ixvetec.model.beans;

import java.io.Serializable;
import java.util.Date;

/**
 * One private message as opened by the user. Recipients are the names as one text.
 */
public class PrivateMessage implements Serializable {

	private static final long serialVersionUID = 5307437330957185326L;

	private String title;
	private String message;
	private Date sendtime;
	private String fromuserid;
	private String fromusername;
	/**
	 * All recipient names are held in one string, while the list rows hold them as RecipientInfo
	 * items.
	 */
	private String recipients;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	/**
	 * Null is allowed, and getFormattedDate then returns "".
	 */
	public void setSendtime(Date sendtime) {
		this.sendtime = sendtime;
	}

	/**
	 * The send time formatted like the message list's rows, or "" when there is none.
	 */
	public String getFormattedDate() {
		// Uses the list's pattern so a message and its row show the same text.
		return PrivateMessageListItem.formatDate(sendtime);
	}

	public String getFromuserid() {
		return fromuserid;
	}

	public void setFromuserid(String fromuserid) {
		this.fromuserid = fromuserid;
	}

	public String getFromusername() {
		return fromusername;
	}

	public void setFromusername(String fromusername) {
		this.fromusername = fromusername;
	}

	public String getRecipients() {
		return recipients;
	}

	public void setRecipients(String recipients) {
		this.recipients = recipients;
	}
}
