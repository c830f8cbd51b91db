package com.ixvetec.server.requests;

import com.ixvetec.error.AppError;

/**
 * The parsed result of one request, or its error.
 */
public class ServerRequestResponse<T> {

	private final T response;
	private final AppError error;

	/**
	 * The scheduler treats any non-null error as a failure, whatever response holds.
	 */
	public ServerRequestResponse(T response, AppError error) {
		this.response = response;
		this.error = error;
	}

	public T getResponse() {
		return response;
	}

	public AppError getError() {
		return error;
	}
}
