package com.ixvetec.server.requests;

import com.ixvetec.error.AppError;

/**
 * A request to the forum API: run in the background by the scheduler (asyncExecute), or run in
 * the calling thread (execute); the scheduler hands the outcome back through onSuccess, onError
 * or onCanceled on the main thread.
 */
public interface IServerRequest<T> {

	void asyncExecute(ServerRequestParams serverRequestParams, ServerRequestListener<T> listener);

	/** Runs with the params and listener given through the setters. */
	void asyncExecute();

	/**
	 * Failures reach the caller as the thrown exception.
	 */
	ServerRequestResponse<T> execute(ServerRequestParams serverRequestParams) throws Exception;

	/**
	 * These two setters supply the no-argument asyncExecute, so set both before calling it.
	 */
	void setServerRequestParams(ServerRequestParams serverRequestParams);

	void setServerRequestListener(ServerRequestListener<T> listener);

	void onSuccess(ServerRequestParams serverRequestParams, ServerRequestListener<?> listener, Object result);

	void onError(ServerRequestParams serverRequestParams, ServerRequestListener<?> listener, AppError error);

	void onCanceled(ServerRequestParams serverRequestParams, ServerRequestListener<?> listener);
}
