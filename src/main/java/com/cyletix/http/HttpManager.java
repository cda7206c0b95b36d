package com.cyletix.http;

import com.cyletix.common.Constants;
import com.cyletix.debug.CobiDbug;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/*
 * HTTPManager is the class to use to submit an HTTP request to the requests
 * thread pool.
 */

public class HttpManager {
	private static final String DEBUG_TAG = "HttpManager";

	private static final int DEFAULT_REQUEST_POOL_SIZE = 2;
	private static int threadPoolSize = DEFAULT_REQUEST_POOL_SIZE;
	/**
	 * The pool is created with the singleton, so setInitialThreadPoolSize only takes effect if
	 * called before the first getInstance().
	 */
	private ExecutorService requestPool = Executors
			.newFixedThreadPool(threadPoolSize);

	// Singleton
	private static HttpManager instance = null;

	private HttpManager() {
	}

	public static HttpManager getInstance() {
		if (instance == null) {
			instance = new HttpManager();
		}
		return instance;
	}

	public static void setInitialThreadPoolSize(int size) {
		threadPoolSize = size;
	}

	/*
	 * Add the request to the request thread pool. It will be processed
	 * asynchronously unless the request is marked synchronous, in which case
	 * it runs on the calling thread
	 */
	public void submitRequest(HttpRequest request) {

		if (request == null) {
			CobiDbug.log(DEBUG_TAG, "http request null - ignoring");
		} else {
			if (request.synchronousRequest) {
				CobiDbug.log(DEBUG_TAG, "Submitting http request (SYNCHRONOUS)");
				executeSynchronously(request);
			} else {
				CobiDbug.log(DEBUG_TAG,
						"Submitting http request (ASYNCHRONOUS)");
				executeAsynchronously(request);
			}
		}

	}

	/**
	 * Runs on the caller's thread, so the listener callback fires before submitRequest returns.
	 */
	private void executeSynchronously(HttpRequest request) {
		WebService ws = new WebService(request);
		ws.run();
	}

	/**
	 * The listener is called on a pool thread. With the default size of 2, a third concurrent
	 * request waits in the queue.
	 */
	private void executeAsynchronously(HttpRequest request) {
		WebService ws = new WebService(request);
		Future<?> requestFuture = requestPool.submit(ws);
		if (requestFuture == null) {
			// There was an error submitting the request to the http thread
			// pool
			CobiDbug.log(DEBUG_TAG, "error submitting http request");
			request.result.resultCode = Constants.StatusCodes.GENERAL_OPERATION_ERROR;
			if (request.listener != null)
				request.listener.requestError(request);
		} else {
			// Successful submission of request to thread pool
			request.requestStarted(requestFuture);
		}
	}

}
