/*
 * Requests the organisation's locations and parses the JSON array reply into FleetLocation
 * objects, one element at a time. fetch sends only the session and the organisation, or reports a
 * toast error to the listeners when either is missing. processResponseData replaces the list on
 * every reply and always reports success. requestError turns a 404 into an empty success, so in
 * both cases listeners see an empty list rather than an error.
 */
package com.garnolia.fleet.webservices;

import com.cyletix.common.Constants;
import com.cyletix.data.DataListener;
import com.cyletix.http.HttpRequest;
import com.google.gson.stream.JsonReader;
import com.garnolia.fleet.data.gson.FleetGsonLocation;
import com.garnolia.fleet.data.model.FleetLocation;
import com.garnolia.lib.mix.webservices.AMixWebService;
import com.garnolia.lib.mix.webservices.WSConstants;

import java.io.StringReader;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Fetches the organisation's map locations from the "/locations" endpoint and keeps the parsed
 * list for getLocations.
 */
public class WsGetLocations extends AMixWebService {

	/**
	 * A new list replaces this one on every processed reply, so a list a caller got earlier is not
	 * changed by later replies.
	 */
	private List<FleetLocation> locations;

	public WsGetLocations(String host, String baseUrl, DataListener dataListener) {
		super(WSConstants.WebServiceID.GET_LOCATIONS_WS, host, dataListener);
		url = baseUrl + "/locations";
	}

	/**
	 * Needs "auth" and "organisation_id" in args. Only these two keys are sent.
	 */
	public void fetch(Hashtable<String, String> args) {
		String sessionId = null;
		String organisationId = null;
		if (args != null) {
			sessionId = args.get("auth");
			organisationId = args.get("organisation_id");
		}

		if (sessionId != null && organisationId != null) {

			Hashtable<String, String> urlParameters = new Hashtable<String, String>();
			urlParameters.put("auth", sessionId);
			urlParameters.put("organisation_id", organisationId);

			String fullUrl = url + urlParametersToString(urlParameters);

			HttpRequest request = new HttpRequest(fullUrl, this);
			executeRequest(request);

		} else {
			// When both values are missing, the later check overwrites the message.
			String err = null;
			if (sessionId == null) {
				err = "Missing Session ID";
			}
			if (organisationId == null) {
				err = "Missing Organisation ID";
			}
			dataState = DATA_STATE_BROADCAST_TOAST;
			dataStateMessage = err;
			notifyDataListenersError();
		}
	}

	@Override
	public boolean processResponseData(String data) {
		super.processResponseData(data);

		locations = new ArrayList<FleetLocation>();

		try {
			JsonReader reader = new JsonReader(new StringReader(data));

			// The reply must be a top-level array; an object or bad JSON throws and lands in the
			// catch below.
			reader.beginArray();
			while (reader.hasNext()) {
				// Each call reads exactly one array element from the shared reader.
				FleetGsonLocation gsonLocation = GSON_PARSER.fromJson(reader, FleetGsonLocation.class);
				locations.add(gsonLocation.toLocation());
			}
			reader.close();

		} catch (Exception e) {
			// A parse failure empties the list so no partial set of locations is exposed.
			locations.clear();
		}

		// Returned even after a parse failure, so a malformed reply reaches listeners as a success
		// with no locations.
		return true;
	}

	@Override
	public void requestError(HttpRequest request) {
		// A 404 is treated as a successful, empty result
		if (request != null && request.result != null) {
			HttpRequest.HttpRequestResult result = request.result;
			if (HttpURLConnection.HTTP_NOT_FOUND == result.httpResponseCode) {
				// The result is rewritten to look like a 200 carrying an empty array and is
				// completed through requestComplete, so it is parsed like any other reply.
				result.resultCode = Constants.StatusCodes.SUCCESS;
				result.resultMessage = "Success";
				result.httpResponseCode = HttpURLConnection.HTTP_OK;
				result.resultData = "[]";
				requestComplete(request);
				return;
			}
		}
		// Any other failure, or a request with no result, takes the base class's error path.
		super.requestError(request);
	}

	/**
	 * Null until the first response has been processed.
	 */
	public List<FleetLocation> getLocations() {
		return locations;
	}
}
