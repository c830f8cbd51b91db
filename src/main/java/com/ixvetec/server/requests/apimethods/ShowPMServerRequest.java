/*
 * Opens one private message by id with a GET. It builds a PrivateMessage from the pm object nested
 * in the reply's response object, through PrivateMessageFactory.
 */
package com.ixvetec.server.requests.apimethods;

import com.ixvetec.client.httprequest.BasicNameValuePair;
import com.ixvetec.client.httprequest.IHTTPRequest;
import com.ixvetec.error.AppError;
import com.ixvetec.error.ErrorCodes;
import com.ixvetec.model.beans.PrivateMessage;
import com.ixvetec.model.factories.PrivateMessageFactory;
import com.ixvetec.server.requests.ServerRequest;
import com.ixvetec.server.requests.ServerRequestParams;
import com.ixvetec.server.requests.ServerRequestResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Opens one private message (private_showpm); the server marks it read.
 */
public class ShowPMServerRequest extends ServerRequest<PrivateMessage> {

	private static final String API_METHOD = "private_showpm";
	private static final String PARAM_PMID = "pmid";
	private static final String PM_JSON_FIELD = "pm";

	public ShowPMServerRequest() {
		super(API_METHOD, HTTPMethod.GET);
	}

	@Override
	protected boolean isSuccessErrorCode(String errorCode) {
		// Any error code counts as failure.
		return errorCode == null;
	}

	@Override
	protected ServerRequestResponse<PrivateMessage> parseOutput(JSONObject jsonObject, IHTTPRequest httpRequest)
			throws JSONException {
		JSONObject responseJSONObject = jsonObject.optJSONObject(RESPONSE_JSON_FIELD);
		JSONObject pmJSONObject = responseJSONObject == null ? null : responseJSONObject.optJSONObject(PM_JSON_FIELD);
		// If either the response object or the pm object inside it is missing, the result is an
		// unexpected-response error instead of an exception or a null message.
		if (pmJSONObject == null) {
			return new ServerRequestResponse<PrivateMessage>(null, new AppError(ErrorCodes.UNEXPECTED_SERVER_RESPONSE_ERROR_CODE));
		}
		return new ServerRequestResponse<PrivateMessage>(PrivateMessageFactory.getFactory().create(pmJSONObject), null);
	}

	public static ServerRequestParams createServerRequestParams(String pmId) {
		List<BasicNameValuePair> uriParams = new ArrayList<BasicNameValuePair>();
		// pmid is the only URI parameter, and the id string is sent as given.
		uriParams.add(new BasicNameValuePair(PARAM_PMID, pmId));
		return new ServerRequestParams(uriParams, null, null);
	}
}
