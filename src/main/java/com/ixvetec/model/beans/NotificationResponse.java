/*
 * Holds one page of notifications together with its paging counters: total, totalPages, perPage
 * and pageNumber.
 */
package com.ixvetec.model.beans;

import java.util.List;

public class NotificationResponse {
	private int total;
	private int totalPages;
	private int perPage;
	private int pageNumber;
	/**
	 * Null until setNotificationBits is called. Each counter is set on its own, and nothing checks
	 * them against each other or against this list's size.
	 */
	private List<NotificationBit> notificationBits;
	
	
	public int getTotal() {
		return total;
	}
	public void setTotal(int total) {
		this.total = total;
	}
	public int getTotalPages() {
		return totalPages;
	}
	public void setTotalPages(int totalPages) {
		this.totalPages = totalPages;
	}
	public int getPerPage() {
		return perPage;
	}
	public void setPerPage(int perPage) {
		this.perPage = perPage;
	}
	public int getPageNumber() {
		return pageNumber;
	}
	public void setPageNumber(int pageNumber) {
		this.pageNumber = pageNumber;
	}
	public List<NotificationBit> getNotificationBits() {
		return notificationBits;
	}
	public void setNotificationBits(List<NotificationBit> notificationBits) {
		this.notificationBits = notificationBits;
	}
	
	
}
