/*
 * Keeps one static, shared set of request services. init builds a URI manager, an HTTP request
 * factory, a response signer and a scheduler from its arguments, and the getters hand them out.
 * Each getter takes the same class lock as init, so it reads a field either before or after a
 * whole init. Two separate getter calls can still straddle one init.
 */
package com.ixvetec.server.requests;

import com.ixvetec.authentication.IAuthenticator;
import com.ixvetec.client.httprequest.HTTPRequestFactory;
import com.ixvetec.client.httprequest.URIManager;

/**
 * Holds the services the server requests use. init replaces them all (and stops the previous
 * scheduler, cancelling its requests); every getter returns null before init.
 */
public class RequestServicesManager {

	private static IAuthenticator authenticator;
	private static URIManager uriManager;
	private static HTTPRequestFactory httpRequestFactory;
	private static ServerRequestSigner serverRequestSigner;
	private static ServerRequestScheduler serverRequestScheduler;

	public static synchronized void init(IAuthenticator authenticator, String baseUrl, String apiKey,
			String apiVersion) {
		// The old scheduler is shut down first, so its worker exits and its pending requests get
		// onCanceled instead of running against the new services.
		if (serverRequestScheduler != null) {
			serverRequestScheduler.shutdown();
		}
		RequestServicesManager.authenticator = authenticator;
		uriManager = new URIManager(baseUrl, apiKey, apiVersion);
		httpRequestFactory = new HTTPRequestFactory();
		serverRequestSigner = new ServerRequestSigner(apiKey);
		serverRequestScheduler = new ServerRequestScheduler();
	}

	public static synchronized ServerRequestScheduler getServerRequestScheduler() {
		return serverRequestScheduler;
	}

	public static synchronized IAuthenticator getAuthenticator() {
		return authenticator;
	}

	public static synchronized URIManager getURIManager() {
		return uriManager;
	}

	public static synchronized HTTPRequestFactory getHttpRequestFactory() {
		return httpRequestFactory;
	}

	public static synchronized ServerRequestSigner getServerRequestSigner() {
		return serverRequestSigner;
	}
}
