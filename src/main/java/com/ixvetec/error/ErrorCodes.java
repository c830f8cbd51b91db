/*
 * Holds the error code strings that AppError carries and that ErrorMessageMapper uses as message
 * keys; a code's text must match exactly for its message to be found.
 */
package com.ixvetec.error;

/**
 * Error codes: the server's codes and the app's own.
 */
public final class ErrorCodes {

	public static final String INVALID_API_SIGNATURE = "invalid_api_signature";
	public static final String INVALID_SESSIONHASH = "invalid_sessionhash";
	public static final String UNEXPECTED_SERVER_RESPONSE_ERROR_CODE = "unexpected_server_response";
	public static final String REDIRECT_EDITTHANKS_ERROR_CODE = "redirect_editthanks";
	public static final String NETWORK_ERROR = "network_error";
	public static final String CANCELED = "canceled";
	public static final String BADLOGIN = "badlogin";
	public static final String SEARCH_NO_RESULTS = "searchnoresults";
	public static final String SEARCH_INVALID_TERM = "searchinvalidterm";
	public static final String NO_PERMISSION = "no_permission";

	/**
	 * Private, so the class is never instantiated.
	 */
	private ErrorCodes() {
	}
}
