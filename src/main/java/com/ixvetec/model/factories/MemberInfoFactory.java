/*
 * Builds a MemberInfo from a member answer's response object. Identity fields are read from its
 * "prepared" child. The profile is read from its "categories", which ProfileCategoryFactory and
 * ProfileFieldFactory turn into nested lists.
 */
package com.ixvetec.model.factories;

import com.ixvetec.model.beans.MemberInfo;

import org.json.JSONObject;

/**
 * Builds a MemberInfo from the "response" object of a member answer: the user's data sit in
 * "prepared", the profile in "categories".
 */
public class MemberInfoFactory implements ModelFactory<MemberInfo> {

	private static final String PREPARED_JSON_FIELD = "prepared";
	private static final String CATEGORIES_JSON_FIELD = "categories";
	private static final String USERID_JSON_FIELD = "userid";
	private static final String USERNAME_JSON_FIELD = "username";
	private static final String USERTITLE_JSON_FIELD = "usertitle";
	private static final String AVATARURL_JSON_FIELD = "avatarurl";

	private static MemberInfoFactory factory = new MemberInfoFactory();

	public static MemberInfoFactory getFactory() {
		return factory;
	}

	@Override
	public MemberInfo create(JSONObject jsonObject) {
		MemberInfo memberInfo = new MemberInfo();

		JSONObject preparedJSONObject = jsonObject.optJSONObject(PREPARED_JSON_FIELD);
		// Without "prepared" the user fields stay null, but categories are still read, so a
		// partial answer still yields an object.
		if (preparedJSONObject != null) {

			if (!preparedJSONObject.isNull(USERID_JSON_FIELD)) {
				memberInfo.setUserid(preparedJSONObject.optString(USERID_JSON_FIELD));
			}

			if (!preparedJSONObject.isNull(USERNAME_JSON_FIELD)) {
				memberInfo.setUsername(preparedJSONObject.optString(USERNAME_JSON_FIELD));
			}

			if (!preparedJSONObject.isNull(USERTITLE_JSON_FIELD)) {
				memberInfo.setUsertitle(preparedJSONObject.optString(USERTITLE_JSON_FIELD));
			}

			if (!preparedJSONObject.isNull(AVATARURL_JSON_FIELD)) {
				memberInfo.setAvatarurl(preparedJSONObject.optString(AVATARURL_JSON_FIELD));
			}
		}

		// Categories sit beside "prepared", not inside it. A single category object gives a
		// one-item list, and a missing key gives an empty one.
		memberInfo.setCategories(JsonUtil.optModelObjectList(jsonObject.opt(CATEGORIES_JSON_FIELD), ProfileCategoryFactory.getFactory()));

		return memberInfo;
	}
}
