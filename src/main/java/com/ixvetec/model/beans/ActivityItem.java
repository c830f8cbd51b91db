/*
 * Holds one entry of an activity list as a plain data holder. An Activity header carries section
 * and type strings that say what kind of entry it is, alongside optional detail objects: users,
 * forum thread, post and forum, article or node, blog entry and text, album with a photo count,
 * message and attachments. Nothing here ties a section to which detail fields get filled, so any
 * of them may stay null and callers read section and type to pick the getters that apply. All
 * title, username and preview getters except BlogInfo.getBlog_title pass the stored string through
 * HTMLEntitiesCleaner on every read, while ids, urls, flags and counts come back as stored.
 */
package com.ixvetec.model.beans;

import com.ixvetec.util.HTMLEntitiesCleaner;

import java.util.List;

public class ActivityItem {

	/**
	 * Section strings to compare against Activity.getSection(). SECTION_ALBUM has the same text as
	 * TYPE_ALBUM_ALBUM, so a section value and a type value cannot be told apart by their text
	 * alone.
	 */
	public static String SECTION_FORUM = "forum";
	public static String SECTION_CMS = "cms";
	public static String SECTION_BLOG = "blog";
	public static String SECTION_ALBUM = "album";

    /**
     * Type strings for album entries, compared against Activity.getType() together with
     * SECTION_ALBUM.
     */
    public static String TYPE_ALBUM_ALBUM = "album";
    public static String TYPE_ALBUM_PHOTO = "photo";

	/**
	 * TYPE_CMS_COMMENT holds the same text as TYPE_BLOG_COMMENT, so a type of "comment" names the
	 * entry only together with its section.
	 */
	public static String TYPE_CMS_ARTICLE = "article";
	public static String TYPE_CMS_COMMENT = "comment";

	/**
	 * Forum type strings. A visitor message is a forum type here, and its text is carried by the
	 * PrivateMessage held in messageinfo.
	 */
	public static String TYPE_FORUM_THREAD = "thread";
	public static String TYPE_FORUM_POST = "post";
	public static String TYPE_FORUM_VISITOR_MSG = "visitormessage";

	/**
	 * Section "blog" plus type "comment" and section "cms" plus type "comment" share the type
	 * string, so checks must test the section first.
	 */
	public static String TYPE_BLOG_ENTRY = "entry";
	public static String TYPE_BLOG_COMMENT = "comment";

	/**
	 * Header with section and type. Callers need it to decide which of the detail fields below are
	 * meaningful.
	 */
	private Activity activity;

    /**
     * A second UserInfo kept apart from userinfo. Each has its own setter and neither is derived
     * from the other.
     */
    private UserInfo userinfo2;

	private ThreadInfo threadinfo;
	private PostInfo postinfo;
	private ForumInfo foruminfo;
	private ArticleInfo articleinfo;

	/**
	 * Node detail with its own title, counters and parent link, independent of threadinfo and
	 * foruminfo.
	 */
	private NodeInfo nodeInfo;

	private BlogInfo bloginfo;
	private BlogTextInfo blogtextinfo;

	private AlbumInfo albuminfo;
    /**
     * Plain int that defaults to 0 when never set, so an unset count reads the same as zero
     * photos. It is stored here, not inside AlbumInfo.
     */
    private int photocount;

	private UserInfo userinfo;

    private PrivateMessage messageinfo;

    /**
     * Null until setAttachments is called. The setter keeps the caller's list object itself, so
     * later changes to that list show through getAttachments.
     */
    private List<Attach> attachments;

