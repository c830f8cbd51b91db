/*
 * Turns the "pm" object of a private_showpm answer into a PrivateMessage, copying each key that is
 * present and not JSON null. Recipients stay a single text rather than a list.
 */
package com.ixvetec.model.factories;

import com.ixvetec.model.beans.PrivateMessage;

import org.json.JSONObject;

/**
 * Builds a PrivateMessage from the "pm" object of a private_showpm answer.
 */
public class PrivateMessageFactory implements ModelFactory<PrivateMessage> {

	private static final String TITLE_JSON_FIELD = "title";
	private static final String MESSAGE_JSON_FIELD = "message";
	private static final String SENDTIME_JSON_FIELD = "sendtime";
	private static final String FROMUSERID_JSON_FIELD = "fromuserid";
	private static final String FROMUSERNAME_JSON_FIELD = "fromusername";
	private static final String RECIPIENTS_JSON_FIELD = "recipients";

	private static PrivateMessageFactory factory = new PrivateMessageFactory();

	public static PrivateMessageFactory getFactory() {
		return factory;
	}

	@Override
	public PrivateMessage create(JSONObject jsonObject) {
		PrivateMessage pm = new PrivateMessage();

		if (!jsonObject.isNull(TITLE_JSON_FIELD)) {
			pm.setTitle(jsonObject.optString(TITLE_JSON_FIELD));
		}

		if (!jsonObject.isNull(MESSAGE_JSON_FIELD)) {
			pm.setMessage(jsonObject.optString(MESSAGE_JSON_FIELD));
		}

		// sendtime is in unix seconds, and JsonUtil.optDate multiplies it by 1000. For example,
		// 1000 gives a Date 1,000,000 ms after the epoch. Zero, a negative value or unreadable
		// text give null, which the bean's formatted date shows as "".
		if (!jsonObject.isNull(SENDTIME_JSON_FIELD)) {
			pm.setSendtime(JsonUtil.optDate(jsonObject.optLong(SENDTIME_JSON_FIELD)));
		}

		// The sender's id is kept as text even when the server sends it as a number.
		if (!jsonObject.isNull(FROMUSERID_JSON_FIELD)) {
			pm.setFromuserid(jsonObject.optString(FROMUSERID_JSON_FIELD));
		}

		if (!jsonObject.isNull(FROMUSERNAME_JSON_FIELD)) {
			pm.setFromusername(jsonObject.optString(FROMUSERNAME_JSON_FIELD));
		}

		if (!jsonObject.isNull(RECIPIENTS_JSON_FIELD)) {
			pm.setRecipients(jsonObject.optString(RECIPIENTS_JSON_FIELD));
		}

		return pm;
	}
}
