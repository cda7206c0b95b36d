/*
 * Base class for web-service data handlers. Before a request runs, executeRequest fills in the
 * host, content type and user agent wherever the request left them null, then passes the request
 * to DataHandler. processResponseData keeps the raw response text, and getResponseData returns it.
 * Two helpers turn a Hashtable of parameters into either a query string or a list of name-value
 * pairs. For mocking, executeMockRequest takes canned text from getMockResponse; then, on a new
 * thread, it stores that text, runs onMockResponseComplete and notifies the data listeners, in
 * that order.
 */
package com.garnolia.lib.mix.webservices;

import com.cyletix.data.DataHandler;
import com.cyletix.data.DataListener;
import com.cyletix.http.HttpRequest;
import com.google.gson.Gson;
import com.garnolia.lib.config.AppConfig;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public abstract class AMixWebService extends DataHandler
{
	// Data states
	public static final int DATA_STATE_BROADCAST_TOAST = "DATA_STATE_BROADCAST_TOAST".hashCode();

	// Member variables
	private String defaultHostName;
	protected String url;
	protected Object processingResult;

	private String responseData;

	// JSON parser
	protected final static Gson GSON_PARSER = new Gson();

	private static final String DEFAULT_CONTENT_ENCODING = "text/plain; charset=utf-8";

	/**
	 * Built once when the class loads, so AppConfig must already supply a product version by then;
	 * the result is that version followed by " (android; en_US)".
	 */
	private static final String DEFAULT_USER_AGENT = AppConfig.getInstance()
			.getMixProductVersion() + " (android; en_US)";

	public AMixWebService(int dataHandlerId, String defaultHostName)
	{
		super(dataHandlerId);
		this.defaultHostName = defaultHostName;
	}

	public AMixWebService(int dataHandlerId, String defaultHostName, DataListener dataListener)
	{
		super(dataHandlerId, dataListener);
		this.defaultHostName = defaultHostName;
	}

	@Override
	public boolean processResponseData(String responseData)
	{
		// Each call replaces the previous text, and true is returned in every case.
		this.responseData = responseData;
		return true;
	}

	@Override
	protected void executeRequest(HttpRequest request)
	{
		// Set the host if the request hasn't provided one
		String host = request.getHost();
		// Only null counts as unset, so an empty string set by the caller is sent unchanged; the
		// two checks below follow the same rule.
		if (host == null)
		{
			request.setHost(defaultHostName);
		}

		String contentEncoding = request.getContentEncoding();
		if (contentEncoding == null)
		{
			request.setContentEncoding(DEFAULT_CONTENT_ENCODING);
		}

		String userAgent = request.getUserAgent();
		if (userAgent == null)
		{
			request.setUserAgent(DEFAULT_USER_AGENT);
		}

		super.executeRequest(request);
	}

	/**
	 * Pairs come out in the Hashtable's key-set order, not insertion order, and keys and values
	 * are appended without encoding. For {a=1, b=2} the result is "?a=1&b=2" or "?b=2&a=1", and an
	 * empty table gives "".
	 */
	public String urlParametersToString(Hashtable<String, String> urlParameters)
	{
		String value;
		final StringBuilder output = new StringBuilder();
		final Set<String> keys = urlParameters.keySet();
		if (keys.size() > 0)
		{
			output.append("?");
			for (final String key : keys)
			{
				value = urlParameters.get(key);
				output.append(key);
				output.append("=");
				output.append(value);
				output.append("&");
			}

			// remove last "&"
			int len = output.length();
			// This runs only after at least one pair was written, so the last character is always
			// the trailing "&".
			output.delete(len - 1, len);
		}
		return output.toString();
	}

	public ArrayList<NameValuePair> postParametersToList(
			Hashtable<String, String> postParameters)
	{
		String value;
		final ArrayList<NameValuePair> output = new ArrayList<NameValuePair>(
				postParameters.size());
		final Set<String> keys = postParameters.keySet();
		if (keys.size() > 0)
		{
			for (final String key : keys)
			{
				value = postParameters.get(key);
				NameValuePair keyValue = new BasicNameValuePair(key, value);
				output.add(keyValue);
			}
		}
		return output;
	}

	public String getResponseData()
	{
		return responseData;
	}

	/** Webservice mocking **/

	protected void executeMockRequest(Hashtable<String, String> args)
	{
		String mockResponse = getMockResponse(args);
		// The runnable captures the response text now, but processing and listener notification
		// happen on the new thread, not on the caller's.
		new Thread(new MockResponseProcessor(mockResponse)).start();
	}

	protected String getMockResponse(Hashtable<String, String> args)
	{
		return null;
	}

	protected void onMockResponseComplete()
	{
	}

	private class MockResponseProcessor implements Runnable
	{
		private String mockResponse;

		public MockResponseProcessor(String mockResponse)
		{
			this.mockResponse = mockResponse;
		}

		@Override
		public void run()
		{
			processResponseData(mockResponse);
			onMockResponseComplete();
			notifyDataListeners();
		}
	}
}
