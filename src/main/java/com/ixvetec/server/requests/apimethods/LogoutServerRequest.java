package com.ixvetec.server.requests.apimethods;

import com.ixvetec.client.httprequest.IHTTPRequest;
import com.ixvetec.server.requests.ServerRequest;
import com.ixvetec.server.requests.ServerRequestResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * login_logout: ends the user's login on the server (success code cookieclear).
 */
public class LogoutServerRequest extends ServerRequest<Boolean> {

	private static final String API_METHOD = "login_logout";
	private static final String SUCCESS_CODE = "cookieclear";

	public LogoutServerRequest() {
		super(API_METHOD, HTTPMethod.POST);
	}

	@Override
	protected boolean isSuccessErrorCode(String errorCode) {
		return SUCCESS_CODE.equals(errorCode);
	}

	@Override
	protected ServerRequestResponse<Boolean> parseOutput(JSONObject jsonObject, IHTTPRequest httpRequest)
			throws JSONException {
		return new ServerRequestResponse<Boolean>(Boolean.TRUE, null);
	}
}
