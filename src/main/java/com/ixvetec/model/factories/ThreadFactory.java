/*
 * Builds a Thread bean from JSON that either wraps the thread in a "thread" object or is the
 * thread itself. Fields are read in order, so later keys such as "title" and the top-level
 * fallbacks overwrite earlier ones. Several flags are set from the mere presence of a key, not
 * from its value. The approved flag comes from the top-level "show" object and is the inverse of
 * its "moderated" value. A thread with neither a thread id nor a real thread id is dropped, and
 * null is returned for it.
 */
package com.ixvetec.model.factories;

import com.ixvetec.model.beans.Thread;
import com.ixvetec.util.StringUtils;

import org.json.JSONObject;

/**
 * Create {@link Thread} objects from an input JSONObject.
 *
 */
public class ThreadFactory implements ModelFactory<Thread> {
	
	private final static String TAG = ThreadFactory.class.getSimpleName();

	// JSON Fields
	private final static String APPROVED_JSON_FIELD			= "moderated";
	private final static String CLOSED_JSON_FIELD			= "lock";
	/**
	 * Presence of this key, not its value, marks the thread as deleted.
	 */
	private final static String DELETED_JSON_FIELD			= "del_userid";
	private final static String HOT_JSON_FIELD				= "hot";
	private final static String KEYWORDS_JSON_FIELD			= "keywords";
	private final static String MOVED_JSON_FIELD			= "moved";
	private final static String NEW_JSON_FIELD				= "new";
	private final static String NEW_TRUE_PARAM              = "new";
	private final static String LASTPOSTTIME_JSON_FIELD		= "lastposttime";
	private final static String POSTUSERID_JSON_FIELD		= "postuserid";
	private final static String POSTUSERNAME_JSON_FIELD		= "postusername";
	private final static String PREVIEW_JSON_FIELD			= "preview";
	private final static String RATING_JSON_FIELD			= "rating";
	private final static String REALTHREADID_JSON_FIELD		= "realthreadid";
	private final static String PREFIX_RICH_JSON_FIELD		= "prefix_rich";
	private final static String PREFIX_JSON_FIELD			= "prefix";
	private final static String REPLIED_JSON_FIELD			= "dot";
	private final static String REPLYCOUNT_JSON_FIELD		= "replycount";
	private final static String STATUS_JSON_FIELD			= "status";
	private final static String STICKY_JSON_FIELD			= "sticky";
	private final static String SUBSCRIBED_JSON_FIELD		= "issubscribed";
	private final static String THREADID_JSON_FIELD			= "threadid";
	private final static String THREADTITLE_JSON_FIELD 		= "threadtitle";
	private final static String TITLE_JSON_FIELD 			= "title";
	private final static String VIEWS_JSON_FIELD			= "views";
	private final static String THREAD_JSON_FIELD 			= "thread";
	private final static String SHOW_JSON_FIELD 			= "show";

	// Static factory instance
	private static ThreadFactory factory = new ThreadFactory();
	
	/**
	 * Returns the single shared instance; the class keeps no per-call state, only constants.
	 */
	public static ThreadFactory getFactory() {
		return factory;
	}

