/*
 * Fetches one member's profile by user id with a GET and builds MemberInfo from the reply's
 * response object through MemberInfoFactory.
 */
package com.ixvetec.server.requests.apimethods;

import com.ixvetec.client.httprequest.BasicNameValuePair;
import com.ixvetec.client.httprequest.IHTTPRequest;
import com.ixvetec.error.AppError;
import com.ixvetec.error.ErrorCodes;
import com.ixvetec.model.beans.MemberInfo;
import com.ixvetec.model.factories.MemberInfoFactory;
import com.ixvetec.server.requests.ServerRequest;
import com.ixvetec.server.requests.ServerRequestParams;
import com.ixvetec.server.requests.ServerRequestResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches a member's profile (member).
 */
public class MemberServerRequest extends ServerRequest<MemberInfo> {

	private static final String API_METHOD = "member";
	private static final String PARAM_USERID = "userid";

	public MemberServerRequest() {
		super(API_METHOD, HTTPMethod.GET);
	}

	@Override
	protected boolean isSuccessErrorCode(String errorCode) {
		// Any error code marks the reply as failed.
		return errorCode == null;
	}

	@Override
	protected ServerRequestResponse<MemberInfo> parseOutput(JSONObject jsonObject, IHTTPRequest httpRequest)
			throws JSONException {
		JSONObject responseJSONObject = jsonObject.optJSONObject(RESPONSE_JSON_FIELD);
		// A reply without a response object becomes an unexpected-response error rather than a
		// null MemberInfo or an exception.
		if (responseJSONObject == null) {
			return new ServerRequestResponse<MemberInfo>(null, new AppError(ErrorCodes.UNEXPECTED_SERVER_RESPONSE_ERROR_CODE));
		}
		// The factory gets only the inner response object, not the whole reply.
		return new ServerRequestResponse<MemberInfo>(MemberInfoFactory.getFactory().create(responseJSONObject), null);
	}

	public static ServerRequestParams createServerRequestParams(String userId) {
		List<BasicNameValuePair> uriParams = new ArrayList<BasicNameValuePair>();
		// userid is the only URI parameter, and the id is passed through unchecked.
		uriParams.add(new BasicNameValuePair(PARAM_USERID, userId));
		return new ServerRequestParams(uriParams, null, null);
	}
}