    public Activity getActivity() {
		return activity;
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	public UserInfo getUserinfo() {
		return userinfo;
	}

	public void setUserinfo(UserInfo userinfo) {
		this.userinfo = userinfo;
	}

	public ThreadInfo getThreadinfo() {
		return threadinfo;
	}

	public void setThreadinfo(ThreadInfo threadinfo) {
		this.threadinfo = threadinfo;
	}

	public ForumInfo getForuminfo() {
		return foruminfo;
	}

	public void setForuminfo(ForumInfo foruminfo) {
		this.foruminfo = foruminfo;
	}

	public NodeInfo getNodeInfo() {
		return nodeInfo;
	}

	public void setNodeInfo(NodeInfo nodeInfo) {
		this.nodeInfo = nodeInfo;
	}

	public ArticleInfo getArticleinfo() {
		return articleinfo;
	}

	public void setArticleinfo(ArticleInfo articleinfo) {
		this.articleinfo = articleinfo;
	}

	public PostInfo getPostinfo() {
		return postinfo;
	}

	public void setPostinfo(PostInfo postinfo) {
		this.postinfo = postinfo;
	}

	public BlogInfo getBloginfo() {
		return bloginfo;
	}

	public void setBloginfo(BlogInfo bloginfo) {
		this.bloginfo = bloginfo;
	}

	public BlogTextInfo getBlogtextinfo() {
		return blogtextinfo;
	}

	public void setBlogtextinfo(BlogTextInfo blogtextinfo) {
		this.blogtextinfo = blogtextinfo;
	}

    public PrivateMessage getMessageinfo() {
        return messageinfo;
    }

    public void setMessageinfo(PrivateMessage messageinfo) {
        this.messageinfo = messageinfo;
    }

    public UserInfo getUserinfo2() {
        return userinfo2;
    }

    public void setUserinfo2(UserInfo userinfo2) {
        this.userinfo2 = userinfo2;
    }

	public AlbumInfo getAlbuminfo() {
		return albuminfo;
	}

	public void setAlbuminfo(AlbumInfo albuminfo) {
		this.albuminfo = albuminfo;
	}

    public int getPhotocount() {
        return photocount;
    }

    public void setPhotocount(int photocount) {
        this.photocount = photocount;
    }

    public List<Attach> getAttachments() {
        return attachments;
    }

    public void setAttachments(List<Attach> attachments) {
        this.attachments = attachments;
    }

    /**
     * Header of the entry. Section and type choose the kind of item, while score, posttime and
     * postdate are kept as strings exactly as set, with no parsing or formatting in this class.
     */
    public static class Activity{
		private String score;
		private String posttime;
		private String postdate;
		private String section;
		private String type;

		public String getPosttime() {
			return posttime;
		}

		public void setPosttime(String posttime) {
			this.posttime = posttime;
		}

		public String getPostdate() {
			return postdate;
		}

		public void setPostdate(String postdate) {
			this.postdate = postdate;
		}

		public String getSection() {
			return section;
		}

		public void setSection(String section) {
			this.section = section;
		}

		public String getType() {
			return type;
		}

		public void setType(String type) {
			this.type = type;
		}

		public String getScore() {
			return score;
		}

		public void setScore(String score) {
			this.score = score;
		}
	}

	/**
	 * Attachment reference holding a string id, a long dateline and a thumbnail size in two ints.
	 * Width and height read as 0 when never set.
	 */
	public static class Attach {
		private String attachmentid;
		private long dateline;

		private int thumbnail_width;
		private int thumbnail_height;

		public String getAttachmentid() {
			return attachmentid;
		}

		public void setAttachmentid(String attachmentid) {
			this.attachmentid = attachmentid;
		}

		public long getDateline() {
			return dateline;
		}

		public void setDateline(long dateline) {
			this.dateline = dateline;
		}

		public int getThumbnail_width() {
			return thumbnail_width;
		}

		public void setThumbnail_width(int thumbnail_width) {
			this.thumbnail_width = thumbnail_width;
		}

		public int getThumbnail_height() {
			return thumbnail_height;
		}

		public void setThumbnail_height(int thumbnail_height) {
			this.thumbnail_height = thumbnail_height;
		}
	}

	/**
	 * Album detail: an int id that defaults to 0 and a title cleaned on each read.
	 */
	public static class AlbumInfo{
		private int albumid;
		private String title;

		public int getAlbumid() {
			return albumid;
		}

		public void setAlbumid(int albumid) {
			this.albumid = albumid;
		}

		public String getTitle() {
			// The field keeps the raw title and each call cleans it again, so getTitle after
			// setTitle may not return the same string that was set.
			return HTMLEntitiesCleaner.cleanHTMLEntities(title);
		}

		public void setTitle(String title) {
			this.title = title;
		}
	}

	/**
	 * User detail. Only the username is cleaned on read. showavatar is a flag separate from
	 * avatarurl, and nothing here changes one when the other is set.
	 */
	public static class UserInfo{
		private String userid;
		private String avatarurl;
		private String username;
		private boolean showavatar;

		public String getUserid() {
			return userid;
		}

		public void setUserid(String userid) {
			this.userid = userid;
		}

		public String getUsername() {
			return HTMLEntitiesCleaner.cleanHTMLEntities(username);
		}

		public void setUsername(String username) {
			this.username = username;
		}

		/**
		 * Returned as stored, with no entity cleaning, unlike getUsername.
		 */
		public String getAvatarurl() {
			return avatarurl;
		}


		public void setAvatarurl(String avatarurl) {
			this.avatarurl = avatarurl;
		}

		public boolean isShowavatar() {
			return showavatar;
		}

		public void setShowavatar(boolean showavatar) {
			this.showavatar = showavatar;
		}
	}
	/**
	 * Post detail carrying its own threadid. That id is stored apart from ThreadInfo.threadid, and
	 * nothing checks that the two agree.
	 */
	public static class PostInfo{
		private String postid;
		private String threadid;
		private String preview;

		public String getPostid() {
			return postid;
		}

		public void setPostid(String postid) {
			this.postid = postid;
		}

		public String getThreadid() {
			return threadid;
		}

		public void setThreadid(String threadid) {
			this.threadid = threadid;
		}

		public String getPreview() {
			return HTMLEntitiesCleaner.cleanHTMLEntities(preview);
		}

		public void setPreview(String preview) {
			this.preview = preview;
		}
	}

	/**
	 * Thread detail. Title and preview are cleaned on read, threadid, pollid and forumid come back
	 * as stored, and replycount and views default to 0.
	 */
	public static class ThreadInfo{
		private String threadid;
		private String pollid;
		private String title;
		private String forumid;
		private int replycount;
		private int views;
		private String preview;

		public String getThreadid() {
			return threadid;
		}

		public void setThreadid(String threadid) {
			this.threadid = threadid;
		}

		public String getPollid() {
			return pollid;
		}

		public void setPollid(String pollid) {
			this.pollid = pollid;
		}

		public String getTitle() {
			return HTMLEntitiesCleaner.cleanHTMLEntities(title);
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getForumid() {
			return forumid;
		}

		public void setForumid(String forumid) {
			this.forumid = forumid;
		}

		public int getReplycount() {
			return replycount;
		}

		public void setReplycount(int replycount) {
			this.replycount = replycount;
		}

		public int getViews() {
			return views;
		}

		public void setViews(int views) {
			this.views = views;
		}

		public String getPreview() {
			return HTMLEntitiesCleaner.cleanHTMLEntities(preview);
		}

		public void setPreview(String preview) {
			this.preview = preview;
		}
	}

	/**
	 * Forum detail whose forumid is stored separately from ThreadInfo.forumid. Its title is
	 * cleaned on read.
	 */
	public static class ForumInfo{
		private String forumid;
		private String title;

		public String getForumid() {
			return forumid;
		}

		public void setForumid(String forumid) {
			this.forumid = forumid;
		}

		public String getTitle() {
			return HTMLEntitiesCleaner.cleanHTMLEntities(title);
		}

		public void setTitle(String title) {
			this.title = title;
		}

	}

	/**
	 * Blog text detail: a string id plus a preview cleaned on each read.
	 */
	public static class BlogTextInfo{
		private String blogtextid;
		private String preview;

		public String getBlogtextid() {
			return blogtextid;
		}

		public void setBlogtextid(String blogtextid) {
			this.blogtextid = blogtextid;
		}

		public String getPreview() {
			return HTMLEntitiesCleaner.cleanHTMLEntities(preview);
		}

		public void setPreview(String preview) {
			this.preview = preview;
		}
	}

	/**
	 * Blog detail with two title strings. getTitle cleans title, while getBlog_title returns
	 * blog_title unchanged. views defaults to 0 and comments_visible to false.
	 */
	public static class BlogInfo{
        private String blogid;
		private String title;
		private String blog_title;
		private int views;
		private boolean comments_visible;
		private String preview;

		public String getBlogid() {
			return blogid;
		}

		public void setBlogid(String blogid) {
			this.blogid = blogid;
		}

		public String getTitle() {
			return HTMLEntitiesCleaner.cleanHTMLEntities(title);
		}

		public void setTitle(String title) {
			this.title = title;
		}

		/**
		 * Returned exactly as set, without the HTMLEntitiesCleaner pass that getTitle applies.
		 */
		public String getBlog_title() {
			return blog_title;
		}

		public void setBlog_title(String blog_title) {
			this.blog_title = blog_title;
		}

		public boolean isComments_visible() {
			return comments_visible;
		}

		public void setComments_visible(boolean comments_visible) {
			this.comments_visible = comments_visible;
		}

		public int getViews() {
			return views;
		}

		public void setViews(int views) {
			this.views = views;
		}

		public String getPreview() {
			return HTMLEntitiesCleaner.cleanHTMLEntities(preview);
		}

		public void setPreview(String preview) {
			this.preview = preview;
		}
	}

	/**
	 * Node detail. title and parenttitle are cleaned on read, parenturl and nodeid come back as
	 * stored, and replycount and viewcount are ints that default to 0.
	 */
	public static class NodeInfo{
        private String nodeid;
		private String title;
		private int replycount;
		private int viewcount;
		private String parenttitle;
		private String parenturl;

		public String getTitle() {
			return HTMLEntitiesCleaner.cleanHTMLEntities(title);
		}

		public void setTitle(String title) {
			this.title = title;
		}

		/**
		 * Returned as stored. Only the parent's title, not its url, goes through entity cleaning.
		 */
		public String getParenturl() {
			return parenturl;
		}

		public void setParenturl(String parenturl) {
			this.parenturl = parenturl;
		}

		public String getParenttitle() {
			return HTMLEntitiesCleaner.cleanHTMLEntities(parenttitle);
		}

		public void setParenttitle(String parenttitle) {
			this.parenttitle = parenttitle;
		}

		public int getReplycount() {
			return replycount;
		}

		public void setReplycount(int replycount) {
			this.replycount = replycount;
		}

		public int getViewcount() {
			return viewcount;
		}

		public void setViewcount(int viewcount) {
			this.viewcount = viewcount;
		}

        public String getNodeid() {
            return nodeid;
        }

        public void setNodeid(String nodeid) {
            this.nodeid = nodeid;
        }
    }

	/**
	 * Article detail: a preview cleaned on read and a fullurl returned as stored.
	 */
	public static class ArticleInfo{
		private String preview;
		private String fullurl;

		public String getFullurl() {
			return fullurl;
		}

		public void setFullurl(String fullurl) {
			this.fullurl = fullurl;
		}

		public String getPreview() {
			return HTMLEntitiesCleaner.cleanHTMLEntities(preview);
		}

		public void setPreview(String preview) {
			this.preview = preview;
		}
	}

    /**
     * Message detail holding a preview cleaned on read and a string id named vmid, returned as
     * stored.
     */
    public static class PrivateMessage{
        private String preview;
        private String vmid;

        public String getVmid() {
            return vmid;
        }

        public void setVmid(String vmid) {
            this.vmid = vmid;
        }

        public String getPreview() {
            return HTMLEntitiesCleaner.cleanHTMLEntities(preview);
        }

        public void setPreview(String preview) {
            this.preview = preview;
        }
    }


}
