package com.ixvetec.server.requests;

import com.ixvetec.model.beans.PageNav;

/**
 * The content of one page and the page navigation (null when the server sent none).
 */
public class PaginableServerResponse<T> {

	private final T responseContent;
	private final PageNav pageInfo;

	/**
	 * Both values are stored as given, without checks or copies; either may be null.
	 */
	public PaginableServerResponse(T responseContent, PageNav pageInfo) {
		this.responseContent = responseContent;
		this.pageInfo = pageInfo;
	}

	public T getResponseContent() {
		return responseContent;
	}

	public PageNav getPageInfo() {
		return pageInfo;
	}
}
