/*
 * Turns a show-thread JSON reply into a ShowThreadResponse holding the thread, its list of posts,
 * paging data, the first unread and last post ids, and an optional poll. Almost every value comes
 * from the "response" object. Each post is built by PostFactory and the thread by ThreadFactory.
 * The poll is built here from a "pollinfo" object plus a "pollbits" list handed to
 * PollOptionFactory. Once the thread is built, two permission flags from the top-level "show"
 * object are copied onto it.
 */
package com.ixvetec.model.factories;

import com.ixvetec.model.beans.Poll;
import com.ixvetec.model.beans.ShowThreadResponse;
import com.ixvetec.model.beans.Thread;

import org.json.JSONObject;

/**
 * Create {@link ShowThreadResponse} objects from an input JSONObject.
 *
 */

public class ShowThreadResponseFactory implements ModelFactory<ShowThreadResponse> {

	// JSON Fields
	private final static String ACTIVE_JSON_FIELD			= "active";
	private final static String MULTIPLE_JSON_FIELD			= "multiple";
	private final static String NUMBERVOTES_JSON_FIELD		= "numbervotes";
	private final static String HAS_VOTED_JSON_FIELD		= "has_voted";
	private final static String POLL_JSON_FIELD 			= "poll";
	private final static String POLLID_JSON_FIELD 			= "pollid";
	private final static String POLLINFO_JSON_FIELD 		= "pollinfo";
	private final static String POLLBITS_JSON_FIELD			= "pollbits";
	private final static String POSTBITS_JSON_FIELD			= "postbits";
	private final static String QUESTION_JSON_FIELD 		= "question";
	private final static String RESPONSE_JSON_FIELD 		= "response";
	private final static String THREAD_JSON_FIELD 			= "thread";
	private final static String PAGENAV_JSON_FIELD 			= "pagenav";
	private final static String TOTAL_PAGES_JSON_FIELD		= "totalpages"; 
	private final static String FIRSTUNREADID_JSON_FIELD	= "firstunreadid"; 
	private final static String LASTPOSTID_JSON_FIELD 		= "LASTPOSTID";
	private final static String SHOW_JSON_FIELD 			= "show";
	private final static String SUBSCRIBED_JSON_FIELD 		= "subscribed";
	private final static String INLINEMOD_JSON_FIELD 		= "inlinemod";
	private final static String PUBLIC_JSON_FIELD			= "public";
	private final static String TIMEOUT_JSON_FIELD			= "timeout";
	
	// Static factory instance
	private static ShowThreadResponseFactory factory = new ShowThreadResponseFactory();
	
	/**
	 * Returns the single shared instance; the class keeps no per-call state, only constants.
	 */
	public static ShowThreadResponseFactory getFactory() {
		return factory;
	}

