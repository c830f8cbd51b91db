/*
 * Describes the forumdisplay GET call: it builds the call's URI parameters and turns a successful
 * reply into a forum page plus its page navigation, wrapped for PaginableServerRequest. The whole
 * JSON reply goes to the ForumDisplayResponse factory, while the page navigation is read only from
 * the reply's response object.
 */
package com.ixvetec.server.requests.apimethods;

import com.ixvetec.client.httprequest.BasicNameValuePair;
import com.ixvetec.client.httprequest.IHTTPRequest;
import com.ixvetec.model.beans.ForumDisplayResponse;
import com.ixvetec.model.factories.ForumDisplayResponseFactory;
import com.ixvetec.server.requests.PaginableServerRequest;
import com.ixvetec.server.requests.PaginableServerResponse;
import com.ixvetec.server.requests.ServerRequestParams;
import com.ixvetec.server.requests.ServerRequestResponse;
import com.ixvetec.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches one page of a forum (forumdisplay): the forum, its subforums and its threads.
 */
public class ForumDisplayServerRequest extends PaginableServerRequest<ForumDisplayResponse> {

	private static final String API_METHOD = "forumdisplay";
	private static final String PARAM_FORUMID = "forumid";
	private static final String PARAM_PAGENUMBER = "pagenumber";
	private static final String PARAM_PERPAGE = "perpage";

	public ForumDisplayServerRequest() {
		super(API_METHOD, HTTPMethod.GET);
	}

	@Override
	protected boolean isSuccessErrorCode(String errorCode) {
		// Only a reply with no error code counts as success; any code at all is treated as an
		// error.
		return errorCode == null;
	}

	@Override
	protected ServerRequestResponse<PaginableServerResponse<ForumDisplayResponse>> parseOutput(
			JSONObject jsonObject, IHTTPRequest httpRequest) throws JSONException {
		ForumDisplayResponse forumDisplayResponse = ForumDisplayResponseFactory.getFactory().create(jsonObject);
		// Page navigation comes from the response sub-object, and optJSONObject yields null when
		// that object is absent, so parsePageNav then receives null.
		PaginableServerResponse<ForumDisplayResponse> paginableServerResponse = new PaginableServerResponse<ForumDisplayResponse>(
				forumDisplayResponse, parsePageNav(jsonObject.optJSONObject(RESPONSE_JSON_FIELD)));
		return new ServerRequestResponse<PaginableServerResponse<ForumDisplayResponse>>(paginableServerResponse, null);
	}

	/**
	 * A null or empty forumId asks for the root forum (forumid is then left out).
	 */
	public static ServerRequestParams createServerRequestParams(String forumId, int pageNumber, int perPage) {
		List<BasicNameValuePair> uriParams = new ArrayList<BasicNameValuePair>();
		if (!StringUtils.isEmpty(forumId)) {
			uriParams.add(new BasicNameValuePair(PARAM_FORUMID, forumId));
		}
		// Page values are sent as decimal text without range checks, e.g. pageNumber 3 and perPage
		// 20 become pagenumber=3 and perpage=20.
		uriParams.add(new BasicNameValuePair(PARAM_PAGENUMBER, String.valueOf(pageNumber)));
		uriParams.add(new BasicNameValuePair(PARAM_PERPAGE, String.valueOf(perPage)));
		return new ServerRequestParams(uriParams, null, null);
	}
}