	@Override
	public Thread create(JSONObject jsonObject) {
		Thread thread;
		JSONObject threadJSONObject;

		thread = new Thread();
		
		//Show Approved
		if (!jsonObject.isNull(SHOW_JSON_FIELD)) {
			JSONObject showJSONObject = jsonObject.optJSONObject(SHOW_JSON_FIELD);

			// Approved
			if (!showJSONObject.isNull(APPROVED_JSON_FIELD)) {
				// "moderated" true gives approved false; with "show" present but no "moderated"
				// key, the thread counts as approved.
				thread.setApproved(!JsonUtil.optBoolean(showJSONObject, APPROVED_JSON_FIELD));
			} else {
				thread.setApproved(true);
			}
		}

		if (!jsonObject.isNull(THREAD_JSON_FIELD)) {
			// Handles the wrapped form, where fields sit under "thread"; otherwise the input
			// itself is read as the thread.
			threadJSONObject = jsonObject.optJSONObject(THREAD_JSON_FIELD);
		} else {
			threadJSONObject = jsonObject;
		}

		// Deleted
		if (!threadJSONObject.isNull(DELETED_JSON_FIELD)) {
			// Any non-null value, even 0, sets deleted to true.
			thread.setDeleted(true);
		}
		
		// Is subscribed
		if (!threadJSONObject.isNull(SUBSCRIBED_JSON_FIELD)) {
			// Can later be overwritten by ShowThreadResponseFactory from the "show" object.
			thread.setSubscribed(JsonUtil.optBoolean(threadJSONObject, SUBSCRIBED_JSON_FIELD));
		}
		
		// Last post time
		if (!threadJSONObject.isNull(LASTPOSTTIME_JSON_FIELD)) {
			thread.setLastposttime(threadJSONObject.optLong(LASTPOSTTIME_JSON_FIELD));
		}

		// Post user id
		if (!threadJSONObject.isNull(POSTUSERID_JSON_FIELD)) {
			thread.setPostuserid(threadJSONObject.optString(POSTUSERID_JSON_FIELD));
		}

		// Post user name
		if (!threadJSONObject.isNull(POSTUSERNAME_JSON_FIELD)) {
			thread.setPostusername(threadJSONObject.optString(POSTUSERNAME_JSON_FIELD));
		}

		// Preview
		if (!threadJSONObject.isNull(PREVIEW_JSON_FIELD)) {
			thread.setPreview(threadJSONObject.optString(PREVIEW_JSON_FIELD));
		}

		// Rating
		if (!threadJSONObject.isNull(RATING_JSON_FIELD)) {
			thread.setRating(threadJSONObject.optInt(RATING_JSON_FIELD));
		}

		// Real thread id
		if (!threadJSONObject.isNull(REALTHREADID_JSON_FIELD)) {
			thread.setRealthreadid(threadJSONObject.optString(REALTHREADID_JSON_FIELD));
		}

		// Thread prefix (rich)
		if ( !threadJSONObject.isNull(PREFIX_RICH_JSON_FIELD) ) {
			thread.setPrefixRich(threadJSONObject.optString(PREFIX_RICH_JSON_FIELD));
		}

		// Prefix
		if (!threadJSONObject.isNull(PREFIX_JSON_FIELD)) {
			thread.setPrefix(threadJSONObject.optString(PREFIX_JSON_FIELD));
		}

		// ReplyCount
		if (!threadJSONObject.isNull(REPLYCOUNT_JSON_FIELD)) {
			thread.setReplycount(threadJSONObject.optInt(REPLYCOUNT_JSON_FIELD));
		}

		JSONObject statusJSONObject;
		if (!threadJSONObject.isNull(STATUS_JSON_FIELD)) {

			statusJSONObject = threadJSONObject.optJSONObject(STATUS_JSON_FIELD);

			// optJSONObject returns null when "status" is not an object, so the status flags are
			// skipped in that case.
			if (statusJSONObject != null) {

				// Status replied
				if (!statusJSONObject.isNull(REPLIED_JSON_FIELD)) {
					// Like moved, hot and closed below, only presence counts: a value of false or
					// 0 still sets the flag.
					thread.setReplied(true);
				}

				// Status moved
				if (!statusJSONObject.isNull(MOVED_JSON_FIELD)) {
					thread.setMoved(true);
				}

				// Status new
				if (!statusJSONObject.isNull(NEW_JSON_FIELD)) {
					// The value is either the string "new" or a boolean-like value
					thread.setNew(((statusJSONObject.optString(NEW_JSON_FIELD).equals(NEW_TRUE_PARAM)) ? true : JsonUtil.optBoolean(statusJSONObject, NEW_JSON_FIELD)));
				}

				// Status hot
				if (!statusJSONObject.isNull(HOT_JSON_FIELD)) {
					// Presence-only, like replied.
					thread.setHot(true);
				}
				// Status closed
				if (!statusJSONObject.isNull(CLOSED_JSON_FIELD)) {
					thread.setClosed(true);
				}
			}
		}

		// Sticky
		if (!threadJSONObject.isNull(STICKY_JSON_FIELD)) {
			// JsonUtil.optBoolean decides how the sticky value becomes a boolean.
			thread.setSticky(JsonUtil.optBoolean(threadJSONObject, STICKY_JSON_FIELD));
		}

		// Thread ID
		if (!threadJSONObject.isNull(THREADID_JSON_FIELD)) {
			thread.setThreadid(threadJSONObject.optString(THREADID_JSON_FIELD));
		}

		// Thread title
		if (!threadJSONObject.isNull(THREADTITLE_JSON_FIELD)) {
			thread.setThreadtitle(threadJSONObject.optString(THREADTITLE_JSON_FIELD));
		}

		// Thread title from the "title" field
		if (!threadJSONObject.isNull(TITLE_JSON_FIELD)) {
			// Runs after "threadtitle", so when both exist the "title" value wins.
			thread.setThreadtitle(threadJSONObject.optString(TITLE_JSON_FIELD));
		}

		// Views
		if (!threadJSONObject.isNull(VIEWS_JSON_FIELD)) {
			thread.setViews(threadJSONObject.optInt(VIEWS_JSON_FIELD));
		}

		// Check other fields since not all of the thread field names are consistent
		if (!jsonObject.isNull(KEYWORDS_JSON_FIELD)) {
			// threadid
			if (!jsonObject.isNull(THREADID_JSON_FIELD)) {
				// This block runs only when the top-level object has "keywords", reads the
				// top-level object, not the "thread" object, and overwrites the id and title set
				// above.
				thread.setThreadid(jsonObject.optString(THREADID_JSON_FIELD));
			}

			// threadtitle
			if (!jsonObject.isNull(TITLE_JSON_FIELD)) {
				thread.setThreadtitle(jsonObject.optString(TITLE_JSON_FIELD));
			}
		}


		// Both ids must be empty for the thread to be dropped; a real thread id alone keeps it.
		// For example, threadid "" with realthreadid "17" still returns a thread.
		if (StringUtils.isEmpty(thread.getThreadid()) && StringUtils.isEmpty(thread.getRealthreadid())) {
			thread = null;
		}

		// Null when both ids are empty; callers such as ShowThreadResponseFactory check for that.
		return thread;
	}
}
