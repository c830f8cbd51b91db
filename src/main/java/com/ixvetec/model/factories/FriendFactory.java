/*
 * Maps one user object of a notification to a Friend. A missing or JSON-null key leaves its field
 * null, and a numeric userid is kept as text, so 42 becomes "42".
 */
package com.ixvetec.model.factories;

import com.ixvetec.model.beans.Friend;

import org.json.JSONObject;

/**
 * Builds a Friend (a user named in a notification) from its "userid" and "username".
 */
public class FriendFactory implements ModelFactory<Friend> {

	private static final String USERID_JSON_FIELD = "userid";
	private static final String USERNAME_JSON_FIELD = "username";

	private static FriendFactory factory = new FriendFactory();

	public static FriendFactory getFactory() {
		return factory;
	}

	@Override
	public Friend create(JSONObject jsonObject) {
		Friend friend = new Friend();

		if (!jsonObject.isNull(USERID_JSON_FIELD)) {
			friend.setUserid(jsonObject.optString(USERID_JSON_FIELD));
		}

		if (!jsonObject.isNull(USERNAME_JSON_FIELD)) {
			friend.setUsername(jsonObject.optString(USERNAME_JSON_FIELD));
		}

		return friend;
	}
}
