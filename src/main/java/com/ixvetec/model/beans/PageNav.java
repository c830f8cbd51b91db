package com.ixvetec.model.beans;

import java.io.Serializable;

/**
 * Page position of a paged answer: the current page (1-based) and the number of pages.
 */
public class PageNav implements Serializable {

	private static final long serialVersionUID = -1779402755312349418L;

	/**
	 * Pages are 1-based, so a 0 left by an answer that omits these fields means unknown, not a
	 * real page.
	 */
	private int pageNumber;
	private int totalPages;

	public PageNav() {
	}

	public PageNav(int pageNumber, int totalPages) {
		this.pageNumber = pageNumber;
		this.totalPages = totalPages;
	}

	public int getPageNumber() {
		return pageNumber;
	}

	public void setPageNumber(int pageNumber) {
		this.pageNumber = pageNumber;
	}

	public int getTotalPages() {
		return totalPages;
	}

	public void setTotalPages(int totalPages) {
		this.totalPages = totalPages;
	}
}
