package com.ixvetec.model.beans;

import java.io.Serializable;

/**
 * A file attached to a post. Date and size are kept as the text the server sent. AttachmentFactory
 * sets every field; the app reads only the file name, size and the two URLs.
 */
public class Attachment implements Serializable {

	/**
	 * Fixed, so serialized attachments stay readable after class changes that keep the fields
	 * compatible.
	 */
	private static final long serialVersionUID = 1620342779532913571L;

	private String attachmentextension;
	private String attachmentid;
	private String contentid;
	private String dateline;
	private String filename;
	/**
	 * Kept as the server's text; no unit or number is parsed here.
	 */
	private String filesize;
	private int hasthumbnail;
	private String caption;
	/**
	 * Kept as sent; a relative URL is resolved only when loaded through ImageCache.
	 */
	private String pictureurl;
	/**
	 * Kept as sent, like pictureurl.
	 */
	private String url;

	public void setAttachmentextension(String attachmentextension) {
		this.attachmentextension = attachmentextension;
	}

	public void setAttachmentid(String attachmentid) {
		this.attachmentid = attachmentid;
	}

	public void setContentid(String contentid) {
		this.contentid = contentid;
	}

	public void setDateline(String dateline) {
		this.dateline = dateline;
	}

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public String getFilesize() {
		return filesize;
	}

	public void setFilesize(String filesize) {
		this.filesize = filesize;
	}

	public void setHasthumbnail(int hasthumbnail) {
		this.hasthumbnail = hasthumbnail;
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}

	public String getPictureurl() {
		return pictureurl;
	}

	public void setPictureurl(String pictureurl) {
		this.pictureurl = pictureurl;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
