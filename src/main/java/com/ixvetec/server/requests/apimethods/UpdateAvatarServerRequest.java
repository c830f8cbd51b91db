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
 * Uploads a new avatar for the logged-in user (profile_updateavatar, multipart). The server
 * answers redirect_updatethanks; the new avatar URL comes from the next member request.
 */
public class UpdateAvatarServerRequest extends ServerRequest<Boolean> {

	private static final String API_METHOD = "profile_updateavatar";
	private static final String PARAM_UPLOAD = "upload";
	private static final String SUCCESS_CODE = "redirect_updatethanks";

	public UpdateAvatarServerRequest() {
		super(API_METHOD, HTTPMethod.POST_WITH_FILES);
	}

	@Override
	protected boolean isSuccessErrorCode(String errorCode) {
		// A null code and the thanks redirect both count as success, since the upload is answered
		// with a redirect code rather than data.
		return errorCode == null || SUCCESS_CODE.equals(errorCode);
	}

	@Override
	protected ServerRequestResponse<Boolean> parseOutput(JSONObject jsonObject, IHTTPRequest httpRequest)
			throws JSONException {
		// The reply holds nothing to read, so reaching this point means the upload went through.
		return new ServerRequestResponse<Boolean>(Boolean.TRUE, null);
	}

	/**
	 * @param imageFilePath path of the local image file to send as the "upload" field
	 */
	public static ServerRequestParams createServerRequestParams(String imageFilePath) {
		List<BasicNameValuePair> attachParams = new ArrayList<BasicNameValuePair>();
		attachParams.add(new BasicNameValuePair(PARAM_UPLOAD, imageFilePath));
		// No query parameters, an empty post field list and one file field; the attachment list
		// holds the local path under the "upload" name.
		return new ServerRequestParams(null, new ArrayList<BasicNameValuePair>(), attachParams);
	}
}
