/*
 * Builds a Post bean from a JSON object that wraps the post's own fields in a nested "post"
 * object. Most values come from that nested object, but the avatar fallback, the "show" permission
 * flags and "postbit_type" are read from the outer object. Attachment lists are handed to
 * JsonUtil.optModelObjectList together with AttachmentFactory, and the single link attachment is
 * built here field by field. Within a Post, later steps can overwrite or read back values set by
 * earlier steps, so the order of the blocks in create matters. The factory keeps no per-call
 * state, and one shared instance is reached through getFactory.
 */
package com.ixvetec.model.factories;

import com.ixvetec.model.beans.LinkAttachment;
import com.ixvetec.model.beans.Post;

import org.json.JSONObject;

/**
 * Create {@link Post} objects from an input JSONObject.
 *
 */
public class PostFactory implements ModelFactory<Post> {
    // JSON Fields
    private final static String AVATAR_JSON_FIELD = "avatar";
    private final static String AVATARURL_JSON_FIELD = "avatarurl";
    private final static String DELETEDPOST_JSON_FIELD = "deletedpost";
    private final static String DEL_USERNAME_JSON_FIELD = "del_username";
    private final static String EDITLINK_JSON_FIELD = "editlink";
    private final static String FORWARDLINK_JSON_FIELD = "forwardlink";
    private final static String GALLERY_JSON_FIELD = "gallery";
    private final static String IMAGEATTACHMENTLINKS_JSON_FIELD = "imageattachmentlinks";
    private final static String IMAGEATTACHMENTS_JSON_FIELD = "imageattachments";
    private final static String JOINDATE_JSON_FIELD = "joindate";
    private final static String LINK_ATTACHMENT_JSON_FIELD = "link_attachment";
    private final static String MESSAGE_BBCODE_JSON_FIELD = "message_bbcode";
    private final static String MESSAGE_JSON_FIELD = "message";
    private final static String MESSAGE_PLAIN_JSON_FIELD = "message_plain";
    private final static String META_JSON_FIELD = "meta";
    private final static String MODERATEDATTACHMENTS_JSON_FIELD = "moderatedattachments";
    private final static String MODERATEDATTACHMENT_JSON_FIELD = "moderatedattachment";
    private final static String MODERATED_JSON_FIELD = "moderated";
    private final static String OTHERATTACHMENTS_JSON_FIELD = "otherattachments";
    private final static String PAGETEXT_JSON_FIELD = "pagetext";
    private final static String POSTBIT_TYPE_JSON_FIELD = "postbit_type";
    private final static String POSTID_JSON_FIELD = "postid";
    private final static String POSTTIME_JSON_FIELD = "posttime";
    private final static String POST_JSON_FIELD = "post";
    private final static String REPLYLINK_JSON_FIELD = "replylink";
    private final static String SHOW_JSON_FIELD = "show";
    private final static String SIGNATURE_JSON_FIELD = "signature";
    private final static String THREADTITLE_JSON_FIELD = "threadtitle";
    private final static String THUMBNAILATTACHMENTS_JSON_FIELD = "thumbnailattachments";
    private final static String THUMBURL_JSON_FIELD = "thumburl";
    private final static String TITLE_JSON_FIELD = "title";
    private final static String TYPE_JSON_FIELD = "type";
    private final static String URL_JSON_FIELD = "url";
    private final static String USERID_JSON_FIELD = "userid";
    private final static String USERNAME_JSON_FIELD = "username";
    private final static String USERTITLE_JSON_FIELD = "usertitle";
    private final static String WARNINGS_JSON_FIELD = "warnings";
    /**
     * Key inside the "avatar" object that holds the avatar path; it is a JSON key, not a number.
     */
    private final static String ZERO_JSON_FIELD = "0";

    // Static factory instance
    private static PostFactory factory = new PostFactory();

    /**
     * Returns the single instance built when the class loads; every field of the class is a
     * constant, so callers such as ShowThreadResponseFactory reuse this instance for every element
     * they parse.
     */
    public static PostFactory getFactory() {
        return factory;
    }

