/*
 * Reads one page of search results as ActivityItem models. The superclass's parseOutput supplies
 * the page navigation, and this subclass replaces the content with items built from the response
 * object's searchbits value.
 */
package com.ixvetec.server.requests.apimethods;

import com.ixvetec.client.httprequest.IHTTPRequest;
import com.ixvetec.model.beans.ActivityItem;
import com.ixvetec.model.factories.ActivityItemFactory;
import com.ixvetec.model.factories.JsonUtil;
import com.ixvetec.server.requests.PaginableServerResponse;
import com.ixvetec.server.requests.ServerRequestResponse;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One page of search results (search_showresults) as activity items. With the no-results code
 * the list is empty.
 */
public class SearchResultsServerRequest extends SearchShowResultsServerRequest<List<ActivityItem>> {

	private static final String SEARCHBITS_JSON_FIELD = "searchbits";

	@Override
	protected ServerRequestResponse<PaginableServerResponse<List<ActivityItem>>> parseOutput(
			JSONObject jsonObject, IHTTPRequest httpRequest) throws JSONException {
		// The superclass reads the page position only.
		ServerRequestResponse<PaginableServerResponse<List<ActivityItem>>> pageResponse = super.parseOutput(jsonObject, httpRequest);

		JSONObject responseJSONObject = jsonObject.optJSONObject(RESPONSE_JSON_FIELD);
		// A missing response object or searchbits field reaches JsonUtil as null.
		Object searchBits = responseJSONObject == null ? null : responseJSONObject.opt(SEARCHBITS_JSON_FIELD);
		List<ActivityItem> items = JsonUtil.optModelObjectList(searchBits, ActivityItemFactory.getFactory());

		// Only the page info of the superclass result is kept; its content is dropped, and the new
		// result always has no error.
		PaginableServerResponse<List<ActivityItem>> paginableServerResponse = new PaginableServerResponse<List<ActivityItem>>(
				items, pageResponse.getResponse().getPageInfo());
		return new ServerRequestResponse<PaginableServerResponse<List<ActivityItem>>>(paginableServerResponse, null);
	}
}
