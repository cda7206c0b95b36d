package com.cyletix.data;

import com.cyletix.common.Constants;
import com.cyletix.debug.CobiDbug;
import com.cyletix.http.HttpManager;
import com.cyletix.http.HttpRequest;
import com.cyletix.http.HttpRequestListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Base for handlers that run one HttpRequest at a time and pass the outcome to registered
 * DataListeners. Subclasses parse the body in processResponseData.
 */
public abstract class DataHandler implements HttpRequestListener {

	private static final String DEBUG_TAG = "DataHandler";

	protected int dataState = Constants.StatusCodes.NONE;
	protected int httpResponseCode = Constants.HTTP_OK_RESPONSE;
	protected String dataStateMessage = null;
	/**
	 * While true, executeRequest ignores further calls. Both listener callbacks clear it, and so
	 * does a failed submission.
	 */
	protected boolean isRequestInProcess = false;
	private int dataHandlerId;

	/*
	 * List of data listeners. Any listener that needs to know when the data
	 * handler has completed data retrieval will be notified
	 */
	private List<DataListener> dataListeners = null;

	/*
	 * Constructor Creates data handler with a given unique id
	 */
	public DataHandler(int dataHandlerId) {
		this.dataHandlerId = dataHandlerId;
	}

	/*
	 * Constructor Creates data handler with a given unique id and a single
	 * data listener
	 */
	public DataHandler(int dataHandlerId, DataListener dataListener) {
		this.dataHandlerId = dataHandlerId;
		this.addDataListener(dataListener);
	}

	/*
	 * Get status of the data retrieval, success or fail, from server
	 */
	public int getState() {
		return dataState;
	}

	/*
	 * Get the HTTP response code of the data retrieval
	 */
	public int getHttpResponeCode() {
		return httpResponseCode;
	}

	/*
	 * Returns message relating to status of retrieval
	 */
	public String getStateMessage() {
		return dataStateMessage;
	}

	protected void executeRequest(HttpRequest request) {

		if (!isRequestInProcess) {

			try {
				// Mark as in process before submitting, as a synchronous
				// request completes inside submitRequest
				isRequestInProcess = true;
				HttpManager httpManager = HttpManager.getInstance();
				httpManager.submitRequest(request);
			} catch (Exception e) {
				isRequestInProcess = false;
				CobiDbug.log(DEBUG_TAG, "Request exception: " + e.getMessage(),
						e);
				this.dataState = Constants.StatusCodes.GENERAL_OPERATION_ERROR;
				if (request.result != null)
					this.httpResponseCode = request.result.httpResponseCode;
				notifyDataListenersError();
			}
		}
	}

	public int getDataHandlerId() {
		return dataHandlerId;
	}

	/*
	 * requestComplete is called by WebService when HTTPRequest has returned
	 * successfully
	 */

	@Override
	public void requestComplete(HttpRequest request) {
		// Starts true, so a request without a result object is reported as complete without
		// calling processResponseData.
		boolean response = true;

		// Setup the result codes and messages from the http request
		try {
			if (request.result != null) {
				this.dataState = request.result.resultCode;
				this.httpResponseCode = request.result.httpResponseCode;
				this.dataStateMessage = request.result.resultMessage;

				// Runs after the state fields are copied, so a subclass can read getState() while
				// parsing. A false return turns the outcome into an error notification.
				response = processResponseData(request.result.resultData);
			}

		} catch (Exception e) {
			CobiDbug.log(DEBUG_TAG, "Request exception: " + e.getMessage(), e);
			this.dataState = Constants.StatusCodes.GENERAL_OPERATION_ERROR;
			if (request.result != null)
				this.httpResponseCode = request.result.httpResponseCode;
			this.dataStateMessage = "General error handling request response";
			response = false;
		}

		// Returned from executing a request
		isRequestInProcess = false;

		// Notify registered listeners of webservice call result
		if (response) {
			CobiDbug.log(DEBUG_TAG, "success processing response of HTTP request");
			// Call operation has finished successfully
			notifyDataListeners();
		} else {
			CobiDbug.log(DEBUG_TAG, "error processing response of HTTP request");
			// Request complete but error processing result
			this.notifyDataListenersError();
		}
	}

	/*
	 * requestError is called by WebService when HttpRequest has returned with
	 * an error
	 */

	@Override
	public void requestError(HttpRequest request) {

		// Returned from executing a request
		isRequestInProcess = false;

		// With no result object the previous state, message and code are kept, and listeners see
		// those.
		if (request.result != null) {
			this.dataState = request.result.resultCode;
			this.dataStateMessage = request.result.resultMessage;
			this.httpResponseCode = request.result.httpResponseCode;
		}

		notifyDataListenersError();
	}

	/**
	 * Listeners run on the thread that delivered the request callback. Adding or removing a
	 * listener from inside a callback would break the ArrayList iteration.
	 */
	protected void notifyDataListenersError() {
		if (dataListeners != null) {
			for (DataListener listenerReference : dataListeners) {
				listenerReference.dataUpdateError(DataHandler.this);
			}
		}
	}

	protected void notifyDataListeners() {
		if (dataListeners != null) {
			for (DataListener listenerReference : dataListeners) {
				listenerReference.dataUpdateComplete(DataHandler.this);
			}
		}
	}

	/**
	 * Null and duplicate listeners are ignored. The list is created on the first add.
	 */
	public void addDataListener(DataListener dataListener) {
		if (dataListener != null) {
			if (dataListeners == null) {
				dataListeners = new ArrayList<DataListener>();
			}
			if (!dataListeners.contains(dataListener))
				dataListeners.add(dataListener);
		}
	}

	/**
	 * Removing an unknown listener, or removing one before any add, does nothing.
	 */
	public void removeDataListener(DataListener dataListener) {
		if (dataListeners != null)
			dataListeners.remove(dataListener);
	}

	/*
	 * processResponseData processes the response data from an HTTP data
	 * retrieval. Returns true if the data was handled successfully
	 */

	protected abstract boolean processResponseData(String resultData);

}
