package com.ixvetec.model.factories;

import com.ixvetec.model.beans.PrivateMessageListItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Builds a PrivateMessageListItem from a "messagelist" entry, either a wrapper holding a "pm"
 * object or the pm fields given directly. The row's users are the "recipients" for the sent
 * folder (-1) and the sender's "userinfo" otherwise.
 */
public class PrivateMessageListItemFactory implements ModelFactory<PrivateMessageListItem> {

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
	private static final String USERID_JSON_FIELD = "userid";
	private static final String USERNAME_JSON_FIELD = "username";

	private static PrivateMessageListItemFactory factory = new PrivateMessageListItemFactory();

	public static PrivateMessageListItemFactory getFactory() {
		return factory;
	}

	@Override
	public PrivateMessageListItem create(JSONObject jsonObject) {
		JSONObject pmJSONObject = jsonObject;
		if (!jsonObject.isNull(PM_JSON_FIELD) && jsonObject.optJSONObject(PM_JSON_FIELD) != null) {
			pmJSONObject = jsonObject.optJSONObject(PM_JSON_FIELD);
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
			item.setUnread(STATUS_NEW.equals(pmJSONObject.optString(STATUSICON_JSON_FIELD)));
		}

		String usersField = item.getFolderid() == SENT_FOLDER_ID ? RECIPIENTS_JSON_FIELD : USERINFO_JSON_FIELD;
		item.setRecipientinfos(createRecipientInfos(pmJSONObject.opt(usersField)));

		return item;
	}

	private List<PrivateMessageListItem.RecipientInfo> createRecipientInfos(Object jsonArrayOrObject) {
		List<PrivateMessageListItem.RecipientInfo> recipientInfos = new ArrayList<PrivateMessageListItem.RecipientInfo>();
		for (JSONObject userJSONObject : JsonUtil.optJSONArray(jsonArrayOrObject)) {
			if (userJSONObject != null) {
				PrivateMessageListItem.RecipientInfo recipientInfo = new PrivateMessageListItem.RecipientInfo();
				if (!userJSONObject.isNull(USERID_JSON_FIELD)) {
					recipientInfo.setUserid(userJSONObject.optString(USERID_JSON_FIELD));
				}
				if (!userJSONObject.isNull(USERNAME_JSON_FIELD)) {
					recipientInfo.setUsername(userJSONObject.optString(USERNAME_JSON_FIELD));
				}
				recipientInfos.add(recipientInfo);
			}
		}
		return recipientInfos;
	}
}
