package com.ixvetec.client.httprequest;

import java.io.IOException;
import java.util.List;

/**
 * One HTTP exchange: send a request, then read its status, body and headers.
 */
public interface IHTTPRequest {

	/**
	 * Read the response only after one of the send methods.
	 */
	void sendGetRequest(String url, List<BasicNameValuePair> headers) throws IOException;

	/** Form POST (application/x-www-form-urlencoded). */
	void sendPostRequest(String url, List<BasicNameValuePair> postParams, List<BasicNameValuePair> headers)
			throws IOException;

	/** Multipart POST; attachParams are (field name, local file path). */
	void sendPostFileRequest(String url, List<BasicNameValuePair> attachParams, List<BasicNameValuePair> postParams,
			List<BasicNameValuePair> headers) throws IOException;

	/**
	 * The HTTP status of the last request sent.
	 */
	int getResponseCode() throws IOException;

	/** The decoded response body. */
	String getResponseMessage() throws IOException;

	/**
	 * Null when the response has no such header.
	 */
	String getHeader(String name);
}
