package com.ixvetec.model.beans;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * One row of a private-message folder. The recipient infos are the recipients for the sent folder
 * (-1) and the sender for any other folder.
 */
public class PrivateMessageListItem implements Serializable {

	private static final long serialVersionUID = -3263815934733522154L;

	/**
	 * Month/day/year on a 12-hour clock (hh is 01 to 12) with an AM/PM marker from the default
	 * locale, in the default time zone.
	 */
	private static final String DATE_FORMAT_PATTERN = "MM/dd/yyyy hh:mm a";

	private String pmid;
	private int folderid;
	private String title;
	private Date sendtime;
	private boolean unread;
	/**
	 * Stays empty unless the factory finds users. A single user object still becomes a one-item
	 * list.
	 */
	private List<RecipientInfo> recipientinfos = new ArrayList<RecipientInfo>();

	public String getPmid() {
		return pmid;
	}

	public void setPmid(String pmid) {
		this.pmid = pmid;
	}

	public int getFolderid() {
		return folderid;
	}

	public void setFolderid(int folderid) {
		this.folderid = folderid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setSendtime(Date sendtime) {
		this.sendtime = sendtime;
	}

	/**
	 * The send time as "MM/dd/yyyy hh:mm a", or "" when there is none.
	 */
	public String getFormattedDate() {
		return formatDate(sendtime);
	}

	public boolean isUnread() {
		return unread;
	}

	public void setUnread(boolean unread) {
		this.unread = unread;
	}

	public List<RecipientInfo> getRecipientinfos() {
		return recipientinfos;
	}

	public void setRecipientinfos(List<RecipientInfo> recipientinfos) {
		this.recipientinfos = recipientinfos;
	}

	static String formatDate(Date date) {
		// A new formatter is made on each call because SimpleDateFormat is not thread-safe. A null
		// date gives "" so the row still shows text.
		return date == null ? "" : new SimpleDateFormat(DATE_FORMAT_PATTERN).format(date);
	}

	/**
	 * A user shown on the row: a recipient or the sender.
	 */
	public static class RecipientInfo implements Serializable {

		private static final long serialVersionUID = 2114529420944651830L;

		private String username;

		public String getUsername() {
			return username;
		}

		public void setUsername(String username) {
			this.username = username;
		}
	}
}
