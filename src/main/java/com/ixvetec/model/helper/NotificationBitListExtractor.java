/*
 * Gets the notification bits from a paged server response, and returns null rather than an empty
 * list when the response or its content is missing.
 */
package com.ixvetec.model.helper;

import com.ixvetec.model.beans.NotificationBit;
import com.ixvetec.model.beans.NotificationResponse;
import com.ixvetec.server.requests.PaginableServerResponse;

import java.util.List;

public class NotificationBitListExtractor implements ListExtractor<NotificationBit, NotificationResponse> {

	@Override
	public List<NotificationBit> getList(PaginableServerResponse<NotificationResponse> response) {
		List<NotificationBit> items = null;
		if (response != null) {
			NotificationResponse notificationResponse = response.getResponseContent();
			if (notificationResponse != null) {
				items = notificationResponse.getNotificationBits();
			}
		}
		return items;
	}

}
