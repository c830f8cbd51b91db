package com.ixvetec.server.requests;

import com.ixvetec.client.httprequest.BasicNameValuePair;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The parameters of one request: URI params, POST params, attachments (field name, local file
 * path), and extra data kept for the caller (not sent).
 */
public class ServerRequestParams {

	private final List<BasicNameValuePair> uriParameters;
	private final List<BasicNameValuePair> postParameters;
	private final List<BasicNameValuePair> attachParameters;
	/**
	 * This map is never null, unlike the three lists, which the createParams methods often pass as
	 * null.
	 */
	private final Map<String, Object> extraData = new HashMap<String, Object>();

	/**
	 * The lists are stored as given, not copied, and any of them may be null.
	 */
	public ServerRequestParams(List<BasicNameValuePair> uriParameters, List<BasicNameValuePair> postParameters,
			List<BasicNameValuePair> attachParameters) {
		this.uriParameters = uriParameters;
		this.postParameters = postParameters;
		this.attachParameters = attachParameters;
	}

	public List<BasicNameValuePair> getUriParameters() {
		return uriParameters;
	}

	public List<BasicNameValuePair> getPostParameters() {
		return postParameters;
	}

	public List<BasicNameValuePair> getAttachParameters() {
		return attachParameters;
	}

	/** Adds the entries to the extra data. */
	public void addExtraData(Map<String, Object> data) {
		if (data != null) {
			// A key already present is overwritten by the new value.
			extraData.putAll(data);
		}
	}

	public Map<String, Object> getExtraData() {
		// This returns the live map, so changes by the caller show up here.
		return extraData;
	}
}
