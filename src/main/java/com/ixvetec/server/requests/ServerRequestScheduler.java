package com.ixvetec.server.requests;

import android.os.Handler;
import android.os.Looper;

import com.ixvetec.authentication.IAuthenticator;
import com.ixvetec.error.AppError;
import com.ixvetec.error.ErrorCodes;
import com.ixvetec.server.requests.apimethods.InitServerRequest;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.PriorityQueue;

/**
 * Runs server requests on one background worker thread, VERY_URGENT before URGENT before NORMAL
 * and in order within a priority. Before a normal request it runs the init call when there is no
 * session; network failures are retried up to the request's getMaxRetries(). Outcomes are
 * delivered on the main thread; a cancelled request only gets onCanceled.
 */
public class ServerRequestScheduler implements IServerRequestScheduler {

	/**
	 * A request that keeps failing blocks the worker for at least attempts times this pause, e.g.
	 * 3 retries give 600 ms of sleep.
	 */
	private static final long RETRY_PAUSE_MILLIS = 200;

	/** One enqueued request, from enqueueRequest until its outcome is delivered. */
	private static class Entry implements Comparable<Entry> {
		final IServerRequest<?> request;
		final ServerRequestParams params;
		final ServerRequestListener<?> listener;
		final Object owner;
		final Priority priority;
		final long sequence;
		/**
		 * This is set under the lock but read without it, by the worker between retries and on the
		 * main thread at delivery.
		 */
		volatile boolean cancelled;

		Entry(IServerRequest<?> request, ServerRequestParams params, ServerRequestListener<?> listener,
				Object owner, Priority priority, long sequence) {
			this.request = request;
			this.params = params;
			this.listener = listener;
			this.owner = owner;
			this.priority = priority;
			this.sequence = sequence;
		}

		@Override
		public int compareTo(Entry other) {
			if (priority != other.priority) {
				// A higher ordinal sorts first, since poll takes the smallest entry. Ordinals are
				// small, so the subtraction cannot overflow.
				return other.priority.ordinal() - priority.ordinal();
			}
			// PriorityQueue alone does not keep insertion order, so the sequence keeps equal
			// priorities first-in first-out.
			return sequence < other.sequence ? -1 : (sequence == other.sequence ? 0 : 1);
		}
	}

	private final PriorityQueue<Entry> queue = new PriorityQueue<Entry>();
	/** Entries not delivered yet (queued, running or posted to the main thread). */
	private final List<Entry> pending = new ArrayList<Entry>();
	private Entry running;
	private long nextSequence;
	private boolean stopped;

	public ServerRequestScheduler() {
		Thread worker = new Thread(new Runnable() {
			@Override
			public void run() {
				work();
			}
		}, "ServerRequestScheduler");
		worker.setDaemon(true);
		worker.start();
	}

	@Override
	public synchronized void enqueueRequest(IServerRequest<?> request, ServerRequestParams params,
			ServerRequestListener<?> listener, Object owner, Priority priority) {
		Entry entry = new Entry(request, params, listener, owner, priority, nextSequence++);
		// The entry must be in pending before any deliver, because deliver's runnable drops
		// entries it cannot remove. After shutdown a new request is cancelled at once.
		pending.add(entry);
		if (stopped) {
			entry.cancelled = true;
			deliver(entry, null, null);
			return;
		}
		queue.add(entry);
		notifyAll();
	}

	@Override
	public synchronized void cancelAllRequests() {
		for (Entry entry : new ArrayList<Entry>(pending)) {
			cancel(entry);
		}
	}

	@Override
	public synchronized void cancelRequestsFor(Object owner) {
		for (Entry entry : new ArrayList<Entry>(pending)) {
			// Owners match by identity, not equals; a null owner matches the entries enqueued with
			// null.
			if (entry.owner == owner) {
				cancel(entry);
			}
		}
	}

	/** @return true when nothing is queued or running. */
	public synchronized boolean isIdle() {
		return queue.isEmpty() && running == null;
	}

	/** Cancels everything and ends the worker (RequestServicesManager.init replaces the scheduler). */
	synchronized void shutdown() {
		// stopped is set before cancelling, so a request enqueued from now on is cancelled
		// immediately and the worker exits once it wakes.
		stopped = true;
		cancelAllRequests();
		notifyAll();
	}

	/** Marks entry cancelled; a queued one is dropped and gets onCanceled now, others on delivery. */
	private void cancel(Entry entry) {
		if (entry.cancelled) {
			return;
		}
		entry.cancelled = true;
		// Only a queued entry is delivered here. A running or already posted entry turns into
		// onCanceled when its delivery runs.
		if (queue.remove(entry)) {
			deliver(entry, null, null);
		}
	}

