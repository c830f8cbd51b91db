package com.ixvetec.server.requests;

import com.ixvetec.error.AppError;

/**
 * Receives the outcome of a server request, on the main thread.
 */
public interface ServerRequestListener<T> {

	void onServerRequestSuccess(T result);

	void onServerRequestError(AppError error);

	/**
	 * The scheduler reports a cancelled request through the request's onCanceled instead of
	 * onError or onSuccess.
	 */
	void onServerRequestCanceled();
}
