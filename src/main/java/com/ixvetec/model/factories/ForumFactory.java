/*
 * Maps one forum JSON object to a Forum. It accepts both the wrapped form used in forumbits and
 * the bare form of foruminfo. Each field is copied only when its key is present and not JSON null,
 * so absent fields stay null or 0.
 */
package com.ixvetec.model.factories;

import com.ixvetec.model.beans.Forum;

import org.json.JSONObject;

/**
 * Builds a Forum from either a wrapper holding a "forum" object (a forumbit) or the forum fields
 * given directly (the foruminfo).
 */
public class ForumFactory implements ModelFactory<Forum> {

	private static final String FORUM_JSON_FIELD = "forum";
	private static final String FORUMID_JSON_FIELD = "forumid";
	private static final String TITLE_JSON_FIELD = "title";
	private static final String DESCRIPTION_JSON_FIELD = "description";
	private static final String THREADCOUNT_JSON_FIELD = "threadcount";
	private static final String REPLYCOUNT_JSON_FIELD = "replycount";

	private static ForumFactory factory = new ForumFactory();

	public static ForumFactory getFactory() {
		return factory;
	}

	@Override
	public Forum create(JSONObject jsonObject) {
		// A forumbit shaped as {"forum": {...}} is unwrapped. When there is no "forum" object, the
		// given object itself is read, so foruminfo passes through unchanged.
		JSONObject forumJSONObject = jsonObject.optJSONObject(FORUM_JSON_FIELD);
		if (forumJSONObject == null) {
			forumJSONObject = jsonObject;
		}

		Forum forum = new Forum();

		if (!forumJSONObject.isNull(FORUMID_JSON_FIELD)) {
			forum.setForumid(forumJSONObject.optString(FORUMID_JSON_FIELD));
		}

		if (!forumJSONObject.isNull(TITLE_JSON_FIELD)) {
			forum.setTitle(forumJSONObject.optString(TITLE_JSON_FIELD));
		}

		if (!forumJSONObject.isNull(DESCRIPTION_JSON_FIELD)) {
			forum.setDescription(forumJSONObject.optString(DESCRIPTION_JSON_FIELD));
		}

		if (!forumJSONObject.isNull(THREADCOUNT_JSON_FIELD)) {
			// optInt reads numbers or numeric text: "12" gives 12, while text that cannot be read
			// as a number gives 0.
			forum.setThreadcount(forumJSONObject.optInt(THREADCOUNT_JSON_FIELD));
		}

		if (!forumJSONObject.isNull(REPLYCOUNT_JSON_FIELD)) {
			forum.setReplycount(forumJSONObject.optInt(REPLYCOUNT_JSON_FIELD));
		}

		return forum;
	}
}
