/*
 * Logs a user in with a POST of user name and password and yields the user id. The error code
 * redirect_login, not the absence of a code, is the success signal, and the response must be
 * signed. parseOutput then pulls userid out of the session object.
 */
package com.ixvetec.server.requests.apimethods;

import com.ixvetec.client.httprequest.BasicNameValuePair;
import com.ixvetec.client.httprequest.IHTTPRequest;
import com.ixvetec.error.AppError;
import com.ixvetec.error.ErrorCodes;
import com.ixvetec.server.requests.ServerRequest;
import com.ixvetec.server.requests.ServerRequestParams;
import com.ixvetec.server.requests.ServerRequestResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * login_login: checks user name and password (success code redirect_login) and returns the
 * logged-in user's id from the answer's "session". The response signature is checked.
 */
public class LoginServerRequest extends ServerRequest<String> {

	private static final String API_METHOD = "login_login";
	private static final String SUCCESS_CODE = "redirect_login";

	private static final String PARAM_USERNAME = "username";
	private static final String PARAM_PASSWORD = "password";

	private static final String SESSION_JSON_FIELD = "session";
	private static final String USERID_JSON_FIELD = "userid";

	public LoginServerRequest() {
		super(API_METHOD, HTTPMethod.POST);
		// Turns on response signature checking for this call, on top of the defaults the base
		// constructor sets.
		setResponseSignatureRequired(true);
	}

	public static ServerRequestParams createParams(String username, String password) {
		List<BasicNameValuePair> postParams = new ArrayList<BasicNameValuePair>();
		postParams.add(new BasicNameValuePair(PARAM_USERNAME, username));
		postParams.add(new BasicNameValuePair(PARAM_PASSWORD, password));
		return new ServerRequestParams(null, postParams, null);
	}

	@Override
	protected boolean isSuccessErrorCode(String errorCode) {
		// A reply with no error code is not a success here; only redirect_login is.
		return SUCCESS_CODE.equals(errorCode);
	}

	@Override
	protected ServerRequestResponse<String> parseOutput(JSONObject jsonObject, IHTTPRequest httpRequest)
			throws JSONException {
		JSONObject session = jsonObject.optJSONObject(SESSION_JSON_FIELD);
		// optString defaults to empty, so a missing or empty userid, like a missing session
		// object, yields an unexpected-response error instead of a JSONException.
		if (session == null || session.optString(USERID_JSON_FIELD, "").length() == 0) {
			return new ServerRequestResponse<String>(null,
					new AppError(ErrorCodes.UNEXPECTED_SERVER_RESPONSE_ERROR_CODE));
		}
		return new ServerRequestResponse<String>(session.getString(USERID_JSON_FIELD), null);
	}
}
