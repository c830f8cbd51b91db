/*
 * Fetches one page of a private-message folder with a GET. parseOutput reads the messagelist value
 * and the page navigation from the same response object and builds PrivateMessageListItem models
 * through JsonUtil. It wraps both in a PaginableServerResponse for PaginableServerRequest.
 */
package com.ixvetec.server.requests.apimethods;

import com.ixvetec.client.httprequest.BasicNameValuePair;
import com.ixvetec.client.httprequest.IHTTPRequest;
import com.ixvetec.model.beans.PrivateMessageListItem;
import com.ixvetec.model.factories.JsonUtil;
import com.ixvetec.model.factories.PrivateMessageListItemFactory;
import com.ixvetec.server.requests.PaginableServerRequest;
import com.ixvetec.server.requests.PaginableServerResponse;
import com.ixvetec.server.requests.ServerRequestParams;
import com.ixvetec.server.requests.ServerRequestResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches one page of the messages in a private-message folder (private_messagelist).
 */
public class PMListServerRequest extends PaginableServerRequest<List<PrivateMessageListItem>> {

	private static final String API_METHOD = "private_messagelist";
	private static final String PARAM_FOLDERID = "folderid";
	private static final String PARAM_PAGENUMBER = "pagenumber";
	private static final String PARAM_PERPAGE = "perpage";
	private static final String MESSAGELIST_JSON_FIELD = "messagelist";

	public PMListServerRequest() {
		super(API_METHOD, HTTPMethod.GET);
	}

	@Override
	protected boolean isSuccessErrorCode(String errorCode) {
		// Only a missing error code counts as success.
		return errorCode == null;
	}

	@Override
	protected ServerRequestResponse<PaginableServerResponse<List<PrivateMessageListItem>>> parseOutput(
			JSONObject jsonObject, IHTTPRequest httpRequest) throws JSONException {
		JSONObject responseJSONObject = jsonObject.optJSONObject(RESPONSE_JSON_FIELD);
		// Without a response object, messagelist is passed on as null, and parsePageNav also
		// receives null.
		Object messageList = responseJSONObject == null ? null : responseJSONObject.opt(MESSAGELIST_JSON_FIELD);
		List<PrivateMessageListItem> items = JsonUtil.optModelObjectList(messageList, PrivateMessageListItemFactory.getFactory());
		PaginableServerResponse<List<PrivateMessageListItem>> paginableServerResponse = new PaginableServerResponse<List<PrivateMessageListItem>>(
				items, parsePageNav(responseJSONObject));
		// The wrapped result never carries an error, whatever the list contains.
		return new ServerRequestResponse<PaginableServerResponse<List<PrivateMessageListItem>>>(paginableServerResponse, null);
	}

	/**
	 * All three ints go out as decimal text with no range check: folderId 0, pageNumber 2 and
	 * perPage 25 give folderid=0, pagenumber=2 and perpage=25. Unlike ForumDisplayServerRequest,
	 * the folder id is always sent.
	 */
	public static ServerRequestParams createServerRequestParams(int folderId, int pageNumber, int perPage) {
		List<BasicNameValuePair> uriParams = new ArrayList<BasicNameValuePair>();
		uriParams.add(new BasicNameValuePair(PARAM_FOLDERID, String.valueOf(folderId)));
		uriParams.add(new BasicNameValuePair(PARAM_PAGENUMBER, String.valueOf(pageNumber)));
		uriParams.add(new BasicNameValuePair(PARAM_PERPAGE, String.valueOf(perPage)));
		return new ServerRequestParams(uriParams, null, null);
	}
}
