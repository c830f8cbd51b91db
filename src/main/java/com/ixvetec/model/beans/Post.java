/*
 * Holds one forum post for display: the message in three forms, author details, dates, attachment
 * lists, permission flags and moderation state. The date strings and the merged image list are
 * computed on first read and cached in fields. The setters that feed those caches clear them, so a
 * read after a set reflects the new value. The has... checks and getAttachments combine the
 * separate attachment lists, and toString prints the result of every public get method by
 * reflection.
 */
package com.ixvetec.model.beans;

import com.ixvetec.util.HTMLEntitiesCleaner;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Post implements Serializable, ModerateItem {

  private static final long serialVersionUID = 5888520735796906269L;

  private static final String POSTDATE_FORMAT_PATTERN = "MM/dd/yyyy hh:mm a";
  /**
   * One formatter is shared by all instances. A SimpleDateFormat built from a pattern alone uses
   * the default locale and time zone, so text such as the AM/PM marker follows the JVM settings.
   * The pattern gives month/day/four-digit year and a 12-hour clock.
   */
  private static final DateFormat postDateDf = new SimpleDateFormat(POSTDATE_FORMAT_PATTERN);

  private static final String JOINDATE_FORMAT_PATTERN = "MM/dd/yyyy";
  private static final DateFormat joinDateDf = new SimpleDateFormat(JOINDATE_FORMAT_PATTERN);
  
  /**
   * The doubled quote is a literal apostrophe, so the year prints as an apostrophe followed by its
   * last two digits, after the short weekday, the day and the short month name.
   */
  private static final String LONGDATE_FORMAT_PATTERN = "EEE dd MMM ''yy hh:mm a";
  private static final DateFormat longPostDateDf = new SimpleDateFormat(LONGDATE_FORMAT_PATTERN);

  public static final String POSTBIT_TYPE_IGNORE = "postbit_ignore";

  private String message;
  /**
   * These are kept as set. Their getters run the text through HTMLEntitiesCleaner on every read,
   * while getMessage returns message untouched.
   */
  private String message_bbcode;
  private String message_plain;
  private String signature;
  
  /**
   * Caches for the two post-date strings; null means not yet computed, and setPostdate sets both
   * back to null.
   */
  private String formattedPostDate;
  private String longFormattedPostDate;
  private Date postdate;
  private String postid;
  
  private String title;
  
  private String userid;
  private String username;
  private Date joindate;
  private String formattedJoinDate;
  
  private String usertitle;
  private String avatarurl;
  private String warnings;
  
  private String del_username; //user who deleted this post
  
  private List<Attachment> imageattachments;
  private List<Attachment> otherattachments;//attachments which we cant display(no images or thumbs)
  private List<Attachment> thumbnailattachments;
  private List<Attachment> moderatedattachments;
  private List<Attachment> gallery;
  /**
   * Built by getAllImageAttachments from the thumbnail, inline and gallery lists; otherattachments
   * and moderatedattachments never go into it.
   */
  private List<Attachment> allimageattachments;
  private List<Attachment> allattachments;
  
  private String postbit_type;
  private boolean moderated;
  private boolean moderatedattachment;
  
  /** Who can edit this post */
  private boolean canEdit;
  
  /** Who can reply on this post */
  private boolean canReply;
  
  private boolean canForward;
  
  private int page;
  
  private boolean isOP = false;  //is original poster post
  
  private boolean isCheckedForModerate;
  
  private boolean deletedpost;
  
  private LinkAttachment linkAttachment;
  
  //Getters/Setters
  
  public boolean isOP() {
    return isOP;
  }

  public void setOP(boolean isOP) {
    this.isOP = isOP;
  }

  public int getPage() {
    return page;
  }

  public void setPage(int page) {
    this.page = page;
  }

  public String getAvatarurl() {
    return avatarurl;
  }

  public void setAvatarurl(String avatarurl) {
    this.avatarurl = avatarurl;
  }

  public List<Attachment> getImageattachments() {
    return imageattachments;
  }

  public void setImageattachments(List<Attachment> imageattachments) {
    this.imageattachments = imageattachments;
    this.allimageattachments = null;
  }

  public Date getJoindate() {
    return joindate;
  }

  public void setJoindate(Date joindate) {
    this.joindate = joindate;
    
    // Without this the next getFormattedJoinDate would keep returning the text for the previous
    // date.
    this.formattedJoinDate = null;//reset to init
  }
  
  public String getFormattedJoinDate() {
    // The check is on the cached text, not on the date, so a null join date caches "" and that is
    // returned until setJoindate runs again.
    if (formattedJoinDate == null) {
      Date postDate = getJoindate();
      if (postDate != null) {
        formattedJoinDate = joinDateDf.format(postDate);
      } else {
        formattedJoinDate = "";
      }
    }
    return formattedJoinDate;
  }

  public String getMessage() {
    return message;
  }

  public void setMessage(String message) {
    this.message = message;
  }
  
  public String getMessage_bbcode() {
    return HTMLEntitiesCleaner.cleanHTMLEntities(message_bbcode);
  }

  public void setMessage_bbcode(String message_bbcode) {
    this.message_bbcode = message_bbcode;
  }

  public String getMessage_plain() {
    return HTMLEntitiesCleaner.cleanHTMLEntities(message_plain);
  }

  public void setMessage_plain(String message_plain) {
    // Carriage returns are stripped, so CRLF breaks become LF. A null argument throws
    // NullPointerException here.
    this.message_plain = message_plain.replaceAll("\r", "");
  }

  public String getSignature() {
    return signature;
  }

  public void setSignature(String signature) {
    this.signature = signature;
  }

  public List<Attachment> getOtherattachments() {
    return otherattachments;
  }

  public void setOtherattachments(List<Attachment> otherattachments) {
    this.otherattachments = otherattachments;
  }

  public Date getPostdate() {
    return postdate;
  }

  public void setPostdate(Date postdate) {
    this.postdate = postdate;
    
    // Both the short and the long strings derive from postdate, so both must be cleared.
    this.formattedPostDate = null;// reset to init
    this.longFormattedPostDate = null;
  }
  
  public String getFormattedPostDate() {
    if (formattedPostDate == null) {
      Date postDate = getPostdate();
      if (postDate != null) {
        formattedPostDate = postDateDf.format(getPostdate());
      } else {
        formattedPostDate = "";
      }
    }
    return formattedPostDate;
  }

  public String getLongFormattedPostDate() {
    if (longFormattedPostDate == null) {
      Date postDate = getPostdate();
      if (postDate != null) {
        longFormattedPostDate = longPostDateDf.format(getPostdate());
      } else {
        longFormattedPostDate = "";
      }
    }
    return longFormattedPostDate;
  }
  
  public String getPostid() {
    return postid;
  }

  public void setPostid(String postid) {
    this.postid = postid;
  }

  public String getTitle() {
    return title;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public String getUserid() {
    return userid;
  }

  public void setUserid(String userid) {
    this.userid = userid;
  }

  public String getUsername() {
    return username;
  }

  public void setUsername(String username) {
    this.username = username;
  }

  public String getUsertitle() {
    return usertitle;
  }

  public void setUsertitle(String usertitle) {
    this.usertitle = usertitle;
  }

  public String getWarnings() {
    return warnings;
  }

  public void setWarnings(String warnings) {
    this.warnings = warnings;
  }

  public String getPostbit_type() {
    return postbit_type;
  }

  public void setPostbit_type(String postbit_type) {
    this.postbit_type = postbit_type;
  }

  /**
   * These lack a get or is prefix, so toString leaves these permission flags out, and JavaBeans
   * introspection does not see them as readable properties.
   */
  public boolean canEdit() {
    return canEdit;
  }

  public void setCanEdit(boolean canEdit) {
    this.canEdit = canEdit;
  }

  public boolean canReply() {
    return canReply;
  }

  public void setCanReply(boolean canReply) {
    this.canReply = canReply;
  }

  public boolean canForward() {
    return canForward;
  }

  public void setCanForward(boolean canForward) {
    this.canForward = canForward;
  }
  
  public void setThumbnailattachments(List<Attachment> thumbnailattachments) {
    this.thumbnailattachments = thumbnailattachments;
    this.allimageattachments = null;
  }

  public List<Attachment> getThumbnailattachments() {
    return thumbnailattachments;
  }
  
  public void setModeratedattachments(List<Attachment> moderatedattachments) {
    this.moderatedattachments = moderatedattachments;
  }

  public List<Attachment> getModeratedattachments() {
    return moderatedattachments;
  }

  public List<Attachment> getGallery() {
    return gallery;
  }

  public void setGallery(List<Attachment> gallery) {
    this.gallery = gallery;
    this.allimageattachments = null;
  }

  /**
   * Built lazily in the order thumbnails, inline images, gallery. Returns null when all three
   * source lists are null, but an empty list when any of them is an empty list. Each of the three
   * setters clears this cache.
   */
  public List<Attachment> getAllImageAttachments() {
    // The built list is the same instance handed back on later calls until a setter clears it, so
    // a caller adding to it changes what later calls return. When all three sources are null the
    // cache stays null, and this check repeats on each call.
    if (allimageattachments == null) {
      if (imageattachments != null || thumbnailattachments != null || gallery != null) {
        allimageattachments = new ArrayList<Attachment>();

        if (thumbnailattachments != null) {
          allimageattachments.addAll(thumbnailattachments);
        }

        if (imageattachments != null) {
          allimageattachments.addAll(imageattachments);
        }

        if (gallery != null) {
          allimageattachments.addAll(gallery);
        }
      }
    }
    return allimageattachments;
  }
  
  /**
   * A fresh list is built on every call while any of the four source lists has entries: images
   * come first, then otherattachments, and moderated attachments are never added. With no entries
   * it returns whatever allattachments last held, which is null if no list was ever built.
   */
  public List<Attachment> getAttachments() {
    if (hasAttachments()) {
      allattachments = new ArrayList<Attachment>();
      // This guard matters when only otherattachments has entries: all image sources are then
      // null, getAllImageAttachments returns null, and addAll(null) would throw.
      if (hasImageAttachments()) {
        allattachments.addAll(this.getAllImageAttachments());
      }
      if (hasOtherAttachments()) {
        allattachments.addAll(otherattachments);
      }
    }
    return allattachments;
  }
  
  public boolean hasImageAttachments() {
    return (imageattachments != null && !imageattachments.isEmpty())
            || (thumbnailattachments != null && !thumbnailattachments.isEmpty()) 
            || (gallery != null && !gallery.isEmpty());
  }

  public boolean hasOtherAttachments() {
    return (otherattachments != null && !otherattachments.isEmpty());
  }

  /**
   * Same as hasImageAttachments() || hasOtherAttachments(); an empty list counts as absent.
   */
  public boolean hasAttachments() {
      return (imageattachments != null && !imageattachments.isEmpty())
              || (otherattachments != null && !otherattachments.isEmpty())
              || (thumbnailattachments != null && !thumbnailattachments.isEmpty())
              || (gallery != null && !gallery.isEmpty());
  }

  @Override
  public void setCheckedForModerate(boolean isCheckedForModerate) {
    this.isCheckedForModerate = isCheckedForModerate;
  }

  @Override
  public boolean isCheckedForModerate() {
    return isCheckedForModerate;
  }
  
  public boolean hasModeratedAttachments() {
      return (moderatedattachments != null && !moderatedattachments.isEmpty());
  }
  
  public void setDel_username(String del_username) {
    this.del_username = del_username;
  }

  public String getDel_username() {
    return del_username;
  }
  
  public void setDeleted(boolean deletedpost) {
    this.deletedpost = deletedpost;
  }

  public boolean isDeleted() {
    return deletedpost;
  }
  
  public void setModerated(boolean moderated) {
    this.moderated = moderated;
  }

  /**
   * Approval is stored inverted, and moderated defaults to false, so a new Post reports approved
   * until setModerated(true) is called.
   */
  public boolean isApproved() {
    return !moderated;
  }
  
  public void setModeratedattachment(boolean moderatedattachment) {
    this.moderatedattachment = moderatedattachment;
  }

  public boolean isAttachmentsApproved() {
    return !moderatedattachment;
  }
  
  public LinkAttachment getLinkAttachment() {
    return linkAttachment;
  }
  
  public void setLinkAttachment(LinkAttachment linkAttachment) {
    this.linkAttachment = linkAttachment;
  }

  @Override
  public String toString() {
    StringBuffer sb = new StringBuffer();
    sb.append(this.getClass().getName());
    sb.append(":");
    
    try {
        // getMethods includes inherited public methods, so getClass is printed too, and the JDK
        // does not fix the order of the entries.
        Method[] methods = this.getClass().getMethods();
        String methodValue;
        for (Method method : methods) {
          String methodName = method.getName();  
          // Only get-prefixed methods are called, so is... and can... accessors are absent from
          // the output. Calling the getters also fills the lazy date and image caches and rebuilds
          // allattachments.
          if(methodName.startsWith("get")) {
              try {
                // A getter returning null makes toString() throw NullPointerException, which is
                // caught below, so that entry prints the exception's message instead.
                methodValue = method.invoke(this).toString();
              } catch (Exception e) {
                methodValue = e.getMessage();
              }
              sb.append(methodName + "=" + "\"" + methodValue + "\"");
              sb.append(",");
          }
        }
        // drop the trailing separator
        sb.setLength(sb.length() - 1);
    } catch (Exception e) {
      sb.append(e.getMessage());
    }
    
    return sb.toString();
  }
  
  
}
