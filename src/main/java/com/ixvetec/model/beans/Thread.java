/*
 * Holds one forum thread's listing data: identity, author, counters, state flags, prefix text and
 * the last read post, and it is the thread carried by a ShowThreadResponse. Each field is read and
 * written through plain accessors with no logic that spans fields. The only transforms are entity
 * cleaning of the title on read and the fixed toString text. It meets ModerateItem through the
 * checkedForModerate flag.
 */
package com.ixvetec.model.beans;

import com.ixvetec.util.HTMLEntitiesCleaner;

import java.io.Serializable;

public class Thread implements Serializable, ModerateItem {

    /**
     * Deserialization rejects a stream whose serialVersionUID differs from this value, so keep the
     * value when fields change in a compatible way.
     */
    private static final long serialVersionUID = 3237669813160363413L;
    
    /**
     * Stored directly and false by default, so a new Thread reports not approved until
     * setApproved(true); Post instead derives approval from an inverted moderated flag.
     */
    private boolean approved;
    private boolean deleted;
    private boolean subscribed;
    
    private long lastposttime;
    private String postuserid;
    private String postusername;
    private String preview;
    private int rating;
    private String realthreadid;
    private int replycount;
    private boolean replied;
    private boolean moved;
    
    private boolean isNew;
    private boolean hot;
    private boolean closed;
    private boolean sticky;
    
    /**
     * Starts at Integer.MIN_VALUE rather than 0, so a value never set can be told apart from a set
     * 0. A test such as canModerate() > 0 is false until setCanModerate runs.
     */
    private int canModerate = Integer.MIN_VALUE;
    
    private String threadid;
    private String threadtitle;
  
    private int views; 
    
    private String prefix;
    private String prefixRich;
    
    private String lastReadPost;
    
    /**
     * Set and read only through the two ModerateItem overrides below.
     */
    private boolean checkedForModerate;

    //Getters/Setters
    public String getPrefixRich() {
        return prefixRich;
    }
    
    public void setPrefixRich(String prefixRich) {
        this.prefixRich = prefixRich;
    }

    public String getPrefix() {
        return prefix;
    }
    
    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }
  
    
    public String getLastReadPost() {
        return lastReadPost;
    }
    
    public void setLastReadPost(String lastReadPost) {
        this.lastReadPost = lastReadPost;
    }
  
    public boolean isApproved() {
        return approved;
    }

    public void setApproved(boolean approved) {
        this.approved = approved;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public boolean isSubscribed() {
        return subscribed;
    }

    public void setSubscribed(boolean subscribed) {
        this.subscribed = subscribed;
    }
    
    public long getLastposttime() {
        return lastposttime;
    }

    public void setLastposttime(long value) {
        this.lastposttime = value;
    }

    public String getPostuserid() {
        return postuserid;
    }

    public void setPostuserid(String postuserid) {
        this.postuserid = postuserid;
    }

    public String getPostusername() {
        return postusername;
    }

    public void setPostusername(String value) {
        this.postusername = value;
    }

    public String getPreview() {
        return preview;
    }

    public void setPreview(String preview) {
        this.preview = preview;
    }

    public int getRating() {
        return rating;
    }

    public void setRating(int rating) {
        this.rating = rating;
    }

    public String getRealthreadid() {
        return realthreadid;
    }

    public void setRealthreadid(String realthreadid) {
        this.realthreadid = realthreadid;
    }
    
    public int getReplycount() {
        return replycount;
    }

    public void setReplycount(int replycount) {
        this.replycount = replycount;
    }

    public boolean isReplied() {
        return replied;
    }

    public void setReplied(boolean replied) {
        this.replied = replied;
    }
    
    public boolean isMoved() {
        return moved;
    }

    public void setMoved(boolean moved) {
        this.moved = moved;
    }
    

    public boolean isNew() {
        return isNew;
    }

    public void setNew(boolean isNew) {
        this.isNew = isNew;
    }
    
    public boolean isHot() {
        return hot;
    }

    public void setHot(boolean hot) {
        this.hot = hot;
    }

    public boolean isClosed() {
        return closed;
    }

    public void setClosed(boolean closed) {
        this.closed = closed;
    }

    public boolean isSticky() {
        return sticky;
    }

    public void setSticky(boolean sticky) {
        this.sticky = sticky;
    }
    
    public String getThreadid() {
        return threadid;
    }

    public void setThreadid(String threadid) {
        this.threadid = threadid;
    }

    /**
     * The title is cleaned on each read, while the stored field and toString keep the raw text as
     * it was set.
     */
    public String getThreadtitle() {
      return HTMLEntitiesCleaner.cleanHTMLEntities(threadtitle);
    }

    public void setThreadtitle(String threadtitle) {
        this.threadtitle = threadtitle;
    }
  
    @Override
    public void setCheckedForModerate(boolean checkedForModerate) {
      this.checkedForModerate = checkedForModerate;
    }

    @Override
    public boolean isCheckedForModerate() {
      return checkedForModerate;
    }
    
    public int getViews() {
        return views;
    }

    public void setViews(int views) {
        this.views = views;
    }
    
    @Override
    public String toString() {
        // Lists 19 fields and leaves out prefix, prefixRich, lastReadPost, canModerate and
        // checkedForModerate. threadtitle prints raw rather than through getThreadtitle.
        return "Thread [approved=" + approved + ", deleted=" + deleted
                + ", subscribed=" + subscribed + ", lastposttime="
                + lastposttime + ", postuserid=" + postuserid
                + ", postusername=" + postusername + ", preview=" + preview
                + ", rating=" + rating + ", realthreadid=" + realthreadid
                + ", replycount=" + replycount + ", replied=" + replied
                + ", moved=" + moved + ", isNew=" + isNew + ", hot=" + hot
                + ", closed=" + closed + ", sticky=" + sticky + ", threadid="
                + threadid + ", threadtitle=" + threadtitle + ", views="
                + views + "]";
    }

    public void setCanModerate(int canModerate) {
        this.canModerate = canModerate;
    }
    
    /**
     * This lacks a get prefix, so JavaBeans introspection does not pair it with setCanModerate as
     * a property, and callers must call it by name.
     */
    public int canModerate() {
        return canModerate;
    }
    
    
}
