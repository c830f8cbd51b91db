/*
 * Sends a private message as a POST of recipients, title and message text, and reports only
 * whether the server accepted it.
 */
package com.ixvetec.server.requests.apimethods;

import com.ixvetec.client.httprequest.BasicNameValuePair;
import com.ixvetec.client.httprequest.IHTTPRequest;
import com.ixvetec.server.requests.ServerRequest;
import com.ixvetec.server.requests.ServerRequestParams;
import com.ixvetec.server.requests.ServerRequestResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends a private message (private_insertpm). The server answers pm_messagesent; an empty field
 * gives pmnorecipients, nosubject or nomessage.
 */
public class SendPMServerRequest extends ServerRequest<Boolean> {

	private static final String API_METHOD = "private_insertpm";
	private static final String PARAM_RECIPIENTS = "recipients";
	private static final String PARAM_TITLE = "title";
	private static final String PARAM_MESSAGE = "message";
	private static final String SUCCESS_CODE = "pm_messagesent";

	public SendPMServerRequest() {
		super(API_METHOD, HTTPMethod.POST);
	}

	@Override
	protected boolean isSuccessErrorCode(String errorCode) {
		// Both no error code and pm_messagesent count as success; any other code, such as
		// nosubject, fails the call.
		return errorCode == null || SUCCESS_CODE.equals(errorCode);
	}

	@Override
	protected ServerRequestResponse<Boolean> parseOutput(JSONObject jsonObject, IHTTPRequest httpRequest)
			throws JSONException {
		// Nothing in the reply body is read, so success always yields Boolean.TRUE.
		return new ServerRequestResponse<Boolean>(Boolean.TRUE, null);
	}

	/**
	 * @param recipients the recipients' user names
	 */
	public static ServerRequestParams createServerRequestParams(String recipients, String title, String message) {
		// All three values go in the POST body, not the URI, and recipients is a single string
		// passed through unchanged.
		List<BasicNameValuePair> postParams = new ArrayList<BasicNameValuePair>();
		postParams.add(new BasicNameValuePair(PARAM_RECIPIENTS, recipients));
		postParams.add(new BasicNameValuePair(PARAM_TITLE, title));
		postParams.add(new BasicNameValuePair(PARAM_MESSAGE, message));
		return new ServerRequestParams(null, postParams, null);
	}
}
