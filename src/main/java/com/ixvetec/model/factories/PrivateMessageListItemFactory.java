/*
 * Turns one messagelist entry into a PrivateMessageListItem, unwrapping a "pm" object when one is
 * present. Scalar keys are copied when present and not null, and the status icon decides whether
 * the row is unread. The folder id, read before the users, decides whether the row's users come
 * from "recipients" or "userinfo". Each user is built by a private inner factory through
 * JsonUtil.optModelObjectList.
 */
package com.ixvetec.model.factories;

import com.ixvetec.model.beans.PrivateMessageListItem;

import org.json.JSONObject;

/**
 * Builds a PrivateMessageListItem from a "messagelist" entry, either a wrapper holding a "pm"
 * object or the pm fields given directly. The row's users are the "recipients" for the sent
 * folder (-1) and the sender's "userinfo" otherwise.
 */
public class PrivateMessageListItemFactory implements ModelFactory<PrivateMessageListItem> {

	/**
	 * The sent-items folder id; only its rows list the recipients rather than the sender.
	 */
	private static final int SENT_FOLDER_ID = -1;
	private static final String STATUS_NEW = "new";

	private static final String PM_JSON_FIELD = "pm";
	private static final String PMID_JSON_FIELD = "pmid";
	private static final String FOLDERID_JSON_FIELD = "folderid";
	private static final String TITLE_JSON_FIELD = "title";
	private static final String SENDTIME_JSON_FIELD = "sendtime";
	private static final String STATUSICON_JSON_FIELD = "statusicon";
	private static final String USERINFO_JSON_FIELD = "userinfo";
	private static final String RECIPIENTS_JSON_FIELD = "recipients";
	private static final String USERNAME_JSON_FIELD = "username";

	private static PrivateMessageListItemFactory factory = new PrivateMessageListItemFactory();

	/** Builds one user of the row from its "username". */
	private static final ModelFactory<PrivateMessageListItem.RecipientInfo> RECIPIENT_INFO_FACTORY =
			new ModelFactory<PrivateMessageListItem.RecipientInfo>() {
				@Override
				public PrivateMessageListItem.RecipientInfo create(JSONObject userJSONObject) {
					PrivateMessageListItem.RecipientInfo recipientInfo = new PrivateMessageListItem.RecipientInfo();
					// A user without a username still yields a RecipientInfo with a null name, so
					// it is kept in the row's list rather than dropped.
					if (!userJSONObject.isNull(USERNAME_JSON_FIELD)) {
						recipientInfo.setUsername(userJSONObject.optString(USERNAME_JSON_FIELD));
					}
					return recipientInfo;
				}
			};

	public static PrivateMessageListItemFactory getFactory() {
		return factory;
	}

	@Override
	public PrivateMessageListItem create(JSONObject jsonObject) {
		JSONObject pmJSONObject = jsonObject.optJSONObject(PM_JSON_FIELD);
		if (pmJSONObject == null) {
			pmJSONObject = jsonObject;
		}

		PrivateMessageListItem item = new PrivateMessageListItem();

		if (!pmJSONObject.isNull(PMID_JSON_FIELD)) {
			item.setPmid(pmJSONObject.optString(PMID_JSON_FIELD));
		}

		if (!pmJSONObject.isNull(FOLDERID_JSON_FIELD)) {
			item.setFolderid(pmJSONObject.optInt(FOLDERID_JSON_FIELD));
		}

		if (!pmJSONObject.isNull(TITLE_JSON_FIELD)) {
			item.setTitle(pmJSONObject.optString(TITLE_JSON_FIELD));
		}

		if (!pmJSONObject.isNull(SENDTIME_JSON_FIELD)) {
			item.setSendtime(JsonUtil.optDate(pmJSONObject.optLong(SENDTIME_JSON_FIELD)));
		}

		if (!pmJSONObject.isNull(STATUSICON_JSON_FIELD)) {
			// Only the exact text "new" marks the message unread; any other icon, or a missing
			// key, leaves it read.
			item.setUnread(STATUS_NEW.equals(pmJSONObject.optString(STATUSICON_JSON_FIELD)));
		}

		// This must run after folderid is set. Folder -1 reads "recipients", while folder 0 or 3
		// reads "userinfo". An entry with no folderid keeps 0 and so reads "userinfo".
		String usersField = item.getFolderid() == SENT_FOLDER_ID ? RECIPIENTS_JSON_FIELD : USERINFO_JSON_FIELD;
		// The users key may hold an array or one object; a missing key gives an empty list, never
		// null.
		item.setRecipientinfos(JsonUtil.optModelObjectList(pmJSONObject.opt(usersField), RECIPIENT_INFO_FACTORY));

		return item;
	}
}
