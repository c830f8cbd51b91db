/*
 * Turns a whole forumdisplay answer into a ForumDisplayResponse. It hands foruminfo to
 * ForumFactory, and sends each forumbit and threadbit through JsonUtil.optModelObjectList to
 * ForumFactory and ThreadFactory. One shared instance is reached through getFactory.
 */
package com.ixvetec.model.factories;

import com.ixvetec.model.beans.ForumDisplayResponse;

import org.json.JSONObject;

/**
 * Builds a {@link ForumDisplayResponse} from a whole forumdisplay answer: "response" holds
 * "foruminfo", "forumbits" (subforums) and "threadbits" (threads, read by ThreadFactory).
 */
public class ForumDisplayResponseFactory implements ModelFactory<ForumDisplayResponse> {

	private static final String RESPONSE_JSON_FIELD = "response";
	private static final String FORUMINFO_JSON_FIELD = "foruminfo";
	private static final String FORUMBITS_JSON_FIELD = "forumbits";
	private static final String THREADBITS_JSON_FIELD = "threadbits";

	/**
	 * The factory holds no state, so this single instance can serve every caller.
	 */
	private static ForumDisplayResponseFactory factory = new ForumDisplayResponseFactory();

	public static ForumDisplayResponseFactory getFactory() {
		return factory;
	}

	@Override
	public ForumDisplayResponse create(JSONObject jsonObject) {
		ForumDisplayResponse forumDisplayResponse = new ForumDisplayResponse();

		JSONObject responseJSONObject = jsonObject.optJSONObject(RESPONSE_JSON_FIELD);
		// Without a "response" object the result is still a non-null, empty page: a null forum and
		// two empty lists.
		if (responseJSONObject != null) {

			JSONObject forumInfoJSONObject = responseJSONObject.optJSONObject(FORUMINFO_JSON_FIELD);
			if (forumInfoJSONObject != null) {
				forumDisplayResponse.setForum(ForumFactory.getFactory().create(forumInfoJSONObject));
			}

			// forumbits may be an array, a single object or missing; the result is a list of one
			// entry per object, or an empty list when the key is missing.
			forumDisplayResponse.setSubforums(JsonUtil.optModelObjectList(
					responseJSONObject.opt(FORUMBITS_JSON_FIELD), ForumFactory.getFactory()));

			// Threads without any id are dropped (ThreadFactory gives null for them).
			forumDisplayResponse.setThreads(JsonUtil.optModelObjectList(
					responseJSONObject.opt(THREADBITS_JSON_FIELD), ThreadFactory.getFactory()));
		}

		return forumDisplayResponse;
	}
}
