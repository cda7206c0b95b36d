/*
 * Performs one HttpRequest over the network and reports the outcome to its listener. run picks a
 * GET, DELETE or POST builder from requestType, adds optional Host, Content-Type and User-Agent
 * headers, then executeRequest sends it and fills request.result with the HTTP status, the body
 * and a status code. Failures map to TIME_OUT, NO_CONNECTION, HTTP_NON_OK_RESPONSE or
 * GENERAL_OPERATION_ERROR. HttpManager either calls run on the caller's thread or submits the
 * instance to its pool, so listener callbacks fire on whichever thread ran it.
 */
package com.cyletix.http;

import com.cyletix.common.Constants;
import com.cyletix.common.Utils;
import com.cyletix.debug.CobiDbug;
import com.cyletix.http.HttpRequest.HttpRequestTypes;
import com.cyletix.http.HttpRequest.MultiPartFormBodyPart;

import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class WebService implements Runnable {
	
	private static final String DEBUG_TAG = "WebService";

	/**
	 * Used for both the connect timeout and the socket read timeout, in milliseconds, so each
	 * phase may wait up to 60 seconds.
	 */
	private static final int HTTP_TIMEOUT = 60000;

	private HttpRequest request;

	public WebService(HttpRequest request) {
		this.request = request;
	}

	/*
	 * This run method will execute in it's own thread when submitted to the
	 * thread pool
	 */
	@Override
	public void run() {

		boolean success = false;
		try {
			// Attempt retrieval of data via the network
			// using the specified http retrieval method
			HttpUriRequest uriRequest = null;
			if (request.requestType == HttpRequestTypes.GET) {
				uriRequest = retrieveGetRequest();
			} else if (request.requestType == HttpRequestTypes.DELETE) {
				uriRequest = retrieveDeleteRequest();
			} else {
				// Any requestType other than GET or DELETE is built as a POST; a type that matches
				// none of the three POST kinds yields a POST with no entity.
				uriRequest = retrievePostRequest();
			}

			// Only retrievePostRequest returns null, after recording GENERAL_OPERATION_ERROR and
			// the exception message, so this path reports an error without touching the network.
			if (uriRequest == null)
				success = false;
			else {
				String host = request.getHost();
				// Each header is set only when its value is non-null; the POST_URL_ENCODED and
				// POST_STRING_BODY constructors preset the content type, while other kinds send
				// none unless it is set.
				if (host != null) {
					uriRequest.setHeader("Host", host);
				}

				String contentEncoding = request.getContentEncoding();
				if (contentEncoding != null) {
					uriRequest.setHeader("Content-Type", contentEncoding);
				}
				
				String userAgent = request.getUserAgent();
				if (userAgent != null) {
					uriRequest.setHeader("User-Agent", userAgent);
				}

				success = executeRequest(uriRequest);

			}

		} catch (ConnectTimeoutException cte) {
			// Exceptions that executeRequest does not handle itself arrive here: a connect timeout
			// maps to TIME_OUT, other socket failures to NO_CONNECTION, and anything else, such as
			// a URL the request constructors reject, to GENERAL_OPERATION_ERROR.
			CobiDbug.log(DEBUG_TAG, "Request timeout exception: " + cte.getMessage(),
					cte);
			success = false;
			request.result.resultCode = Constants.StatusCodes.TIME_OUT;
		} catch (SocketException se) {
			CobiDbug.log(DEBUG_TAG, "Socket connection exception: " + se.getMessage(),
					se);
			success = false;
			request.result.resultCode = Constants.StatusCodes.NO_CONNECTION;
		} catch (Exception e) {
			CobiDbug.log(DEBUG_TAG, "Request exception: " + e.getMessage(), e);
			success = false;
			request.result.resultCode = Constants.StatusCodes.GENERAL_OPERATION_ERROR;
		}

		// Set the result code and notify request listener of the success or
		// failure of the request
		if (success) {
			// SUCCESS replaces whatever code was there, such as OPERATION_IN_PROCESS from
			// requestStarted; on failure the code recorded by the failing step is left for the
			// listener.
			request.result.resultCode = Constants.StatusCodes.SUCCESS;
			if (request.listener != null)
				request.listener.requestComplete(request);
		} else {
			if (request.listener != null)
				request.listener.requestError(request);
		}

	}

	/*
	 * executeRequest executes the built HttpRequest (Post, Get or Delete),
	 * stores the data received and sets the status code
	 */
	private boolean executeRequest(HttpUriRequest uriRequest) throws Exception {

		// Stays false unless a 200 response with a body is read; failure codes are written into
		// request.result rather than thrown.
		boolean success = false;

		try {

			// Get the HttpCient with timeout parameters
			HttpParams httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters,
					HTTP_TIMEOUT);
			HttpConnectionParams.setSoTimeout(httpParameters, HTTP_TIMEOUT);

			// A new client is built for every request, so no connection or cookie state carries
			// over between calls.
			HttpClient client = new DefaultHttpClient(httpParameters);

			// Execute the request
			HttpResponse response = client.execute(uriRequest);

			// Request executed, need to get the data from the response
			int httpResponseCode = response.getStatusLine().getStatusCode();
			// Stored before any checks, so the listener can read the status even when the call
			// fails, e.g. 404.
			request.result.httpResponseCode = httpResponseCode;

			CobiDbug.log(DEBUG_TAG, "Response code: " + String.valueOf(httpResponseCode));

			HttpEntity responseEntity = response.getEntity();
			// A missing entity counts as an error even when the status is 200.
			if (responseEntity == null) {
				CobiDbug.log(DEBUG_TAG, "ERROR: No data received from Server");
				request.result.resultCode = Constants.StatusCodes.GENERAL_OPERATION_ERROR;
			} else {
				// Any status other than 200, e.g. 201, fails with HTTP_NON_OK_RESPONSE and the
				// body is not read, so resultData stays null.
				if (httpResponseCode != Constants.HTTP_OK_RESPONSE) {
					request.result.resultCode = Constants.StatusCodes.HTTP_NON_OK_RESPONSE;
				} else {
					// The body is decoded as UTF-8 into resultData, which DataHandler passes on to
					// processResponseData.
					String resultData = EntityUtils.toString(responseEntity,
							"UTF-8");
					request.result.resultData = resultData;
					CobiDbug.log(DEBUG_TAG, "Response data: ");
					CobiDbug.log(DEBUG_TAG, resultData);

					CobiDbug.log(DEBUG_TAG, "Response data URI Encoded: ");
					CobiDbug.log(DEBUG_TAG, Utils.URIEncode(resultData));
					if (responseEntity != null) {
						responseEntity.consumeContent();
					}
					success = true;
				}
			}

		} catch (UnknownHostException uhe) {
			// Only unknown hosts and socket read timeouts are mapped here; other exceptions
			// propagate to the catch blocks in run.
			CobiDbug.log(DEBUG_TAG, "Unknown host exception", uhe);
			request.result.resultCode = Constants.StatusCodes.NO_CONNECTION;
		} catch (SocketTimeoutException ste) {
			CobiDbug.log(DEBUG_TAG, "Http request timeout", ste);
			request.result.resultCode = Constants.StatusCodes.TIME_OUT;
		}

		return success;
	}

	private HttpUriRequest retrieveGetRequest() {

		CobiDbug.log(DEBUG_TAG, "Building http GET request");

		return new HttpGet(this.request.url);
	}

	private HttpUriRequest retrieveDeleteRequest() {

		CobiDbug.log(DEBUG_TAG, "Building http DELETE request");

		return new HttpDelete(this.request.url);
	}

	private HttpUriRequest retrievePostRequest() {

		CobiDbug.log(DEBUG_TAG, "Building http POST request");

		HttpUriRequest uriRequest = new HttpPost(this.request.url);

		try {
			// Actually setup the request
			if (this.request.requestType == HttpRequestTypes.POST_MULTIPART_FORM_DATA) {
				// Parts are added in list order; a null list sends an empty multipart body.
				MultipartEntity reqEntity = new MultipartEntity(
						HttpMultipartMode.BROWSER_COMPATIBLE);

				if (this.request.multiPartFormBodyParts != null) {
					for (MultiPartFormBodyPart bodyPart : this.request.multiPartFormBodyParts) {

						reqEntity.addPart(bodyPart.name, bodyPart.body);
					}
				}

				((HttpPost) uriRequest).setEntity(reqEntity);
			} else if (this.request.requestType == HttpRequestTypes.POST_URL_ENCODED) {
				UrlEncodedFormEntity ent = new UrlEncodedFormEntity(
						this.request.postParams, "UTF-8");
				((HttpPost) uriRequest).setEntity(ent);
			} else if (this.request.requestType == HttpRequestTypes.POST_STRING_BODY) {
				StringEntity stringEntity = new StringEntity(
						this.request.postBody, "UTF-8");
				((HttpPost) uriRequest).setEntity(stringEntity);
			}
		} catch (Exception e) {
			// Returning null so must have failed
			uriRequest = null;
			// Any failure while building the entity discards the request, and resultMessage keeps
			// the exception text for DataHandler to expose as its state message.
			this.request.result.resultCode = Constants.StatusCodes.GENERAL_OPERATION_ERROR;
			this.request.result.resultMessage = e.getMessage();

		}

		return uriRequest;

	}
}
