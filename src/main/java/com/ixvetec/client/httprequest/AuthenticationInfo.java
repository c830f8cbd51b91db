package com.ixvetec.client.httprequest;

/**
 * The session credentials the init call returns: client id, access token and secret.
 */
public class AuthenticationInfo {

	private final String clientId;
	private final String accessToken;
	/**
	 * Only used to sign: URIManager puts the client id and token in the query but never the
	 * secret.
	 */
	private final String secret;

	public AuthenticationInfo(String clientId, String accessToken, String secret) {
		this.clientId = clientId;
		this.accessToken = accessToken;
		this.secret = secret;
	}

	public String getClientId() {
		return clientId;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public String getSecret() {
		return secret;
	}
}
