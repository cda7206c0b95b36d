/*
 * Requests the organisations a session can see and parses the reply array into Organisation
 * objects. fetch needs only the session token and otherwise reports a toast error to the
 * listeners. processResponseData builds a new list on every reply, skips entries without an id and
 * always reports success. requestError turns a 404 into an empty success, so that case reaches
 * listeners as an empty list.
 */
package com.garnolia.fleet.webservices;

import com.cyletix.common.Constants;
import com.cyletix.data.DataListener;
import com.cyletix.http.HttpRequest;
import com.google.gson.stream.JsonReader;
import com.garnolia.lib.mix.data.model.Organisation;
import com.garnolia.lib.mix.webservices.AMixWebService;
import com.garnolia.lib.mix.webservices.WSConstants;

import java.io.StringReader;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Fetches the user's organisations from "/organisations" as a list of Organisation.
 */
public class WsOrganisationList extends AMixWebService {

	/**
	 * Starts empty and is replaced, not changed in place, on each reply; only a failed parse
	 * clears the new list.
	 */
	private List<Organisation> organisations = new ArrayList<Organisation>();

	/**
	 * One organisation as the server sends it, e.g. {"OrganisationId":"119","Name":"Depot"}.
	 */
	private static class GsonOrganisation {
		/**
		 * The field names match the reply's keys exactly, because Gson maps keys to field names by
		 * default; a renamed field stays null, and a null id drops the entry.
		 */
		private String OrganisationId;
		private String Name;
	}

	public WsOrganisationList(String host, String baseUrl, DataListener dataListener) {
		super(WSConstants.WebServiceID.GET_ORGANISATION_LIST, host, dataListener);
		url = baseUrl + "/organisations";
	}

	/**
	 * Needs "auth" in args. Only that key is sent.
	 */
	public void fetch(Hashtable<String, String> args) {
		String sessionId = null;
		if (args != null) {
			sessionId = args.get("auth");
		}

		if (sessionId != null) {

			Hashtable<String, String> urlParameters = new Hashtable<String, String>();
			urlParameters.put("auth", sessionId);

			String fullUrl = url + urlParametersToString(urlParameters);

			HttpRequest request = new HttpRequest(fullUrl, this);
			executeRequest(request);

		} else {
			dataState = DATA_STATE_BROADCAST_TOAST;
			dataStateMessage = "Missing Session ID";
			notifyDataListenersError();
		}
	}

	@Override
	public boolean processResponseData(String data) {
		super.processResponseData(data);

		organisations = new ArrayList<Organisation>();

		try {
			JsonReader reader = new JsonReader(new StringReader(data));

			reader.beginArray();
			while (reader.hasNext()) {
				// Each call reads one array element; a reply that is not an array throws before
				// the loop and lands in the catch.
				GsonOrganisation organisation = GSON_PARSER.fromJson(reader, GsonOrganisation.class);
				// The lookup table cannot hold a null id, so such an organisation is left out.
				if (organisation.OrganisationId != null) {
					organisations.add(new Organisation(organisation.OrganisationId,
							organisation.Name));
				}
			}
			reader.close();

		} catch (Exception e) {
			// A parse failure empties the list so no partial set of organisations is exposed.
			organisations.clear();
		}

		// Returned even after a parse failure, so listeners get a success with an empty list.
		return true;
	}

	@Override
	public void requestError(HttpRequest request) {
		// A 404 is treated as a successful, empty result
		if (request != null && request.result != null) {
			HttpRequest.HttpRequestResult result = request.result;
			if (HttpURLConnection.HTTP_NOT_FOUND == result.httpResponseCode) {
				// The result is rewritten as a 200 carrying an empty array and then completed
				// normally, so it is parsed like any other reply.
				result.resultCode = Constants.StatusCodes.SUCCESS;
				result.resultMessage = "Success";
				result.httpResponseCode = HttpURLConnection.HTTP_OK;
				result.resultData = "[]";
				requestComplete(request);
				return;
			}
		}
		super.requestError(request);
	}

	/**
	 * Never null. Empty before a response, or after one that could not be parsed.
	 */
	public List<Organisation> getOrganisations() {
		return organisations;
	}
}
