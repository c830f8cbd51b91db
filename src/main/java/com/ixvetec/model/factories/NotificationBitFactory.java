/*
 * Builds a NotificationBit from a JSON notification, accepting either a wrapper whose notification
 * key holds the fields or the fields directly at top level. create picks which object to read,
 * then copies each known key that is present and non-null; the users list is handed to JsonUtil
 * with FriendFactory. Times are read as longs, counts as ints, ids and text as strings.
 */
package com.ixvetec.model.factories;

import com.ixvetec.model.beans.NotificationBit;

import org.json.JSONObject;

public class NotificationBitFactory implements ModelFactory<NotificationBit>  {
	
	private static final String NOTIFICATION_JSON_FIELD="notification";
	private static final String THREADID_JSON_FIELD="threadid";
	private static final String THREADTITLE_JSON_FIELD="threadtitle";
	private static final String PREVIEW_JSON_FIELD="preview";
	private static final String POSTTIME_JSON_FIELD="posttime";
	private static final String FORUMID_JSON_FIELD="forumid";
	private static final String FORUMTITLE_JSON_FIELD="forumtitle";
	private static final String NOTIFICATIONTIME_JSON_FIELD="notificationtime";
	private static final String NOTIFICATIONID_JSON_FIELD="notificationid";
	private static final String DISMISSID_JSON_FIELD="dismissid";
	private static final String OTHERUSERSCOUNT_JSON_FIELD="otheruserscount";
	private static final String USERS_JSON_FIELD="users";
	
	private static NotificationBitFactory factory=new NotificationBitFactory();
	
	public static NotificationBitFactory getFactory() {
		return factory;
	}
	
	@Override
	public NotificationBit create(JSONObject jsonObject) {

		// Stays null only when the input itself is null; any non-null input yields a bean,
		// possibly with no fields set.
		NotificationBit notification=null;
		
		if(jsonObject!=null){
			
			notification=new NotificationBit();
			
			JSONObject notificationJSONObject = null;
			// Unwrapping rule: with a non-null notification key the nested object is used, e.g.
			// {"notification":{"threadid":"5"}}; otherwise the input is read as the notification
			// itself, e.g. {"threadid":"5"}. If notification holds something that is not an
			// object, optJSONObject gives null and the bean comes back empty.
			if(!jsonObject.isNull(NOTIFICATION_JSON_FIELD)){
				notificationJSONObject = jsonObject.optJSONObject(NOTIFICATION_JSON_FIELD);
			}else{
				notificationJSONObject=jsonObject;
			}
			
			if(notificationJSONObject!=null){
	
				if(!notificationJSONObject.isNull(THREADID_JSON_FIELD)){
					notification.setThreadId(notificationJSONObject.optString(THREADID_JSON_FIELD));
				}

				if(!notificationJSONObject.isNull(THREADTITLE_JSON_FIELD)){
					notification.setThreadTitle(notificationJSONObject.optString(THREADTITLE_JSON_FIELD));
				}

				if(!notificationJSONObject.isNull(PREVIEW_JSON_FIELD)){
					notification.setPreview(notificationJSONObject.optString(PREVIEW_JSON_FIELD));
				}

				// posttime and notificationtime go through optLong, so a numeric string such as
				// "1700" is coerced to 1700 and a non-numeric one to 0.
				if(!notificationJSONObject.isNull(POSTTIME_JSON_FIELD)){
					notification.setPostTime(notificationJSONObject.optLong(POSTTIME_JSON_FIELD));
				}

				if(!notificationJSONObject.isNull(FORUMID_JSON_FIELD)){
					notification.setForumId(notificationJSONObject.optString(FORUMID_JSON_FIELD));
				}

				if(!notificationJSONObject.isNull(FORUMTITLE_JSON_FIELD)){
					notification.setForumTitle(notificationJSONObject.optString(FORUMTITLE_JSON_FIELD));
				}

				if(!notificationJSONObject.isNull(NOTIFICATIONTIME_JSON_FIELD)){
					notification.setNotitificationTime(notificationJSONObject.optLong(NOTIFICATIONTIME_JSON_FIELD));
				}

				if(!notificationJSONObject.isNull(NOTIFICATIONID_JSON_FIELD)){
					notification.setNotificationId(notificationJSONObject.optString(NOTIFICATIONID_JSON_FIELD));
				}

				if(!notificationJSONObject.isNull(DISMISSID_JSON_FIELD)){
					notification.setDismissId(notificationJSONObject.optString(DISMISSID_JSON_FIELD));
				}

				if(!notificationJSONObject.isNull(OTHERUSERSCOUNT_JSON_FIELD)){
					notification.setOtherUsersCount(notificationJSONObject.optInt(OTHERUSERSCOUNT_JSON_FIELD));
				}

				// opt hands over the raw users value whatever its JSON type;
				// JsonUtil.optModelObjectList receives FriendFactory to build the list from it.
				if(!notificationJSONObject.isNull(USERS_JSON_FIELD)){
					notification.setUsers(JsonUtil.optModelObjectList(notificationJSONObject.opt(USERS_JSON_FIELD), FriendFactory.getFactory()));
				}
			}
		}
		
		return notification;
	}
}
