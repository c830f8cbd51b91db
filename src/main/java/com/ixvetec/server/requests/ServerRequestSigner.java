/*
 * Verifies a server response's signature header against an MD5 hash built from the body, the
 * session secret and the API key.
 */
package com.ixvetec.server.requests;

import com.ixvetec.client.httprequest.AuthenticationInfo;
import com.ixvetec.client.httprequest.Util;

/**
 * Checks the Authorization header of a response: md5(body + secret + apiKey).
 */
public class ServerRequestSigner {

	private final String apiKey;

	public ServerRequestSigner(String apiKey) {
		this.apiKey = apiKey;
	}

	public boolean checkServerResponseSignature(String body, String header, AuthenticationInfo authInfo) {
		if (header == null) {
			return false;
		}
		String secret = authInfo == null ? "" : authInfo.getSecret();
		// The header is trimmed and compared case-insensitively, so a hex digest in either case
		// matches.
		return header.trim().equalsIgnoreCase(Util.md5(body + secret + apiKey));
	}
}
