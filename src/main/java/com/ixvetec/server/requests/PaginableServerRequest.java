package com.ixvetec.server.requests;

import com.ixvetec.model.beans.PageNav;

import org.json.JSONObject;

/**
 * A request whose answer is one page of a list, with its page navigation.
 */
public abstract class PaginableServerRequest<T> extends ServerRequest<PaginableServerResponse<T>> {

	private static final String PAGENAV_JSON_FIELD = "pagenav";
	private static final String PAGENUMBER_JSON_FIELD = "pagenumber";
	private static final String TOTALPAGES_JSON_FIELD = "totalpages";

	public PaginableServerRequest(String apiMethodTemplate, HTTPMethod httpRequestMethod) {
		super(apiMethodTemplate, httpRequestMethod);
	}

	/**
	 * @return the "pagenav" object of obj ({pagenumber, totalpages}); null when obj is null or has
	 * none.
	 */
	protected PageNav parsePageNav(JSONObject obj) {
		if (obj == null) {
			return null;
		}
		// A "pagenav" that is not an object counts as none.
		JSONObject pageNavJSONObject = obj.optJSONObject(PAGENAV_JSON_FIELD);
		if (pageNavJSONObject == null) {
			return null;
		}
		PageNav pageNav = new PageNav();
		// A missing pagenumber or totalpages reads as 0, so the returned PageNav may hold 0 in
		// either field.
		pageNav.setPageNumber(pageNavJSONObject.optInt(PAGENUMBER_JSON_FIELD));
		pageNav.setTotalPages(pageNavJSONObject.optInt(TOTALPAGES_JSON_FIELD));
		return pageNav;
	}
}
