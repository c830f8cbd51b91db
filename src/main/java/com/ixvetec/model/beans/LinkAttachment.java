/*
 * Holds a link or video preview, made of a title, type, meta text, thumbnail url and target url,
 * and renders it as an HTML snippet through toHtml. Each value is escaped on the way in. toHtml
 * does not read type, so links and videos render the same way.
 */
package com.ixvetec.model.beans;

import android.text.TextUtils;
import android.util.Log;

import java.io.Serializable;

public class LinkAttachment implements Serializable {

	private static final long serialVersionUID = -5837118150967555065L;

	private String title;
	private String type;
	private String meta;
	private String thumbUrl;
	private String url;

	public static final String TYPE_LINK = "link";
	public static final String TYPE_VIDEO = "video";

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getMeta() {
		return meta;
	}

	public void setMeta(String meta) {
		this.meta = meta;
	}

	public String getThumbUrl() {
		return thumbUrl;
	}

	public void setThumbUrl(String thumbUrl) {
		this.thumbUrl = thumbUrl;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * Builds one paragraph with a thumbnail image linked to url and capped at 200px wide, then a
	 * bold title linked to the same url, then the meta text. A null field leaves encode as null,
	 * and StringBuilder appends it as the text null.
	 */
	public String toHtml() {
		StringBuilder builder = new StringBuilder();
		builder.append("<p>");
		builder
				.append("<a href=\"")
				.append(encode(url))
				.append("\"><img src=\"")
				.append(encode(thumbUrl))
				.append("\" style=\"max-width:200px;\"/></a><br>\n");
		builder.append("<a href=\"").append(encode(url)).append("\"><strong>").append(encode(title)).append("</strong></a><br>\n");
		builder.append(encode(meta)).append("</p>");
		// Logs the full markup at debug level before returning it.
		Log.d(getClass().getName(), "toHtml(): " + builder.toString());
		return builder.toString();
	}

	/**
	 * Escapes HTML with TextUtils.htmlEncode, so a url such as a&b is written as a&amp;b. Null is
	 * returned unchanged.
	 */
	private static String encode(String value) {
		return value == null ? null : TextUtils.htmlEncode(value);
	}

}
