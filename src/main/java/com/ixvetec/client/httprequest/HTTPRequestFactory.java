package com.ixvetec.client.httprequest;

/**
 * Creates the HTTP request objects the server requests use.
 */
public class HTTPRequestFactory {

	/**
	 * A fresh instance every call, since one HTTPRequest keeps only the connection of its last
	 * send.
	 */
	public IHTTPRequest newHTTPRequestInstance() {
		return new HTTPRequest();
	}
}
