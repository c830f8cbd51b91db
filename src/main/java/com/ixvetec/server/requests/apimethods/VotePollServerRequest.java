/*
 * Builds and interprets a POST call to the poll_pollvote API method. createServerRequestParams
 * turns a poll id and the chosen options into form fields. isSuccessErrorCode accepts a missing
 * code or either of two redirect codes, and parseOutput then reports TRUE without reading the
 * reply body.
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

public class VotePollServerRequest extends ServerRequest<Boolean> {
	private static final String API_METHOD = "poll_pollvote";
	private static final String PARAM_OPTIONNUMBER = "optionnumber";
	private static final String PARAM_POLLID = "pollid";
	
	public VotePollServerRequest() {
		super(API_METHOD, HTTPMethod.POST);
	}

	@Override
	protected boolean isSuccessErrorCode(String errorCode) {
		// A null code or either redirect code counts as a successful vote; any other code does
		// not.
		return ((errorCode == null) || 
				(errorCode.equals("redirect_postthanks")) ||
				(errorCode.equals("redirect_pollvotethanks")));
	}

	@Override
	protected ServerRequestResponse<Boolean> parseOutput(JSONObject jsonObject, IHTTPRequest httpRequest)
			throws JSONException {
		ServerRequestResponse<Boolean> serverRequestResponse = new ServerRequestResponse<Boolean>(Boolean.TRUE, null);
		
		return serverRequestResponse;
	}

	public static ServerRequestParams createServerRequestParams(long pollId, List<String> options, boolean isMultiSelect) {
		List<BasicNameValuePair> postParameters = new ArrayList<BasicNameValuePair>();
		postParameters.add(new BasicNameValuePair(PARAM_POLLID, String.valueOf(pollId)));
		// Multi-select sends one indexed field per option, each set to 1. For example, pollId 7
		// with options [2, 5] gives pollid=7, optionnumber[2]=1, optionnumber[5]=1. Otherwise each
		// option is sent as optionnumber=id, so several options repeat that one name.
		for (String id : options) {
			if (isMultiSelect) {
				postParameters.add(new BasicNameValuePair(PARAM_OPTIONNUMBER + "[" + id + "]", "1"));
			} else {
				postParameters.add(new BasicNameValuePair(PARAM_OPTIONNUMBER, id));
			}
		}
		
		ServerRequestParams serverReqeustParams = new ServerRequestParams(null, postParameters, null);
		
		return serverReqeustParams;
	}
}
