/*
 * Turns one activity-stream entry in JSON into an ActivityItem bean. create checks each known
 * top-level key and hands the nested object to a private builder, which copies the fields it knows
 * onto a fresh inner bean of ActivityItem; the attach array goes through parseAttachments instead.
 * Every builder follows one rule: a key that is missing or JSON null is skipped and its field left
 * unset. Present values are coerced by the opt accessors to the type the setter takes. The factory
 * keeps no per-call state, so the single shared instance can serve any number of calls.
 */
package com.ixvetec.model.factories;

import com.ixvetec.model.beans.ActivityItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityItemFactory implements ModelFactory<ActivityItem>  {
	
	private static final String ACTIVITY_JSON_FIELD="activity";
	private static final String ALBUMID_JSON_FIELD="albumid";
	private static final String ATTACH_JSON_FIELD="attach";
	private static final String ATTACHMENTID_JSON_FIELD="attachmentid";
	private static final String VMID_JSON_FIELD="vmid";
	private static final String PREVIEW_JSON_FIELD="preview";
	private static final String BLOGID_JSON_FIELD="blogid";
	private static final String TITLE_JSON_FIELD="title";
	private static final String BLOG_TITLE_JSON_FIELD="blog_title";
	private static final String COMMENTS_VISIBLE_JSON_FIELD="comments_visible";
	private static final String VIEWS_JSON_FIELD="views";
	private static final String BLOGTEXTINFO_JSON_FIELD="blogtextinfo";
	private static final String DATELINE_JSON_FIELD="dateline";
	private static final String THUMBNAIL_HEIGHT_JSON_FIELD="thumbnail_height";
	private static final String THUMBNAIL_WIDTH_JSON_FIELD="thumbnail_width";
	private static final String POSTTIME_JSON_FIELD="posttime";
	private static final String POSTDATE_JSON_FIELD="postdate";
	private static final String SECTION_JSON_FIELD="section";
	private static final String TYPE_JSON_FIELD="type";
	private static final String SCORE_JSON_FIELD="score";
	private static final String FORUMINFO_JSON_FIELD="foruminfo";
	private static final String USERINFO_JSON_FIELD="userinfo";
	private static final String USERINFO2_JSON_FIELD="userinfo2";
	private static final String THREADINFO_JSON_FIELD="threadinfo";
	private static final String NODEINFO_JSON_FIELD="nodeinfo";
	private static final String ARTICLE_JSON_FIELD="articleinfo";
	private static final String POSTINFO_JSON_FIELD="postinfo";
	private static final String BLOGINFO_JSON_FIELD="bloginfo";
	private static final String MESSAGEINFO_JSON_FIELD="messageinfo";
	private static final String ALBUMINFO_JSON_FIELD="albuminfo";
	private static final String USERID_JSON_FIELD="userid";
	private static final String FORUMID_JSON_FIELD="forumid";
	private static final String THREADID_JSON_FIELD="threadid";
	private static final String POLLID_JSON_FIELD="pollid";
	private static final String REPLYCOUNT_JSON_FIELD="replycount";
	private static final String FULLURL_JSON_FIELD="fullurl";
	private static final String PARENTURL_JSON_FIELD="parenturl";
	private static final String PARENTTITLE_JSON_FIELD="parenttitle";
	private static final String NODEID_JSON_FIELD="nodeid";
	private static final String POSTID_JSON_FIELD="postid";
	private static final String BLOGTEXTID_JSON_FIELD="blogtextid";
	private static final String USERNAME_JSON_FIELD="username";
	private static final String AVATARURL_JSON_FIELD="avatarurl";
	private static final String SHOW_JSON_FIELD="show";
	private static final String SHOWAVATAR_JSON_FIELD="showavatar";

	private static final String PHOTOCOUNT_JSON_FIELD="photocount";
	private static final String VIEWCOUNT_JSON_FIELD="viewcount";

	/**
	 * Created once when the class loads and returned by getFactory; since the class holds only
	 * constant key names, every caller can share this one instance.
	 */
	private static ActivityItemFactory factory=new ActivityItemFactory();
	
	public static ActivityItemFactory getFactory() {
		return factory;
	}
	
	/**
	 * Always returns a new, non-null item. isNull is true both for an absent key and for an
	 * explicit null value, so {"activity": null} and a payload without activity both leave the
	 * activity field unset.
	 */
	@Override
	public ActivityItem create(JSONObject jsonObject) {

		ActivityItem item=new ActivityItem();
		
		if(!jsonObject.isNull(SHOW_JSON_FIELD)){
			// the show field is not parsed
		}
		
		if(!jsonObject.isNull(ACTIVITY_JSON_FIELD)){
			JSONObject json = jsonObject.optJSONObject(ACTIVITY_JSON_FIELD);
			item.setActivity(createActivity(json));
		}
		
		if(!jsonObject.isNull(FORUMINFO_JSON_FIELD)){
			JSONObject json = jsonObject.optJSONObject(FORUMINFO_JSON_FIELD);
			item.setForuminfo(createForumInfo(json));
		}
		
		// userinfo and userinfo2 go through the same createUserInfo, each call building its own
		// UserInfo, so the two fields never share one object.
		if(!jsonObject.isNull(USERINFO_JSON_FIELD)){
			JSONObject json = jsonObject.optJSONObject(USERINFO_JSON_FIELD);
			item.setUserinfo(createUserInfo(json));
		}
		
		if(!jsonObject.isNull(THREADINFO_JSON_FIELD)){
			JSONObject json = jsonObject.optJSONObject(THREADINFO_JSON_FIELD);
			item.setThreadinfo(createThreadInfo(json));
		}
		
		if(!jsonObject.isNull(NODEINFO_JSON_FIELD)){
			JSONObject json = jsonObject.optJSONObject(NODEINFO_JSON_FIELD);
			item.setNodeInfo(createNodeInfo(json));
		}
		
		if(!jsonObject.isNull(ARTICLE_JSON_FIELD)){
			JSONObject json = jsonObject.optJSONObject(ARTICLE_JSON_FIELD);
			item.setArticleinfo(createArticleInfo(json));
		}
		
		if(!jsonObject.isNull(POSTINFO_JSON_FIELD)){
			JSONObject json = jsonObject.optJSONObject(POSTINFO_JSON_FIELD);
			item.setPostinfo(createPostInfo(json));
		}
		
		if(!jsonObject.isNull(BLOGINFO_JSON_FIELD)){
			JSONObject json = jsonObject.optJSONObject(BLOGINFO_JSON_FIELD);
			item.setBloginfo(createBlogInfo(json));
		}
		
		if(!jsonObject.isNull(BLOGTEXTINFO_JSON_FIELD)){
			JSONObject json = jsonObject.optJSONObject(BLOGTEXTINFO_JSON_FIELD);
			item.setBlogtextinfo(createBlogTextInfo(json));
		}
		
		if(!jsonObject.isNull(MESSAGEINFO_JSON_FIELD)){
			JSONObject json = jsonObject.optJSONObject(MESSAGEINFO_JSON_FIELD);
			item.setMessageinfo(createMessageInfo(json));
		}
		
		if(!jsonObject.isNull(ALBUMINFO_JSON_FIELD)){
			JSONObject json = jsonObject.optJSONObject(ALBUMINFO_JSON_FIELD);
			item.setAlbuminfo(createAlbumInfo(json));
		}
		
		if(!jsonObject.isNull(USERINFO2_JSON_FIELD)){
			JSONObject json = jsonObject.optJSONObject(USERINFO2_JSON_FIELD);
			item.setUserinfo2(createUserInfo(json));
		}
		
		// optInt coerces the value: a number 12 and the string "12" both give 12, while a value
		// that is not numeric gives 0 rather than leaving the field unset.
		if(!jsonObject.isNull(PHOTOCOUNT_JSON_FIELD)){
			item.setPhotocount(jsonObject.optInt(PHOTOCOUNT_JSON_FIELD));
		}
		
		// attach is the only list-valued key here; it is read as a JSONArray and turned into a
		// list of Attach beans.
		if(!jsonObject.isNull(ATTACH_JSON_FIELD)){
			JSONArray json = jsonObject.optJSONArray(ATTACH_JSON_FIELD);
			item.setAttachments(parseAttachments(json));
		}
		
		return item;
	}

	/**
	 * Builds one Attach per array element, in array order, so index i of the list matches index i
	 * of the array; an empty array gives an empty list rather than null. Each element uses the
	 * same skip-if-absent-or-null rule as the nested objects.
	 */
	private List<ActivityItem.Attach> parseAttachments(JSONArray jsonArray) {
		
		List<ActivityItem.Attach> attachments = new ArrayList<ActivityItem.Attach>();
		
		int length = jsonArray.length();
		
		for (int i = 0; i < length; i++) {
			
			JSONObject attachJson = jsonArray.optJSONObject(i);
			
			ActivityItem.Attach attach = new ActivityItem.Attach();
			
			if(!attachJson.isNull(THUMBNAIL_HEIGHT_JSON_FIELD)){
				attach.setThumbnail_height(attachJson.optInt(THUMBNAIL_HEIGHT_JSON_FIELD));
			}
			
			if(!attachJson.isNull(THUMBNAIL_WIDTH_JSON_FIELD)){
				attach.setThumbnail_width(attachJson.optInt(THUMBNAIL_WIDTH_JSON_FIELD));
			}
			
			// dateline is read here as a long through optLong, whereas AttachmentFactory keeps its
			// dateline as a string.
			if(!attachJson.isNull(DATELINE_JSON_FIELD)){
				attach.setDateline(attachJson.optLong(DATELINE_JSON_FIELD));
			}
			
			// optString renders any JSON value as text, so a numeric id 905 is stored as "905";
			// the same holds for the other ids read with optString below.
			if(!attachJson.isNull(ATTACHMENTID_JSON_FIELD)){
				attach.setAttachmentid(attachJson.optString(ATTACHMENTID_JSON_FIELD));
			}
			
			attachments.add(attach);
		}
		
		return attachments;
	}

	/**
	 * albumid is the one id here read as an int; a numeric string such as "7" is coerced to 7.
	 */
	private ActivityItem.AlbumInfo createAlbumInfo(JSONObject json) {
		
		ActivityItem.AlbumInfo obj = new ActivityItem.AlbumInfo();
		
		if(!json.isNull(ALBUMID_JSON_FIELD)){
			obj.setAlbumid(json.optInt(ALBUMID_JSON_FIELD));
		}
		
		if(!json.isNull(TITLE_JSON_FIELD)){
			obj.setTitle(json.optString(TITLE_JSON_FIELD));
		}
		
		return obj;
	}

	/**
	 * The messageinfo object maps onto the PrivateMessage bean, copying only vmid and preview.
	 */
	private ActivityItem.PrivateMessage createMessageInfo(JSONObject json) {

		ActivityItem.PrivateMessage obj = new ActivityItem.PrivateMessage();
		
		if(!json.isNull(VMID_JSON_FIELD)){
			obj.setVmid(json.optString(VMID_JSON_FIELD));
		}
		
		if(!json.isNull(PREVIEW_JSON_FIELD)){
			obj.setPreview(json.optString(PREVIEW_JSON_FIELD));
		}
		
		return obj;
	}
	
	/**
	 * Blog text info copies blogtextid and preview, both as strings.
	 */
	private ActivityItem.BlogTextInfo createBlogTextInfo(JSONObject json) {

		ActivityItem.BlogTextInfo obj = new ActivityItem.BlogTextInfo();
		
		if(!json.isNull(BLOGTEXTID_JSON_FIELD)){
			obj.setBlogtextid(json.optString(BLOGTEXTID_JSON_FIELD));
		}
		
		if(!json.isNull(PREVIEW_JSON_FIELD)){
			obj.setPreview(json.optString(PREVIEW_JSON_FIELD));
		}
		
		return obj;
	}

	private ActivityItem.BlogInfo createBlogInfo(JSONObject json) {

		ActivityItem.BlogInfo obj = new ActivityItem.BlogInfo();
		
		if(!json.isNull(BLOGID_JSON_FIELD)){
			obj.setBlogid(json.optString(BLOGID_JSON_FIELD));
		}
		
		if(!json.isNull(TITLE_JSON_FIELD)){
			obj.setTitle(json.optString(TITLE_JSON_FIELD));
		}
		
		if(!json.isNull(BLOG_TITLE_JSON_FIELD)){
			obj.setBlog_title(json.optString(BLOG_TITLE_JSON_FIELD));
		}
		
		if(!json.isNull(COMMENTS_VISIBLE_JSON_FIELD)){
			// comments_visible is read as a string, so a JSON true arrives as "true", and is
			// passed to JsonUtil.getBooleanValue with false as the second argument.
			obj.setComments_visible(JsonUtil.getBooleanValue(json.optString(COMMENTS_VISIBLE_JSON_FIELD), false));
		}
		
		// views goes through optInt, so a non-numeric value yields 0 instead of an unset field.
		if(!json.isNull(VIEWS_JSON_FIELD)){
			obj.setViews(json.optInt(VIEWS_JSON_FIELD));
		}
		
		if(!json.isNull(PREVIEW_JSON_FIELD)){
			obj.setPreview(json.optString(PREVIEW_JSON_FIELD));
		}
		
		return obj;
	}

	/**
	 * Post info carries its thread id alongside the post id, both as strings, plus the preview
	 * text.
	 */
	private ActivityItem.PostInfo createPostInfo(JSONObject json) {

		ActivityItem.PostInfo obj = new ActivityItem.PostInfo();
		
		if(!json.isNull(THREADID_JSON_FIELD)){
			obj.setThreadid(json.optString(THREADID_JSON_FIELD));
		}

		if(!json.isNull(POSTID_JSON_FIELD)){
			obj.setPostid(json.optString(POSTID_JSON_FIELD));
		}
		
		if(!json.isNull(PREVIEW_JSON_FIELD)){
			obj.setPreview(json.optString(PREVIEW_JSON_FIELD));
		}
		return obj;
	}

	/**
	 * Article info keeps just the full url and the preview text, both as strings.
	 */
	private ActivityItem.ArticleInfo createArticleInfo(JSONObject json) {

		ActivityItem.ArticleInfo obj = new ActivityItem.ArticleInfo();
		
		if(!json.isNull(FULLURL_JSON_FIELD)){
			obj.setFullurl(json.optString(FULLURL_JSON_FIELD));
		}

		if(!json.isNull(PREVIEW_JSON_FIELD)){
			obj.setPreview(json.optString(PREVIEW_JSON_FIELD));
		}
		
		return obj;
	}

	/**
	 * Node info mixes types: viewcount is an int via optInt, while nodeid and the parent url and
	 * title stay strings.
	 */
	private ActivityItem.NodeInfo createNodeInfo(JSONObject json) {

		ActivityItem.NodeInfo obj = new ActivityItem.NodeInfo();
		
		if(!json.isNull(TITLE_JSON_FIELD)){
			obj.setTitle(json.optString(TITLE_JSON_FIELD));
		}

		if(!json.isNull(PARENTURL_JSON_FIELD)){
			obj.setParenturl(json.optString(PARENTURL_JSON_FIELD));
		}
		
		if(!json.isNull(PARENTTITLE_JSON_FIELD)){
			obj.setParenttitle(json.optString(PARENTTITLE_JSON_FIELD));
		}
		
		if(!json.isNull(VIEWCOUNT_JSON_FIELD)){
			obj.setViewcount(json.optInt(VIEWCOUNT_JSON_FIELD));
		}
		
		if(!json.isNull(NODEID_JSON_FIELD)){
			obj.setNodeid(json.optString(NODEID_JSON_FIELD));
		}
		
		return obj;
	}

	private ActivityItem.UserInfo createUserInfo(JSONObject json) {

		ActivityItem.UserInfo obj = new ActivityItem.UserInfo();
		
		if(!json.isNull(USERID_JSON_FIELD)){
			obj.setUserid(json.optString(USERID_JSON_FIELD));
		}

		if(!json.isNull(USERNAME_JSON_FIELD)){
			obj.setUsername(json.optString(USERNAME_JSON_FIELD));
		}
		
		if(!json.isNull(AVATARURL_JSON_FIELD)){
			obj.setAvatarurl(json.optString(AVATARURL_JSON_FIELD));
		}
		
		// showavatar is passed to JsonUtil.getBooleanValue with true as the second argument, the
		// opposite of comments_visible in createBlogInfo; it is set only when the key is present
		// and not null.
		if(!json.isNull(SHOWAVATAR_JSON_FIELD)){
			obj.setShowavatar(JsonUtil.getBooleanValue(json.optString(SHOWAVATAR_JSON_FIELD), true));
		}
		
		return obj;
	}

	/**
	 * Thread info reads the ids threadid, forumid and pollid as strings and the counters
	 * replycount and views as ints; each counter becomes 0 if its value is not numeric.
	 */
	private ActivityItem.ThreadInfo createThreadInfo(JSONObject json) {

		ActivityItem.ThreadInfo obj = new ActivityItem.ThreadInfo();
		
		if(!json.isNull(THREADID_JSON_FIELD)){
			obj.setThreadid(json.optString(THREADID_JSON_FIELD));
		}

		if(!json.isNull(TITLE_JSON_FIELD)){
			obj.setTitle(json.optString(TITLE_JSON_FIELD));
		}
		
		if(!json.isNull(FORUMID_JSON_FIELD)){
			obj.setForumid(json.optString(FORUMID_JSON_FIELD));
		}
		
		if(!json.isNull(POLLID_JSON_FIELD)){
			obj.setPollid(json.optString(POLLID_JSON_FIELD));
		}

		if(!json.isNull(REPLYCOUNT_JSON_FIELD)){
			obj.setReplycount(json.optInt(REPLYCOUNT_JSON_FIELD));
		}
		
		if(!json.isNull(VIEWS_JSON_FIELD)){
			obj.setViews(json.optInt(VIEWS_JSON_FIELD));
		}
		
		if(!json.isNull(PREVIEW_JSON_FIELD)){
			obj.setPreview(json.optString(PREVIEW_JSON_FIELD));
		}
		
		return obj;
	}

	/**
	 * Forum info holds only the forum id, as a string, and its title.
	 */
	private ActivityItem.ForumInfo createForumInfo(JSONObject json) {

		ActivityItem.ForumInfo obj = new ActivityItem.ForumInfo();
		
		if(!json.isNull(FORUMID_JSON_FIELD)){
			obj.setForumid(json.optString(FORUMID_JSON_FIELD));
		}

		if(!json.isNull(TITLE_JSON_FIELD)){
			obj.setTitle(json.optString(TITLE_JSON_FIELD));
		}
		
		return obj;
	}

	/**
	 * All five activity fields, including posttime, postdate and score, are copied verbatim as
	 * strings; no date or number parsing happens here.
	 */
	private ActivityItem.Activity createActivity(JSONObject json) {
		
		ActivityItem.Activity obj = new ActivityItem.Activity();
		
		if(!json.isNull(POSTTIME_JSON_FIELD)){
			obj.setPosttime(json.optString(POSTTIME_JSON_FIELD));
		}

		if(!json.isNull(POSTDATE_JSON_FIELD)){
			obj.setPostdate(json.optString(POSTDATE_JSON_FIELD));
		}
		
		if(!json.isNull(SECTION_JSON_FIELD)){
			obj.setSection(json.optString(SECTION_JSON_FIELD));
		}

		if(!json.isNull(TYPE_JSON_FIELD)){
			obj.setType(json.optString(TYPE_JSON_FIELD));
		}

		if(!json.isNull(SCORE_JSON_FIELD)){
			obj.setScore(json.optString(SCORE_JSON_FIELD));
		}
		
		return obj;
	}

}