	@Override
	public ShowThreadResponse create(JSONObject jsonObject) {
		
		// Always returned, even when "response" is absent; any value that is not found keeps the
		// bean's default.
		ShowThreadResponse showThreadResponse = new ShowThreadResponse();
		// Stays null unless a "thread" object is present and ThreadFactory returns a thread for
		// it.
		Thread thread = null;

		//response
		if (!jsonObject.isNull(RESPONSE_JSON_FIELD)) {
			JSONObject responseJSONObject = jsonObject.optJSONObject(RESPONSE_JSON_FIELD);
			
			//postbits
			if (!responseJSONObject.isNull(POSTBITS_JSON_FIELD)) {
				// Each element is given to PostFactory, so each one is expected to be the wrapper
				// shape that factory reads, with a nested "post" object.
				showThreadResponse.setPostbits(JsonUtil.optModelObjectList(responseJSONObject.opt(POSTBITS_JSON_FIELD), PostFactory.getFactory()));
			}
			
			//thread
			if (!responseJSONObject.isNull(THREAD_JSON_FIELD)) {
				// ThreadFactory returns null when it finds neither a thread id nor a real thread
				// id, so thread can still be null here.
				thread = ThreadFactory.getFactory().create(responseJSONObject.optJSONObject(THREAD_JSON_FIELD));
			}
			
			if (!responseJSONObject.isNull(FIRSTUNREADID_JSON_FIELD)) {
				showThreadResponse.setFirstUnreadPostId(responseJSONObject.optString(FIRSTUNREADID_JSON_FIELD));
			}
			
			if (!responseJSONObject.isNull(LASTPOSTID_JSON_FIELD)) {
				showThreadResponse.setLastPostId(responseJSONObject.optString(LASTPOSTID_JSON_FIELD));
			}
			
			//pagenav
			if(!responseJSONObject.isNull(PAGENAV_JSON_FIELD)){
				JSONObject pageNumbers = responseJSONObject.optJSONObject(PAGENAV_JSON_FIELD);
				if(!pageNumbers.isNull(TOTAL_PAGES_JSON_FIELD)){
					// optInt gives 0 for a value it cannot read as a number.
					showThreadResponse.setTotalPages(pageNumbers.optInt(TOTAL_PAGES_JSON_FIELD));
				}
			}

			//Poll
			if (!responseJSONObject.isNull(POLL_JSON_FIELD)){
				JSONObject pollJSONObject = responseJSONObject.optJSONObject(POLL_JSON_FIELD);
				if(pollJSONObject != null) {
					Poll poll = new Poll();
					// Attached before it is filled; later setters change this same instance.
					showThreadResponse.setPoll(poll);
					
					//Pollinfo object
					if (!pollJSONObject.isNull(POLLINFO_JSON_FIELD)){
						JSONObject pollBitsJSONObject = pollJSONObject.optJSONObject(POLLINFO_JSON_FIELD);
						if(pollBitsJSONObject != null) {
							
							// Poll ID
							if(!pollBitsJSONObject.isNull(POLLID_JSON_FIELD)){
								poll.setId(pollBitsJSONObject.optLong(POLLID_JSON_FIELD));
							}
							
							// Poll Public
							if (!pollBitsJSONObject.isNull(PUBLIC_JSON_FIELD)){
								// Uses org.json's own optBoolean, while the other poll flags go
								// through JsonUtil.optBoolean.
								poll.setPublic(pollBitsJSONObject.optBoolean(PUBLIC_JSON_FIELD));
							}
							
							// Poll Question
							if(!pollBitsJSONObject.isNull(QUESTION_JSON_FIELD)){
								poll.setQuestion(pollBitsJSONObject.optString(QUESTION_JSON_FIELD));
							}
							
							// Poll Number of Votes
							if(!pollBitsJSONObject.isNull(NUMBERVOTES_JSON_FIELD)){
								poll.setNumberVotes(pollBitsJSONObject.optInt(NUMBERVOTES_JSON_FIELD));
							}
							
							// Poll Multiple Select
							if(!pollBitsJSONObject.isNull(MULTIPLE_JSON_FIELD)){
								poll.setMultipleSelect(JsonUtil.optBoolean(pollBitsJSONObject, MULTIPLE_JSON_FIELD));
							}
							
							// Poll active flag
							if(!pollBitsJSONObject.isNull(ACTIVE_JSON_FIELD)){
								poll.setActive(JsonUtil.optBoolean(pollBitsJSONObject, ACTIVE_JSON_FIELD));
							}
							
							// Poll closing date
							if(!pollBitsJSONObject.isNull(TIMEOUT_JSON_FIELD)){
								// Stored as the raw long from the JSON, with no conversion to a
								// date.
								poll.setClosingDate(pollBitsJSONObject.optLong(TIMEOUT_JSON_FIELD));
							}
							
							// Has current user voted on poll flag
							if(!pollBitsJSONObject.isNull(HAS_VOTED_JSON_FIELD)){
								poll.setHasVoted(JsonUtil.optBoolean(pollBitsJSONObject, HAS_VOTED_JSON_FIELD));
							}
						}
					}
					
					//pollbits array
					if(!pollJSONObject.isNull(POLLBITS_JSON_FIELD)){
						// Each element of "pollbits" becomes one poll option through
						// PollOptionFactory.
						poll.setPollOptions(JsonUtil.optModelObjectList(pollJSONObject.opt(POLLBITS_JSON_FIELD), PollOptionFactory.getFactory()));
					}
				}
			}
		}
		
		//Show
		if (thread != null) {
			// Runs only when a thread was built, because the flags are set on it; "show" is read
			// from the top-level object, not from "response".
			if (!jsonObject.isNull(SHOW_JSON_FIELD)) {
				JSONObject showJSONObject = jsonObject.optJSONObject(SHOW_JSON_FIELD);
				
				// Subscribed
				if (!showJSONObject.isNull(SUBSCRIBED_JSON_FIELD)) {
					// Only the value 1 counts as subscribed; 0, 2 or a non-number (which optInt
					// reads as 0) give false.
					thread.setSubscribed(showJSONObject.optInt(SUBSCRIBED_JSON_FIELD) == 1 ? true : false);
				}
				
				// Can moderate
				if (!showJSONObject.isNull(INLINEMOD_JSON_FIELD)) {
					// Stored as the raw int, not reduced to a boolean like the subscribed flag.
					thread.setCanModerate(showJSONObject.optInt(INLINEMOD_JSON_FIELD));
				}
			}
		}
		
		// May store null when no thread was built.
		showThreadResponse.setThread(thread);
		return showThreadResponse;
	}
}