    @Override
    public Post create(JSONObject jsonObject) {

        // Stays null only when the input itself is null, so callers get null back for null input.
        Post post = null;

        // Create post object
        if (jsonObject != null) {
            // Any non-null input yields a Post, even one with none of the expected keys; every
            // field that is not found keeps whatever default Post gives it.
            post = new Post();

            // Get POST_JSON_FIELD from response
            if (jsonObject.isNull(POST_JSON_FIELD) == false) {
                // optJSONObject returns null when "post" holds a string, number or array, which is
                // why the next check is needed before reading from it.
                JSONObject postJSONObject = jsonObject.optJSONObject(POST_JSON_FIELD);

                if (postJSONObject != null) {
                    // Avatar url
                    if (postJSONObject.isNull(AVATARURL_JSON_FIELD) == false) {
                        post.setAvatarurl(postJSONObject.optString(AVATARURL_JSON_FIELD));
                    } else {
                        // The fallback reads the outer object, not the nested post, because
                        // "avatar" sits beside "post" in the input.
                        addExtraAvatarurl(post, jsonObject);
                    }

                    // Image attachments
                    if (postJSONObject.isNull(IMAGEATTACHMENTS_JSON_FIELD) == false) {
                        // When both image attachment keys are present, the list from
                        // "imageattachmentlinks" set just below replaces this one, because both go
                        // to setImageattachments.
                        post.setImageattachments(JsonUtil.optModelObjectList(postJSONObject.opt(IMAGEATTACHMENTS_JSON_FIELD), AttachmentFactory.getFactory()));
                    }

                    // Image Attachment Links
                    if (postJSONObject.isNull(IMAGEATTACHMENTLINKS_JSON_FIELD) == false) {
                        // Same setter as above; whichever of the two keys is handled last decides
                        // the final list.
                        post.setImageattachments(JsonUtil.optModelObjectList(postJSONObject.opt(IMAGEATTACHMENTLINKS_JSON_FIELD), AttachmentFactory.getFactory()));
                    }

                    // Gallery
                    if (postJSONObject.isNull(GALLERY_JSON_FIELD) == false) {
                        post.setGallery(JsonUtil.optModelObjectList(postJSONObject.opt(GALLERY_JSON_FIELD), AttachmentFactory.getFactory()));
                    }

                    // Join date
                    if (postJSONObject.isNull(JOINDATE_JSON_FIELD) == false) {
                        // optLong gives 0 for a value it cannot read as a number, and
                        // JsonUtil.optDate then turns the long into the stored join date.
                        post.setJoindate(JsonUtil.optDate(postJSONObject.optLong(JOINDATE_JSON_FIELD)));
                    }

                    // Message bbcode
                    if (postJSONObject.isNull(MESSAGE_BBCODE_JSON_FIELD) == false) {
                        // "message_bbcode" wins; "pagetext" is only used when message_bbcode is
                        // absent or JSON null.
                        post.setMessage_bbcode(postJSONObject.optString(MESSAGE_BBCODE_JSON_FIELD));
                    } else if (postJSONObject.isNull(PAGETEXT_JSON_FIELD) == false) {
                        post.setMessage_bbcode(postJSONObject.optString(PAGETEXT_JSON_FIELD));
                    }

                    // Message plain
                    if (postJSONObject.isNull(MESSAGE_PLAIN_JSON_FIELD) == false) {
                        // Must run before the message block below, which reads this value back
                        // from the Post rather than from the JSON.
                        post.setMessage_plain(postJSONObject.optString(MESSAGE_PLAIN_JSON_FIELD));
                    }

                    // Message, falling back to the plain and then the bbcode text
                    if (postJSONObject.isNull(MESSAGE_JSON_FIELD) == false) {
                        // For input {"message_plain":"hi"} with no "message", the second branch
                        // copies "hi" from the Post. If only "pagetext" is present, message_bbcode
                        // is filled but message stays unset, since the last branch tests the
                        // "message_bbcode" key itself.
                        post.setMessage(postJSONObject.optString(MESSAGE_JSON_FIELD));
                    } else if (postJSONObject.isNull(MESSAGE_PLAIN_JSON_FIELD) == false) {
                        post.setMessage(post.getMessage_plain());
                    } else if (postJSONObject.isNull(MESSAGE_BBCODE_JSON_FIELD) == false) {
                        post.setMessage(post.getMessage_bbcode());
                    }

                    // Signature
                    if (postJSONObject.isNull(SIGNATURE_JSON_FIELD) == false) {
                        post.setSignature(postJSONObject.optString(SIGNATURE_JSON_FIELD));
                    }

                    // Other attachments
                    if (postJSONObject.isNull(OTHERATTACHMENTS_JSON_FIELD) == false) {
                        post.setOtherattachments(JsonUtil.optModelObjectList(postJSONObject.opt(OTHERATTACHMENTS_JSON_FIELD), AttachmentFactory.getFactory()));
                    }

                    // Post id
                    if (postJSONObject.isNull(POSTID_JSON_FIELD) == false) {
                        // optString turns a numeric id into text, so 42 is stored as "42".
                        post.setPostid(postJSONObject.optString(POSTID_JSON_FIELD));
                    }

                    // Post date
                    if (postJSONObject.isNull(POSTTIME_JSON_FIELD) == false) {
                        post.setPostdate(JsonUtil.optDate(postJSONObject.optLong(POSTTIME_JSON_FIELD)));
                    }

                    // Thread title
                    if (postJSONObject.isNull(THREADTITLE_JSON_FIELD) == false) {
                        // The "title" check below runs later and overwrites this one, so
                        // threadtitle "A" with title "B" leaves the Post title as "B".
                        post.setTitle(postJSONObject.optString(THREADTITLE_JSON_FIELD));
                    }

                    // Post title
                    if (postJSONObject.isNull(TITLE_JSON_FIELD) == false) {
                        post.setTitle(postJSONObject.optString(TITLE_JSON_FIELD));
                    }

                    // User id
                    if (postJSONObject.isNull(USERID_JSON_FIELD) == false) {
                        post.setUserid(postJSONObject.optString(USERID_JSON_FIELD));
                    }

                    // Username
                    if (postJSONObject.isNull(USERNAME_JSON_FIELD) == false) {
                        post.setUsername(postJSONObject.optString(USERNAME_JSON_FIELD));
                    }

                    // User title
                    if (postJSONObject.isNull(USERTITLE_JSON_FIELD) == false) {
                        post.setUsertitle(postJSONObject.optString(USERTITLE_JSON_FIELD));
                    }

                    // Warnings
                    if (postJSONObject.isNull(WARNINGS_JSON_FIELD) == false) {
                        // Kept as the raw string, with no parsing of its contents.
                        post.setWarnings(postJSONObject.optString(WARNINGS_JSON_FIELD));
                    }

                    // Deleted username
                    if (postJSONObject.isNull(DEL_USERNAME_JSON_FIELD) == false) {
                        post.setDel_username(postJSONObject.optString(DEL_USERNAME_JSON_FIELD));
                    }

                    // Show section
                    if (jsonObject.isNull(SHOW_JSON_FIELD) == false) {
                        // "show" is read from the outer object, yet this block only runs when the
                        // nested post object was found, because it sits inside that branch.
                        JSONObject showJSONObject = jsonObject.optJSONObject(SHOW_JSON_FIELD);

                        if (showJSONObject != null) {
                            // Editable
                            if (showJSONObject.isNull(EDITLINK_JSON_FIELD) == false) {
                                // JsonUtil.optBoolean decides how the value becomes a boolean; a
                                // missing or null key leaves the Post's default in place.
                                post.setCanEdit(JsonUtil.optBoolean(showJSONObject, EDITLINK_JSON_FIELD));
                            }

                            // Replyable
                            if (showJSONObject.isNull(REPLYLINK_JSON_FIELD) == false) {
                                post.setCanReply(JsonUtil.optBoolean(showJSONObject, REPLYLINK_JSON_FIELD));
                            }

                            // Forwardable
                            if (showJSONObject.isNull(FORWARDLINK_JSON_FIELD) == false) {
                                post.setCanForward(JsonUtil.optBoolean(showJSONObject, FORWARDLINK_JSON_FIELD));
                            }

                            // Post deleted
                            if (showJSONObject.isNull(DELETEDPOST_JSON_FIELD) == false) {
                                post.setDeleted(JsonUtil.optBoolean(showJSONObject, DELETEDPOST_JSON_FIELD));
                            }

                            // Post moderated
                            if (showJSONObject.isNull(MODERATED_JSON_FIELD) == false) {
                                post.setModerated(JsonUtil.optBoolean(showJSONObject, MODERATED_JSON_FIELD));
                            }

                            // Moderated Attachment
                            if (showJSONObject.isNull(MODERATEDATTACHMENT_JSON_FIELD) == false) {
                                post.setModeratedattachment(JsonUtil.optBoolean(showJSONObject, MODERATEDATTACHMENT_JSON_FIELD));
                            }
                        }
                    }

                    // Thumbnail attachments
                    if (postJSONObject.isNull(THUMBNAILATTACHMENTS_JSON_FIELD) == false) {
                        // Each element of this and the next list is built by AttachmentFactory,
                        // the same factory used for the image, gallery and other attachment lists.
                        post.setThumbnailattachments(JsonUtil.optModelObjectList(postJSONObject.opt(THUMBNAILATTACHMENTS_JSON_FIELD), AttachmentFactory.getFactory()));
                    }

                    // Moderated attachments
                    if (postJSONObject.isNull(MODERATEDATTACHMENTS_JSON_FIELD) == false) {
                        post.setModeratedattachments(JsonUtil.optModelObjectList(postJSONObject.opt(MODERATEDATTACHMENTS_JSON_FIELD), AttachmentFactory.getFactory()));
                    }

                    // Link attachment, a single object inside the post
                    if (postJSONObject.isNull(LINK_ATTACHMENT_JSON_FIELD) == false) {
                        // A link attachment that is a string or array makes optJSONObject return
                        // null, and then no LinkAttachment is created.
                        JSONObject linkAttachmentJSONObject = postJSONObject.optJSONObject(LINK_ATTACHMENT_JSON_FIELD);
                        if (linkAttachmentJSONObject != null) {
                            LinkAttachment linkAttachment = new LinkAttachment();
                            // The bean is attached before it is filled; the setters below change
                            // this same instance, so the Post sees every field set afterwards.
                            post.setLinkAttachment(linkAttachment);

                            // Link attachment thumb URL
                            if (linkAttachmentJSONObject.isNull(THUMBURL_JSON_FIELD) == false) {
                                linkAttachment.setThumbUrl(linkAttachmentJSONObject.optString(THUMBURL_JSON_FIELD));
                            }

                            // Link attachment title
                            if (linkAttachmentJSONObject.isNull(TITLE_JSON_FIELD) == false) {
                                linkAttachment.setTitle(linkAttachmentJSONObject.optString(TITLE_JSON_FIELD));
                            }

                            // Link attachment type
                            if (linkAttachmentJSONObject.isNull(TYPE_JSON_FIELD) == false) {
                                linkAttachment.setType(linkAttachmentJSONObject.optString(TYPE_JSON_FIELD));
                            }

                            // Link attachment meta
                            if (linkAttachmentJSONObject.isNull(META_JSON_FIELD) == false) {
                                linkAttachment.setMeta(linkAttachmentJSONObject.optString(META_JSON_FIELD));
                            }

                            // Link attachment URL
                            if (linkAttachmentJSONObject.isNull(URL_JSON_FIELD) == false) {
                                linkAttachment.setUrl(linkAttachmentJSONObject.optString(URL_JSON_FIELD));
                            }
                        }
                    }
                }
            }

            // Postbit type
            if (jsonObject.isNull(POSTBIT_TYPE_JSON_FIELD) == false) {
                // Outside the nested post branch, so "postbit_type" is read even when the input
                // has no "post" object.
                post.setPostbit_type(jsonObject.optString(POSTBIT_TYPE_JSON_FIELD));
            }
        }

        // Null only for null input; otherwise a Post that may be partly or wholly unfilled.
        return post;
    }

    // When the "avatarurl" field is missing, try to take the path from
    // the "avatar" field object
    public void addExtraAvatarurl(Post post, JSONObject jsonObject) {
        // Expects the outer object, e.g. {"avatar":{"0":"a.png"}} sets avatarurl to "a.png". If
        // "avatar" is an array or string, optJSONObject returns null and the avatar url is left
        // unset.
        if (jsonObject.isNull(AVATAR_JSON_FIELD) == false) {
            JSONObject avatarJSONObject = jsonObject.optJSONObject(AVATAR_JSON_FIELD);
            if (avatarJSONObject != null && avatarJSONObject.isNull(ZERO_JSON_FIELD) == false) {
                post.setAvatarurl(avatarJSONObject.optString(ZERO_JSON_FIELD));
            }
        }
    }
}
