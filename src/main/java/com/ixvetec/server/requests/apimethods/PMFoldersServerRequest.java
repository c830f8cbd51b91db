/*
 * Lists the current user's private-message folders with a parameterless GET. The folders value
 * inside the response object is turned into PrivateEditFoldersItem models via JsonUtil and the
 * folder factory.
 */
package com.ixvetec.server.requests.apimethods;

import com.ixvetec.client.httprequest.IHTTPRequest;
import com.ixvetec.model.beans.PrivateEditFoldersItem;
import com.ixvetec.model.factories.JsonUtil;
import com.ixvetec.model.factories.PrivateEditFoldersItemFactory;
import com.ixvetec.server.requests.ServerRequest;
import com.ixvetec.server.requests.ServerRequestParams;
import com.ixvetec.server.requests.ServerRequestResponse;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the user's private-message folders (private_editfolders).
 */
public class PMFoldersServerRequest extends ServerRequest<List<PrivateEditFoldersItem>> {

	private static final String API_METHOD = "private_editfolders";
	private static final String FOLDERS_JSON_FIELD = "folders";

	public PMFoldersServerRequest() {
		super(API_METHOD, HTTPMethod.GET);
	}

	@Override
	protected boolean isSuccessErrorCode(String errorCode) {
		// Success means no error code at all.
		return errorCode == null;
	}

	@Override
	protected ServerRequestResponse<List<PrivateEditFoldersItem>> parseOutput(JSONObject jsonObject,
			IHTTPRequest httpRequest) throws JSONException {
		JSONObject responseJSONObject = jsonObject.optJSONObject(RESPONSE_JSON_FIELD);
		// A missing response object and a missing folders field both reach JsonUtil as null, and
		// parseOutput itself never reports an error.
		Object folders = responseJSONObject == null ? null : responseJSONObject.opt(FOLDERS_JSON_FIELD);
		List<PrivateEditFoldersItem> items = JsonUtil.optModelObjectList(folders, PrivateEditFoldersItemFactory.getFactory());
		return new ServerRequestResponse<List<PrivateEditFoldersItem>>(items, null);
	}

	/**
	 * The request takes no parameters.
	 */
	public static ServerRequestParams createServerRequestParams() {
		// All three parameter lists are null rather than empty, and the extra-data map starts
		// empty.
		return new ServerRequestParams(null, null, null);
	}
}
