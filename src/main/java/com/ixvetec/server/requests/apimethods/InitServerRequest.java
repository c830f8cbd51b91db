/*
 * Opens an API session. The call sends the client name, the version and an id generated once per
 * class load. On success, parseOutput builds AuthenticationInfo from the client id, access token
 * and secret, plus a ConfigurationInfo holding the blog-entry content type, and hands both to the
 * authenticator's setSession. The scheduler runs this call on its worker before a normal request
 * when no session exists, and again after an invalid-session reply.
 */
package com.ixvetec.server.requests.apimethods;

import com.ixvetec.client.httprequest.AuthenticationInfo;
import com.ixvetec.client.httprequest.BasicNameValuePair;
import com.ixvetec.client.httprequest.IHTTPRequest;
import com.ixvetec.model.beans.ConfigurationInfo;
import com.ixvetec.model.beans.ContentTypes;
import com.ixvetec.server.requests.RequestServicesManager;
import com.ixvetec.server.requests.ServerRequest;
import com.ixvetec.server.requests.ServerRequestParams;
import com.ixvetec.server.requests.ServerRequestResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * api_init: opens a session (client id, token, secret) and reads the forum configuration; its
 * parseOutput stores both into the authenticator. Signed with the empty session.
 */
public class InitServerRequest extends ServerRequest<Boolean> {

	private static final String API_METHOD = "api_init";

	private static final String PARAM_CLIENT_NAME = "clientname";
	private static final String PARAM_CLIENT_VERSION = "clientversion";
	private static final String PARAM_UNIQUE_ID = "uniqueid";

	private static final String CLIENT_NAME = "Forum for Android";
	private static final String CLIENT_VERSION = "1.0";
	/** Identifies this app run to the server. */
	private static final String UNIQUE_ID = UUID.randomUUID().toString();

	private static final String CLIENT_ID_JSON_FIELD = "apiclientid";
	private static final String ACCESS_TOKEN_JSON_FIELD = "apiaccesstoken";
	private static final String SECRET_JSON_FIELD = "secret";
	private static final String CONTENT_TYPES_JSON_FIELD = "contenttypes";
	private static final String BLOG_ENTRY_JSON_FIELD = "blogentry";

	public InitServerRequest() {
		// REQUEST_TYPE_INIT makes the scheduler skip its own session check for this call, so an
		// init never triggers another init. When the scheduler runs it through runInit, it
		// executes directly on the worker thread, so the priority only matters if the call is
		// enqueued.
		super(API_METHOD, HTTPMethod.GET, REQUEST_TYPE_INIT, DEFAULT_SIGNATURE_REQUIRED,
				DEFAULT_RESPONSE_SIGNATURE_REQUIRED, VERY_URGENT_PRIORITY, DEFAULT_MAX_NUMBER_OF_RETRIES);
	}

	/** The init call's URI params: client name, client version, unique id. */
	public static ServerRequestParams createParams() {
		List<BasicNameValuePair> uriParams = new ArrayList<BasicNameValuePair>();
		uriParams.add(new BasicNameValuePair(PARAM_CLIENT_NAME, CLIENT_NAME));
		uriParams.add(new BasicNameValuePair(PARAM_CLIENT_VERSION, CLIENT_VERSION));
		uriParams.add(new BasicNameValuePair(PARAM_UNIQUE_ID, UNIQUE_ID));
		return new ServerRequestParams(uriParams, null, null);
	}

	@Override
	protected boolean isSuccessErrorCode(String errorCode) {
		return errorCode == null;
	}

	@Override
	protected ServerRequestResponse<Boolean> parseOutput(JSONObject jsonObject, IHTTPRequest httpRequest)
			throws JSONException {
		// getString throws JSONException if any of the three fields is missing, so setSession is
		// never reached and the authenticator keeps whatever session it had.
		AuthenticationInfo authenticationInfo = new AuthenticationInfo(jsonObject.getString(CLIENT_ID_JSON_FIELD),
				jsonObject.getString(ACCESS_TOKEN_JSON_FIELD), jsonObject.getString(SECRET_JSON_FIELD));

		ContentTypes contentTypes = new ContentTypes();
		JSONObject contentTypesJSONObject = jsonObject.optJSONObject(CONTENT_TYPES_JSON_FIELD);
		if (contentTypesJSONObject != null) {
			// A missing contenttypes object or blogentry field leaves the blog-entry type null.
			contentTypes.setBlogEntry(contentTypesJSONObject.optString(BLOG_ENTRY_JSON_FIELD, null));
		}
		ConfigurationInfo configurationInfo = new ConfigurationInfo();
		configurationInfo.setContenttypes(contentTypes);

		RequestServicesManager.getAuthenticator().setSession(authenticationInfo, configurationInfo);
		return new ServerRequestResponse<Boolean>(Boolean.TRUE, null);
	}
}
