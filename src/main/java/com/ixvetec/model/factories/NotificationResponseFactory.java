/*
 * Builds a paged NotificationResponse from a reply whose response object holds the
 * notificationbits array plus paging counts; each array element is converted by
 * NotificationBitFactory.
 */
package com.ixvetec.model.factories;

import com.ixvetec.model.beans.NotificationBit;
import com.ixvetec.model.beans.NotificationResponse;

import java.util.ArrayList;

import org.json.JSONObject;

public class NotificationResponseFactory implements ModelFactory<NotificationResponse>  {
	
	private static final String RESPONSE_JSON_FIELD="response";
	private static final String NOTIFICATIONBITS_JSON_FIELD="notificationbits";
	private static final String PERPAGE_JSON_FIELD="perpage";
	private static final String PAGENUMBER_JSON_FIELD="pagenumber";
	private static final String TOTALPAGES_JSON_FIELD="totalpages";
	private static final String TOTAL_JSON_FIELD="total";
	
	private static NotificationResponseFactory factory=new NotificationResponseFactory();
	
	public static NotificationResponseFactory getFactory() {
		return factory;
	}
	
	@Override
	public NotificationResponse create(JSONObject jsonObject) {

		NotificationResponse response=new NotificationResponse();
		
		// Without a non-null response key, the returned object is new but has no fields set.
		if(!jsonObject.isNull(RESPONSE_JSON_FIELD)){
			
			JSONObject jsonResponse = jsonObject.optJSONObject(RESPONSE_JSON_FIELD);
			
			ArrayList<NotificationBit> items=new ArrayList<NotificationBit>();
			
			// Items are appended in array order, so the list mirrors the notificationbits order.
			for(JSONObject o : JsonUtil.optJSONArray(jsonResponse.opt(NOTIFICATIONBITS_JSON_FIELD))){
				NotificationBit item = NotificationBitFactory.getFactory().create(o);
				items.add(item);
			}
			
			// optInt gives 0 for any paging count that is missing or not numeric, e.g. a reply
			// without totalpages reports 0 pages.
			response.setPerPage(jsonResponse.optInt(PERPAGE_JSON_FIELD));
			response.setPageNumber(jsonResponse.optInt(PAGENUMBER_JSON_FIELD));
			response.setTotalPages(jsonResponse.optInt(TOTALPAGES_JSON_FIELD));
			response.setTotal(jsonResponse.optInt(TOTAL_JSON_FIELD));
			response.setNotificationBits(items);
		}
		
		return response;
	}
}
