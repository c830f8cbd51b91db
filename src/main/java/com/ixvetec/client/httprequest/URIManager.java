/*
 * Builds API URLs from a base URL, API key and version, always in the order version, then the
 * caller's parameters, then for signed URLs clientid and token. The signature is computed over all
 * of those, sorted and not encoded, followed directly by the session secret and the API key. It is
 * appended last, so it is never part of its own base. Only toUrl url-encodes; the signature sees
 * raw values, so an encoded character in the URL is hashed in its plain form.
 */
package com.ixvetec.client.httprequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Builds API URLs: {baseUrl}api/{method}?version={apiVersion}[&name=value ...]. Signed URLs also
 * carry clientid, token and finally signature = md5(sorted params + secret + apiKey).
 */
public class URIManager {

	private static final String PARAM_VERSION = "version";
	private static final String PARAM_CLIENT_ID = "clientid";
	private static final String PARAM_TOKEN = "token";
	private static final String PARAM_SIGNATURE = "signature";
	/** The session a request is signed with before the init call. */
	private static final AuthenticationInfo NO_SESSION = new AuthenticationInfo("", "", "");

	private final String baseUrl;
	private final String apiKey;
	private final String apiVersion;

	public URIManager(String baseUrl, String apiKey, String apiVersion) {
		// Adds the missing slash, so a base ending in forum becomes forum/ and toUrl can append
		// "api/" directly.
		this.baseUrl = baseUrl.endsWith("/") ? baseUrl : baseUrl + "/";
		this.apiKey = apiKey;
		this.apiVersion = apiVersion;
	}

	public String getBaseUrl() {
		return baseUrl;
	}

	/** Unsigned URL. */
	public String buildFullURL(String method, List<BasicNameValuePair> params) {
		return toUrl(method, queryParams(params));
	}

	/** Signed URL; a null auth signs with an empty session. */
	public String buildFullURL(String method, AuthenticationInfo auth, List<BasicNameValuePair> params) {
		// A null auth signs with NO_SESSION's fields instead, so the client id, token and secret
		// calls below cannot fail on null.
		AuthenticationInfo session = auth == null ? NO_SESSION : auth;
		List<BasicNameValuePair> query = queryParams(params);
		query.add(new BasicNameValuePair(PARAM_CLIENT_ID, session.getClientId()));
		query.add(new BasicNameValuePair(PARAM_TOKEN, session.getAccessToken()));
		// Secret and key are appended with no separator: the base "a=1&version=3" hashes as that
		// text plus the secret plus the key.
		query.add(new BasicNameValuePair(PARAM_SIGNATURE, Util.md5(signatureBase(query) + session.getSecret() + apiKey)));
		return toUrl(method, query);
	}

	private List<BasicNameValuePair> queryParams(List<BasicNameValuePair> params) {
		List<BasicNameValuePair> query = new ArrayList<BasicNameValuePair>();
		query.add(new BasicNameValuePair(PARAM_VERSION, apiVersion));
		if (params != null) {
			query.addAll(params);
		}
		return query;
	}

	/** The params sorted by name, then value, joined as name=value with '&', not url-encoded. */
	private static String signatureBase(List<BasicNameValuePair> query) {
		// Sorted on a copy, so the URL keeps its own order: version first, the caller's order,
		// then clientid, token, signature.
		List<BasicNameValuePair> sorted = new ArrayList<BasicNameValuePair>(query);
		Collections.sort(sorted, new Comparator<BasicNameValuePair>() {
			@Override
			public int compare(BasicNameValuePair a, BasicNameValuePair b) {
				int byName = a.getName().compareTo(b.getName());
				// Ties on name are broken by value, so duplicate names sort the same way whatever
				// their input order; a null value sorts as empty.
				return byName != 0 ? byName : nonNull(a.getValue()).compareTo(nonNull(b.getValue()));
			}
		});
		StringBuilder base = new StringBuilder();
		for (BasicNameValuePair param : sorted) {
			if (base.length() > 0) {
				base.append('&');
			}
			base.append(param.getName()).append('=').append(nonNull(param.getValue()));
		}
		return base.toString();
	}

	private String toUrl(String method, List<BasicNameValuePair> query) {
		StringBuilder url = new StringBuilder(baseUrl).append("api/").append(method);
		for (int i = 0; i < query.size(); i++) {
			BasicNameValuePair param = query.get(i);
			// The first parameter gets '?'; queryParams always adds version, so the query is never
			// empty.
			url.append(i == 0 ? '?' : '&').append(encode(param.getName())).append('=').append(encode(param.getValue()));
		}
		return url.toString();
	}

	private static String encode(String value) {
		try {
			return URLEncoder.encode(nonNull(value), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Every Java platform must support UTF-8, so this is not reached in practice.
			throw new IllegalStateException(e);
		}
	}

	private static String nonNull(String value) {
		return value == null ? "" : value;
	}
}