	private void work() {
		while (true) {
			Entry entry;
			synchronized (this) {
				// The loop re-checks after every wakeup, including spurious ones.
				while (queue.isEmpty() && !stopped) {
					try {
						wait();
					} catch (InterruptedException e) {
						return;
					}
				}
				// After shutdown the queue was already emptied by the cancellations, so nothing is
				// lost by returning here.
				if (stopped) {
					return;
				}
				entry = queue.poll();
				running = entry;
			}
			// finally clears running even if process or deliver throws, so isIdle cannot stay
			// false.
			try {
				process(entry);
			} finally {
				synchronized (this) {
					running = null;
				}
			}
		}
	}

	private void process(Entry entry) {
		try {
			boolean isInit = isInitRequest(entry.request);
			IAuthenticator authenticator = RequestServicesManager.getAuthenticator();
			// The init request itself never triggers another init here.
			if (!isInit && !authenticator.hasSession()) {
				AppError initError = runInit(entry);
				if (initError != null) {
					deliver(entry, null, initError);
					return;
				}
			}
			ServerRequestResponse<?> response = executeWithRetries(entry.request, entry.params, entry);
			// This re-init happens at most once; a second invalid-session answer is delivered as
			// the error.
			if (!isInit && response.getError() != null
					&& ErrorCodes.INVALID_SESSIONHASH.equals(response.getError().getCode())) {
				// The server forgot the session: drop it, init again once and repeat the request.
				authenticator.setSession(null, null);
				AppError initError = runInit(entry);
				if (initError != null) {
					deliver(entry, null, initError);
					return;
				}
				response = executeWithRetries(entry.request, entry.params, entry);
			}
			deliver(entry, response.getResponse(), response.getError());
		} catch (IOException e) {
			deliver(entry, null, new AppError(ErrorCodes.NETWORK_ERROR, e));
		} catch (Throwable e) {
			// anything else (bad JSON, a bug in a parser): the worker goes on with the next request
			deliver(entry, null, new AppError(ErrorCodes.UNEXPECTED_SERVER_RESPONSE_ERROR_CODE, e));
		}
	}

	/** Runs the init call on this thread; @return its error, or null when the session is set. */
	private AppError runInit(Entry entry) throws Exception {
		InitServerRequest init = new InitServerRequest();
		// Init retries use the waiting entry's cancelled flag, so cancelling the entry also stops
		// the init retries.
		ServerRequestResponse<?> response = executeWithRetries(init, InitServerRequest.createParams(), entry);
		return response.getError();
	}

	/** Executes request, retrying IOExceptions up to its getMaxRetries() unless entry is cancelled. */
	private ServerRequestResponse<?> executeWithRetries(IServerRequest<?> request, ServerRequestParams params,
			Entry entry) throws Exception {
		// Only ServerRequest exposes retries; other requests get a single attempt. maxRetries 2
		// allows up to 3 calls to execute.
		int maxRetries = request instanceof ServerRequest ? ((ServerRequest<?>) request).getMaxRetries() : 0;
		int attempt = 0;
		while (true) {
			try {
				return request.execute(params);
			} catch (IOException e) {
				// Cancelling only stops further attempts; an execute already in progress runs to
				// its end.
				if (attempt >= maxRetries || entry.cancelled) {
					throw e;
				}
				attempt++;
				Thread.sleep(RETRY_PAUSE_MILLIS);
			}
		}
	}

	private static boolean isInitRequest(IServerRequest<?> request) {
		return request instanceof ServerRequest
				&& ((ServerRequest<?>) request).getRequestType() == ServerRequest.REQUEST_TYPE_INIT;
	}

	/** Posts the outcome to the main thread; a cancelled entry gets onCanceled instead. */
	private void deliver(final Entry entry, final Object result, final AppError error) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				synchronized (ServerRequestScheduler.this) {
					// Each entry gets at most one callback: a second post for the same entry finds
					// it gone and returns.
					if (!pending.remove(entry)) {
						return;
					}
				}
				// Cancellation is checked on the main thread, so a cancel that comes after the
				// result was posted still gives onCanceled.
				if (entry.cancelled) {
					entry.request.onCanceled(entry.params, entry.listener);
				} else if (error != null) {
					entry.request.onError(entry.params, entry.listener, error);
				} else {
					entry.request.onSuccess(entry.params, entry.listener, result);
				}
			}
		});
	}
}
