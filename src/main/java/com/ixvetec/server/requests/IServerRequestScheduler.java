package com.ixvetec.server.requests;

/**
 * Runs server requests in the background, most urgent first, and delivers their outcome.
 */
public interface IServerRequestScheduler {

	/**
	 * Declared from least to most urgent.
	 */
	enum Priority { NORMAL, URGENT, VERY_URGENT }

	/**
	 * @param owner key for cancelRequestsFor (ServerRequest passes the listener)
	 */
	void enqueueRequest(IServerRequest<?> request, ServerRequestParams params, ServerRequestListener<?> listener,
			Object owner, Priority priority);

	void cancelAllRequests();

	/**
	 * Cancels every request enqueued with this owner.
	 */
	void cancelRequestsFor(Object owner);
}
