/*
 * Builds and reads the showthread call. createServerRequestParams supplies the thread id, page
 * number and page size as URI parameters of a GET. After the call, parseOutput turns the whole
 * JSON reply into a ShowThreadResponse through its factory. It pairs that with the page position
 * the inherited parsePageNav reads from the reply's response object. Only a reply with no error
 * code counts as success.
 */
package com.ixvetec.server.requests.apimethods;

import com.ixvetec.client.httprequest.BasicNameValuePair;
import com.ixvetec.client.httprequest.IHTTPRequest;
import com.ixvetec.model.beans.ShowThreadResponse;
import com.ixvetec.model.factories.ShowThreadResponseFactory;
import com.ixvetec.server.requests.PaginableServerRequest;
import com.ixvetec.server.requests.PaginableServerResponse;
import com.ixvetec.server.requests.ServerRequestParams;
import com.ixvetec.server.requests.ServerRequestResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches one page of a thread's posts (showthread), with its poll and page position.
 */
public class ShowThreadServerRequest extends PaginableServerRequest<ShowThreadResponse> {

	private static final String API_METHOD = "showthread";
	private static final String PARAM_THREADID = "threadid";
	private static final String PARAM_PAGENUMBER = "pagenumber";
	private static final String PARAM_PERPAGE = "perpage";

	public ShowThreadServerRequest() {
		super(API_METHOD, HTTPMethod.GET);
	}

	@Override
	protected boolean isSuccessErrorCode(String errorCode) {
		// Any error code marks the reply as failed, even one that another call such as the avatar
		// upload accepts as a success redirect.
		return errorCode == null;
	}

	@Override
	protected ServerRequestResponse<PaginableServerResponse<ShowThreadResponse>> parseOutput(
			JSONObject jsonObject, IHTTPRequest httpRequest) throws JSONException {
		ShowThreadResponse showThreadResponse = ShowThreadResponseFactory.getFactory().create(jsonObject);
		// optJSONObject returns null instead of throwing when the field is missing or not an
		// object, so a reply without it still reaches parsePageNav.
		PaginableServerResponse<ShowThreadResponse> paginableServerResponse = new PaginableServerResponse<ShowThreadResponse>(
				showThreadResponse, parsePageNav(jsonObject.optJSONObject(RESPONSE_JSON_FIELD)));
		return new ServerRequestResponse<PaginableServerResponse<ShowThreadResponse>>(paginableServerResponse, null);
	}

	public static ServerRequestParams createServerRequestParams(String threadId, int pageNumber, int perPage) {
		// For example ("42", 3, 10) gives threadid=42, pagenumber=3, perpage=10, with the numbers
		// sent as decimal strings.
		List<BasicNameValuePair> uriParams = new ArrayList<BasicNameValuePair>();
		uriParams.add(new BasicNameValuePair(PARAM_THREADID, threadId));
		uriParams.add(new BasicNameValuePair(PARAM_PAGENUMBER, String.valueOf(pageNumber)));
		uriParams.add(new BasicNameValuePair(PARAM_PERPAGE, String.valueOf(perPage)));
		return new ServerRequestParams(uriParams, null, null);
	}
}
